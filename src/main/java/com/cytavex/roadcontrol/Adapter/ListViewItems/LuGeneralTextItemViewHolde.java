/*
 * Caches the title, detail, icon and split-line views of a general text row, so callers can set
 * texts directly and toggle the icon and bottom line through helpers.
 */
package com.cytavex.roadcontrol.Adapter.ListViewItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavex.roadcontrol.R;

public class LuGeneralTextItemViewHolde {
    public TextView titleTextView = null;
    public TextView detailTextView = null;

    public ImageView iv_icon = null;

    public View bottomLine = null;

    public LuGeneralTextItemViewHolde(View view) {
        this.titleTextView = view.findViewById(R.id.title_textview);
        this.detailTextView = view.findViewById(R.id.detail_textview);

        this.bottomLine = view.findViewById(R.id.bottom_splitline_view);

        this.iv_icon = view.findViewById(R.id.iv_icon);
    }


    /**
     * GONE rather than INVISIBLE, so a hidden line takes no layout space.
     */
    public void showBottomLint(boolean bState) {bottomLine.setVisibility(bState ? View.VISIBLE:View.GONE);}

    /**
     * Takes a drawable resource id and replaces the icon image.
     */
    public void setImageResource(int iconres){iv_icon.setImageResource(iconres);}

}
