/*
 * Caches the views of a sheet row with a title, a bottom line and a check image, whose selected
 * state or drawable marks the chosen option.
 */
package com.cytavex.roadcontrol.Adapter.ListViewItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavex.roadcontrol.R;

public class LuSheetTextItemViewHolde {
    public TextView titleTextView = null;

    public View bottomLine = null;

    /**
     * Package-private, so outside the package it is reached only through setChecked and
     * setImageRes.
     */
    ImageView iv_check = null;

    public LuSheetTextItemViewHolde(View view) {
        this.titleTextView = view.findViewById(R.id.title_textview);

        this.bottomLine = view.findViewById(R.id.bottom_splitline_view);

        iv_check = view.findViewById(R.id.iv_check);

    }

    public void showBottomLint(boolean bState) {bottomLine.setVisibility(bState ? View.VISIBLE:View.GONE);}

    /**
     * Changes the view's selected state only; the shown image changes only if its drawable reacts
     * to that state.
     */
    public void setChecked(boolean checked){
        iv_check.setSelected(checked);
    }

    public void setImageRes(int res){iv_check.setImageResource(res);}
}
