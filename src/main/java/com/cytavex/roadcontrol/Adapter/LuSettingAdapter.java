/*
 * ListView adapter for settings rows, where each LuSettingItem's celltype picks one of five row
 * layouts. getView inflates a layout only when no recycled view is given. It then asks the
 * callback for a holder object, stores it as the view's tag, and reads the tag back when the view
 * is reused. Every call then passes the holder to the callback's updateHolder for binding.
 * setDataList copies the given items into the adapter's own list and refreshes.
 */
package com.cytavex.roadcontrol.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytavex.roadcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class LuSettingAdapter extends BaseAdapter {
    public final String TAG = this.getClass().getName();

    public Context m_context=null;

    private LayoutInflater    Inflater=null;
    private final List<LuSettingItem> mDataList=new ArrayList<>();
    private LuSettingAdapterCallback  mInterface = null;

    /**
     * With a null context, both the context and the inflater stay null.
     */
    public LuSettingAdapter(Context context){
        if (context == null) {
            return;
        }
        m_context = context;
        Inflater = LayoutInflater.from(m_context);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView requires every getItemViewType result to be below this count, so celltype must stay
     * in the range 0 to 4.
     */
    @Override
    public int getViewTypeCount() {
        return LuSettingItem.LuSettingItemType_max;
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).celltype;
    }

    /**
     * ListView only passes a recycled view of the same view type, so a reused view matches the
     * item's layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LuSettingItem   item = mDataList.get(position);

        Object holder   = null;
        if (convertView == null) {
            if (item.celltype == LuSettingItem.LuSettingItemType_general) {
                // Inflating with a null parent ignores the root's layout params from the XML.
                convertView = Inflater.inflate(R.layout.view_lu_general_listview_item, null);
            }
            else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
                convertView = Inflater.inflate(R.layout.view_lu_switcher_listview_item, null);
            }
            else if (item.celltype == LuSettingItem.LuSettingItemType_checker) {
                convertView = Inflater.inflate(R.layout.view_lu_checker_listview_item, null);
            }
            else if (item.celltype == LuSettingItem.LuSettingItemType_sheet) {
                convertView = Inflater.inflate(R.layout.view_lu_sheet_listview_item, null);
            }
            else if (item.celltype == LuSettingItem.LuSettingItemType_files) {
                convertView = Inflater.inflate(R.layout.view_lu_files_listview_item, null);
            }
            //Tag the ViewHolder Object to the View
            if (convertView != null) {
                if (mInterface != null) {
                    holder = mInterface.createHolder(position, convertView);
                }
                if (holder != null) {
                    convertView.setTag(holder);
                }
            }
        } else {
            // The holder may be null if the callback returned none, and updateHolder is still
            // called with it.
            holder=convertView.getTag();
        }

        if (mInterface != null) {
            mInterface.updateHolder(position, holder);
        }
        return convertView;
    }

    /**
     * A null argument empties the list.
     */
    public void setDataList(List<LuSettingItem> items) {
        mDataList.clear();
        if (items != null) {
            mDataList.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setInterface(LuSettingAdapterCallback interfaceCb) {
        this.mInterface = interfaceCb;
    }

    public interface LuSettingAdapterCallback {
        Object createHolder(int position, View v);
        void updateHolder(int position, Object holder);
    }

}
