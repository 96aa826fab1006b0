/*
 * Shows a centred dialog with a title and a list of text choices, one of them checked, and reports
 * the tapped row together with a tag set by the caller. Builder.create inflates the layout,
 * creates a LuSettingAdapter that calls back into the builder for row holders, and wires row
 * clicks to the dialog's callback. setDataList has to follow create, because it feeds the adapter
 * that create builds. It turns each string into a checker row, and the adapter then uses
 * createHolder and updateHolder to fill each row from the builder's lists.
 */
package com.cytavex.roadcontrol.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavex.roadcontrol.Adapter.ListViewItems.LuCheckerItemViewHolde;
import com.cytavex.roadcontrol.Adapter.LuSettingAdapter;
import com.cytavex.roadcontrol.Adapter.LuSettingItem;
import com.cytavex.roadcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class LuCheckerDialog extends Dialog {

    /**
     * Passed back unchanged with every selection, so one callback can tell several dialogs apart.
     */
    private int tag=0;

    public LuCheckerDialog(Context context) {
        super(context);
        getWindow().getAttributes().gravity = Gravity.END;
    }

    public LuCheckerDialog(Context context,int themeResId){
        super(context,themeResId);

        getWindow().getAttributes().gravity = Gravity.END;
    }

    private LuCheckerDialogCallback mInterface = null;

    public interface LuCheckerDialogCallback {
        void didSelectItem(int tag, int index);
    }

    public void setInterface(LuCheckerDialogCallback inter) {
        mInterface = inter;
    }

    /**
     * Stored only for didSelectItem; this is separate from View tags.
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    public static class Builder implements LuSettingAdapter.LuSettingAdapterCallback {
        private Context m_context = null;

        private ListView mListView = null;
        private LuSettingAdapter mListAdapter = null;
        private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();
        private List<String> mTextList = new ArrayList<String>();

        private String mTitle = "";
        private int mIndex = 0;

        public Builder(Context context) {
            m_context = context;
        }

        public Builder(Context context, String title) {
            m_context = context;
            mTitle = title;
        }

        public Builder setContentView(View v) {
            return this;
        }

        /**
         * Each call builds a new dialog and replaces mListView and mListAdapter, so setDataList
         * affects only the dialog created most recently.
         */
        public LuCheckerDialog create() {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final LuCheckerDialog dialog = new LuCheckerDialog(m_context, R.style.MyDialogStyle);

            View layout = inflater.inflate(R.layout.view_lu_choise_item_dialog_view, null);

            mListView = layout.findViewById(R.id.listview);
            mListAdapter = new LuSettingAdapter(m_context);
            mListAdapter.setInterface(this);
            mListView.setAdapter(mListAdapter);

            TextView titleTextView = layout.findViewById(R.id.title_textview);

            titleTextView.setText(mTitle);
            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);

            // With both cancel paths turned off, the dialog closes only through an item click
            // while a callback is set.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false); //是否可以取消，按回退按钮

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Overrides the END gravity set by the constructors, so dialogs from the builder
            // appear centred.
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With no callback set, a tap neither reports nor dismisses, so the dialog
                    // stays open.
                    if(dialog.mInterface != null) {
                        dialog.mInterface.didSelectItem(dialog.tag,position);
                        dialog.dismiss();
                    }
                }
            });

            return dialog;
        }


        /**
         * section is the row position and indexes both mDataList and mTextList. The row whose
         * position equals mIndex is checked; for example, index 2 checks the third string.
         */
        @Override
        public void updateHolder(int section, Object holder) {
            if(holder == null) return;
            LuSettingItem item = mDataList.get(section);
            if (item == null) return;

            LuCheckerItemViewHolde viewHolder = (LuCheckerItemViewHolde)holder;
            viewHolder.titleTextView.setText(mTextList.get(section));
            viewHolder.setChecked(section == mIndex);
        }

        /**
         * mTextList keeps a reference to the caller's list, so later changes to that list appear
         * when rows are redrawn. mDataList is cleared first so that repeated calls do not pile up
         * rows.
         */
        public void setDataList(LuCheckerDialog dialog, List<String> textList, int index) {
            mIndex = index;
            mTextList = textList;

            mDataList.clear();

            for (int i=0; i<mTextList.size(); i++) {
                String title = mTextList.get(i);

                // Every row gets the checker cell type, the only type createHolder builds a holder
                // for; the position is kept as its string.
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_checker, Integer.valueOf(i).toString(), true));
            }

            mListAdapter.setDataList(mDataList);
        }

        /**
         * Returns null for any row that is not a checker cell, but setDataList creates only
         * checker rows.
         */
        @Override
        public Object createHolder(int section, View view) {
            LuSettingItem item = mDataList.get(section);
            if (item.celltype == LuSettingItem.LuSettingItemType_checker) {
                return new LuCheckerItemViewHolde(view);
            }

            return null;
        }
    }
}
