/*
 * Holds the views of a settings row with an on/off image button, a title, an icon and a split
 * line. It keeps the on flag in step with the switch image. The flag lives only in this holder, so
 * callers must call setOn again when a row is rebound.
 */
package com.cytavex.roadcontrol.Adapter.ListViewItems;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavex.roadcontrol.R;

public class LuSwitcherItemViewHolde {
    /**
     * The button image is not set here; until setOn runs, the row shows the layout's default
     * image.
     */
    private boolean isOn = false;

    public TextView titleTextView = null;
    public ImageButton switcherButton = null;

    public View bottomLine = null;

    public ImageView iv_icon = null;

    public LuSwitcherItemViewHolde(View view) {
        this.titleTextView = view.findViewById(R.id.title_textview);

        this.switcherButton = view.findViewById(R.id.switcher_button);

        this.bottomLine = view.findViewById(R.id.bottom_splitline_view);

        this.iv_icon = view.findViewById(R.id.iv_icon);

    }


    /**
     * Sets the flag before picking switch_on or switch_off, so getOn reports exactly what is
     * drawn.
     */
    public void setOn(boolean isOn) {
        this.isOn = isOn;

        switcherButton.setImageResource(this.isOn ? R.mipmap.switch_on : R.mipmap.switch_off);
    }

    /**
     * Returns the cached flag, not a value read from the button.
     */
    public boolean getOn() {return this.isOn;}

    /**
     * GONE removes the line from layout.
     */
    public void showBottomLint(boolean bState) {bottomLine.setVisibility(bState ? View.VISIBLE:View.GONE);}

    public void setImageResource(int iconres){iv_icon.setImageResource(iconres);}
}
