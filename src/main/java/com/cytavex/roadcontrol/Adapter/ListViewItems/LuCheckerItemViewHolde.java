/*
 * Wraps one checkable list row: it caches the title text and radio image, and tracks the checked
 * flag that picks which radio image is shown.
 */
package com.cytavex.roadcontrol.Adapter.ListViewItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavex.roadcontrol.R;

public class LuCheckerItemViewHolde {
    /**
     * Starts unchecked, but the radio image is not set until setChecked is first called, so a
     * fresh row shows whatever the layout holds.
     */
    private boolean isChecked = false;

    public TextView titleTextView = null;
    public ImageView radioImageView = null;

    public LuCheckerItemViewHolde(View view) {
        this.titleTextView = view.findViewById(R.id.title_textview);

        this.radioImageView = view.findViewById(R.id.radio_imageview);
    }


    /**
     * Updates the flag and the image together, so getChecked always matches what is drawn.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;

        radioImageView.setImageResource(this.isChecked ? R.mipmap.radio_on : R.mipmap.radio_off);
    }

    public boolean getChecked() {return this.isChecked;}
}
