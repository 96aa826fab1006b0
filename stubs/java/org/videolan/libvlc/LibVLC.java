// Stand-in for libvlc's org.videolan.libvlc.LibVLC (the served libvlc needs native libraries that
// cannot load on the JVM and then calls System.exit; not the real library): only holds the options
// until release.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {

    final Context mContext;
    final List<String> mOptions;
    boolean mReleased = false;

    public LibVLC(Context context, List<String> options) {
        mContext = context;
        mOptions = options != null ? new ArrayList<>(options) : new ArrayList<String>();
    }

    public void release() {
        mReleased = true;
    }
}
