/*
 * Bottom-sheet picker listing strings, built either in check mode, where the row equal to a
 * current value is checked, or in image mode with one icon per row. init turns each string into a
 * sheet row for LuSettingAdapter. The adapter then calls back createHolder and updateHolder to
 * bind each row by position. Tapping a row reports its index through didSelectValue and dismisses
 * the sheet.
 */
package com.cytavex.roadcontrol.View;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cytavex.roadcontrol.Adapter.ListViewItems.LuSheetTextItemViewHolde;
import com.cytavex.roadcontrol.Adapter.LuSettingAdapter;
import com.cytavex.roadcontrol.Adapter.LuSettingItem;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuUtils;

import java.util.ArrayList;
import java.util.List;

public class LuSheepPopupDialog implements LuSettingAdapter.LuSettingAdapterCallback {
    private Context m_context = null;
    private BottomSheetDialog bottomSheetDialog = null;
    private ListView mListView = null;
    private TextView mTitleTextView = null;
    private LuSettingAdapter mListAdapter = null;
    private List<LuSettingItem> mDataList = new ArrayList<>();

    String curValue = null;
    boolean isCheckMode;
    List <Integer> mImgList = null;

    public interface LuSheepPopupDialogInterface {
        void didSelectValue(int item);
    }

    LuSheepPopupDialogInterface mInterface = null;

    /**
     * Check mode: the row whose text equals value is marked; a null value marks none.
     */
    public LuSheepPopupDialog(Context context, String title, List<String> listData, String value, LuSheepPopupDialogInterface mInterface) {
        init(context, title, listData, value, null, true, mInterface);
    }

    /**
     * Image mode: imgData supplies each row's icon by position, so it needs an entry for every
     * string.
     */
    public LuSheepPopupDialog(Context context, String title, List<String> listData, List <Integer> imgData, LuSheepPopupDialogInterface mInterface) {
        init(context, title, listData, null, imgData, false, mInterface);
    }

    /**
     * listData must not be null; each string becomes a sheet cell with a bottom line.
     */
    void init(Context context, String title, List<String> listData, String value, List<Integer> imgData, boolean isCheckMode, LuSheepPopupDialogInterface mInterface) {
        this.isCheckMode = isCheckMode;
        m_context = context;
        for (int i=0; i<listData.size(); i++)
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_sheet, listData.get(i), true));
        // Copied, so later changes to the caller's list don't alter the rows.
        if (imgData !=null) {
            mImgList = new ArrayList<>();
            mImgList.addAll(imgData);
        }
        curValue = value;
        this.mInterface = mInterface;
        {//Create ActionDialog
            bottomSheetDialog = LuUtils.onCreateBottomDialog(context, R.layout.t_dialog_single_select, true, null);
            // Back does not close the sheet but a tap outside does; neither path reports a
            // selection.
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.setCanceledOnTouchOutside(true);

            mListView = bottomSheetDialog.findViewById(R.id.listview);
            mTitleTextView = bottomSheetDialog.findViewById(R.id.title_textview);
            mTitleTextView.setText(title);
            mListAdapter = new LuSettingAdapter(this.m_context);
            mListAdapter.setInterface(this);
            mListView.setAdapter(mListAdapter);

            mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Reports the row index, e.g. 1 for the second string, not its text.
                    if (LuSheepPopupDialog.this.mInterface != null) {
                        LuSheepPopupDialog.this.mInterface.didSelectValue(i);
                    }
                    bottomSheetDialog.dismiss();
                }
            });
            // Set after the adapter callbacks are wired, so every row binds through this class.
            mListAdapter.setDataList(mDataList);
        }
    }

    @Override
    public Object createHolder(int position, View view) {
        // init only adds sheet rows, so this always returns a LuSheetTextItemViewHolde.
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
            _holder.titleTextView.setText(_item.cellid);

            // Compares text, so duplicate strings equal to curValue are all checked.
            if (isCheckMode)
                _holder.setChecked(curValue != null && _item.cellid.equals(curValue));
            else if (mImgList!=null)
                _holder.setImageRes(mImgList.get(position));

            // Draws a line under every row except the last; with three rows, rows 0 and 1 get it.
            _holder.showBottomLint(_item.bHasBottomLine && (position < mDataList.size() - 1));
        }
    }
}
