/*
 * Centered list dialog whose rows come from a list of strings and whose taps report the row index
 * together with a caller-set tag. Builder.create inflates the list layout, wires LuSettingAdapter
 * to the builder's createHolder and updateHolder, and installs a click listener that calls the
 * dialog's callback. setDataList may only run after create, because create makes the adapter. Each
 * row stores its index as its id and takes its text from mTextList by position.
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

import com.cytavex.roadcontrol.Adapter.ListViewItems.LuSheetTextItemViewHolde;
import com.cytavex.roadcontrol.Adapter.LuSettingAdapter;
import com.cytavex.roadcontrol.Adapter.LuSettingItem;
import com.cytavex.roadcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class LuSheetDialog extends Dialog {


    private LuSheetDialogCallback mInterface = null;

    /**
     * Passed back unchanged with each selection, so one callback can tell several dialogs apart.
     */
    private int tag = 0;

    public void setInterface(LuSheetDialogCallback mInterface) {
        this.mInterface = mInterface;
    }

    public interface LuSheetDialogCallback {
        void didSelectItem(int tag, int item);
    }

    public LuSheetDialog(Context context) {
        super(context);
        // create later sets the window gravity to CENTER, replacing this RIGHT for dialogs built
        // there.
        this.getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    public LuSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public static class Builder implements LuSettingAdapter.LuSettingAdapterCallback {
        private Context m_context;
        private ListView mListView = null;
        private LuSettingAdapter mListAdapter = null;
        private List<LuSettingItem> mDataList = new ArrayList<>();
        private List<String> mTextList = new ArrayList<>();
        private String mTitle = "";

        public Builder(Context context) {
            this.m_context = context;
        }

        public Builder(Context context, String title) {
            this.m_context = context;
            this.mTitle = title;
        }

        public LuSheetDialog create() {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The builder's list view and adapter are replaced on every create, so setDataList
            // feeds the most recently created dialog.
            final LuSheetDialog dialog = new LuSheetDialog(m_context, R.style.MyDialogStyle);

            View layout = inflater.inflate(R.layout.view_lu_choise_item_dialog_view, null);
            mListView = layout.findViewById(R.id.listview);
            mListAdapter = new LuSettingAdapter(m_context);
            mListAdapter.setInterface(this);
            mListView.setAdapter(mListAdapter);
            TextView lxTitleView = layout.findViewById(R.id.title_textview);
            lxTitleView.setText(mTitle);
            dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            // Not cancelable by back or outside taps; only a row tap with a callback set, or an
            // explicit dismiss, closes it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // width
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // height
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);

            mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Without a callback the tap is ignored and the dialog stays open.
                    if (dialog.mInterface != null) {
                        dialog.mInterface.didSelectItem(dialog.tag, i);
                        dialog.dismiss();
                    }
                }
            });

            return dialog;
        }

        public Builder setContentView(View v) {
            return this;
        }

        /**
         * ["A","B"] gives rows with ids "0" and "1", whose text updateHolder reads from mTextList;
         * the list is kept by reference.
         */
        public void setDataList(List<String> textList) {
            this.mTextList = textList;
            mDataList.clear();
            for(int i=0; i<mTextList.size(); i++) {
                String _text = mTextList.get(i);
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_sheet, Integer.valueOf(i).toString(), true));
            }
            // mListAdapter is null until create has run, so calling this earlier throws a
            // NullPointerException.
            mListAdapter.setDataList(mDataList);
        }

        @Override
        public Object createHolder(int position, View view) {
            int celltype = mDataList.get(position).celltype;
            if (celltype == LuSettingItem.LuSettingItemType_sheet)
                return new LuSheetTextItemViewHolde(view);
            return null;
        }

        @Override
        public void updateHolder(int position, Object holder) {
            if (holder == null)
                return;

            LuSettingItem _item = mDataList.get(position);
            if (_item == null)
                return;

            if (_item.celltype == LuSettingItem.LuSettingItemType_sheet) {
                LuSheetTextItemViewHolde _holder = (LuSheetTextItemViewHolde) holder;
                // The title comes from mTextList at the same position, so mTextList and mDataList
                // must keep the same size.
                _holder.titleTextView.setText(mTextList.get(position));
                // Every row but the last gets a bottom line.
                _holder.showBottomLint(_item.bHasBottomLine && (position < mDataList.size() - 1));
            }
        }
    }
}
