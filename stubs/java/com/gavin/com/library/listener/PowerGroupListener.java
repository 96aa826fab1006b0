// Stand-in for com.gavin.com.library's PowerGroupListener (not served on Maven Central; not the
// real library): names the group of a position and builds the header view for it.
package com.gavin.com.library.listener;

import android.view.View;

public interface PowerGroupListener {
    /** The group of the item at position, or null when it has no header. */
    String getGroupName(int position);

    /** The header view for the group of the item at position, or null for none. */
    View getGroupView(int position);
}
