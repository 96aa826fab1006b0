/*
 * RecyclerView adapter that delegates all binding and click handling to an OnRecyclerViewCallBack.
 * In single-layout mode (mOnlyLayoutId not -1) the item count is mDataSize and every row uses the
 * one layout id as its view type. In list mode each BasicRecyclerDataModel's item type is the view
 * type, and ItemType maps it to a layout. The callback's initHolder runs once per created holder,
 * updateHolder runs on each bind, and clicks on the row or on registered children reach
 * RecyclerOnClickListener.
 */
package com.cytavex.roadcontrol.Adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class BasicRecyclerViewAdapter extends RecyclerView.Adapter<BasicRecyclerViewAdapter.ViewHolder> {
    private ArrayList<BasicRecyclerDataModel>   mDatas;
    private int mDataSize;
    private int mOnlyLayoutId;
    private OnRecyclerViewCallBack  mInterface;

    /**
     * Passing -1 as the layout id here puts the adapter in list mode over an empty list.
     */
    public BasicRecyclerViewAdapter(int mDataSize, int mOnlyLayoutId) {
        mDatas = new ArrayList<>();
        this.mDataSize = mDataSize;
        this.mOnlyLayoutId = mOnlyLayoutId;

    }



    public BasicRecyclerViewAdapter(ArrayList<BasicRecyclerDataModel> mDatas) {
        this.mDatas = new ArrayList<>();
        mOnlyLayoutId = -1;
        this.mDatas = mDatas;
    }

    /**
     * The count change only has an effect in single-layout mode, since list mode counts mDatas.
     */
    public void updaterOnlyAdapter(int mDataSize) {
        this.mDataSize = mDataSize;
        notifyDataSetChanged();
    }
    /**
     * The given list becomes the adapter's list and is not copied, so later changes to it show
     * after the next notify.
     */
    public void updaterAdapter(ArrayList<BasicRecyclerDataModel> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    /**
     * In single-layout mode the view type is the layout id itself and is returned unchanged.
     * Otherwise it is looked up, e.g. 1001 maps to view_list_file_item. A type missing from the
     * map yields null, and unboxing it throws NullPointerException.
     */
    public int getLayoutId(int itemType) {
        if (mOnlyLayoutId == itemType) {
            return itemType;
        }
        return (int) ItemType.getItemType().get(itemType);
    }

    @Override
    public int getItemViewType(int position) {
        // Single-layout mode takes precedence over any row data.
        if (mOnlyLayoutId != -1) {
            return mOnlyLayoutId;
        }
        return mDatas.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        if (mOnlyLayoutId != -1) {
            return mDataSize;
        }
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with its parent for layout params but not attached, as RecyclerView
        // requires.
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        if (mInterface != null) {
            mInterface.initHolder(viewHolder, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mInterface != null) {
            mInterface.updateHolder(position, holder);
        }

    }

    public void setInterface(OnRecyclerViewCallBack mInterface) {
        this.mInterface = mInterface;
    }


    public interface OnRecyclerViewCallBack {
        void initHolder(ViewHolder holder, int itemType);

        void updateHolder(int position, ViewHolder viewHolder);

        void RecyclerOnClickListener(int position, View view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View mItemView;
        private SparseArray<View> mViews;


        /**
         * The whole row is clickable from creation, so the callback receives row clicks even if
         * initHolder registers nothing.
         */
        public ViewHolder(View v) {
            super(v);
            this.mItemView = v;
            this.mViews = new SparseArray<>();
            this.mItemView.setOnClickListener(this);
        }


        /**
         * Each id is looked up once and the view is cached. A null result is cached too, so a
         * missing id is searched again on every call. The unchecked cast means a wrong view class
         * fails with ClassCastException at the caller's assignment.
         */
        public <T extends View> T getView(int viewId) {
            View v = this.mViews.get(viewId);
            if (v == null) {
                v = this.mItemView.findViewById(viewId);
                this.mViews.put(viewId, v);
            }
            return (T) v;
        }

        public void setTag(int viewId, Object tag) {
            getView(viewId).setTag(tag);
        }

        public void setText(int viewId, String text) {
            TextView textView = getView(viewId);
            textView.setText(text);
        }

        public void setEdit(int viewId, String text) {
            EditText editText = getView(viewId);
            editText.setText(text);
        }

        public void setImageResource(int viewId, int imgRes) {
            ImageView img = getView(viewId);
            img.setImageResource(imgRes);
        }

        public void setRelativeRadius(int viewId, int bgId){
            RelativeLayout relativeLayout = getView(viewId);
            relativeLayout.setBackgroundResource(bgId);
        }
        /**
         * The only setter that swallows failures, so a missing view or a bad cast is ignored here,
         * while the other setters throw.
         */
        public void setViewSelected(int viewId, boolean selected) {
            try {
                View view = getView(viewId);
                view.setSelected(selected);
            } catch (Exception exception) {
            }
        }

        public void setRadioBtnChecked(int viewId, boolean isChecked) {
            RadioButton radioButton = getView(viewId);
            radioButton.setChecked(isChecked);
        }

        public void setSwitchChecked(int viewId, boolean isChecked) {
            Switch switchTemp = getView(viewId);
            switchTemp.setChecked(isChecked);
        }


        /**
         * -1 means keep the layout's visibility, matching the model's default for unset
         * visibility.
         */
        public void setViewVisibility(int viewId, int visible) {
            View view = getView(viewId);
            if (visible != -1) {
                view.setVisibility(visible);
            }
        }

        /**
         * Child views share this holder's onClick, so the callback tells them apart by the clicked
         * view it receives.
         */
        public void setClickListener(int id) {
            mItemView.findViewById(id).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mInterface != null) {
                // getLayoutPosition gives the row's position as currently laid out, which is what
                // the callback uses to index its data.
                mInterface.RecyclerOnClickListener(getLayoutPosition(), v);
            }
        }
    }
}
