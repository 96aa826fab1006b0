// Stand-in for com.gavin.com.library's PowerfulStickyDecoration (not served on Maven Central; not
// the real library): draws each group's header view (from PowerGroupListener.getGroupView, cached
// per group) in the space reserved above the group's first item, and keeps the header of the group
// at the top pinned there until the next group's header pushes it up.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.listener.PowerGroupListener;

public class PowerfulStickyDecoration extends BaseDecoration {

    private final PowerGroupListener mListener;
    private final SparseArray<View> mHeaderCache = new SparseArray<>();
    private final Paint mBackgroundPaint = new Paint();

    private PowerfulStickyDecoration(PowerGroupListener listener) {
        mListener = listener;
    }

    @Override
    protected String getGroupName(int position) {
        return position >= 0 ? mListener.getGroupName(position) : null;
    }

    /** Drops the cached header views, so they are built again from the listener. */
    public void clearCache() {
        mHeaderCache.clear();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        mHeaderRects.clear();
        mHeaderPositions.clear();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        int childCount = parent.getChildCount();

        // Where the next group's header begins below the first visible item: the pinned header
        // stops there.
        int nextHeaderTop = Integer.MAX_VALUE;
        for (int i = 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
                nextHeaderTop = child.getTop() - mGroupHeight;
                break;
            }
        }

        boolean pinnedDone = false;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || getGroupName(position) == null) continue;
            int bottom;
            if (!pinnedDone) {
                // The topmost item's group: at least fully inside the list's top, but above the
                // next group's header.
                pinnedDone = true;
                bottom = top + mGroupHeight;
                if (isFirstInGroup(position)) bottom = Math.max(bottom, child.getTop());
                bottom = Math.min(bottom, nextHeaderTop);
            } else if (isFirstInGroup(position)) {
                bottom = child.getTop();
            } else {
                continue;
            }
            drawHeader(c, parent, groupFirstPosition(position), left, right, bottom);
        }
    }

    private void drawHeader(Canvas c, RecyclerView parent, int groupPosition, int left, int right, int bottom) {
        int width = right - left;
        if (width <= 0) return;
        Rect rect = new Rect(left, bottom - mGroupHeight, right, bottom);
        c.save();
        c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        if (mGroupBackground != 0) {
            mBackgroundPaint.setColor(mGroupBackground);
            c.drawRect(rect, mBackgroundPaint);
        }
        View header = headerView(groupPosition, width);
        if (header != null) {
            c.translate(rect.left, rect.top);
            header.draw(c);
        }
        c.restore();
        mHeaderRects.add(rect);
        mHeaderPositions.add(groupPosition);
    }

    private View headerView(int groupPosition, int width) {
        View header = mHeaderCache.get(groupPosition);
        if (header == null) {
            header = mListener.getGroupView(groupPosition);
            if (header == null) return null;
            mHeaderCache.put(groupPosition, header);
        }
        if (header.getWidth() != width || header.getHeight() != mGroupHeight || header.isLayoutRequested()) {
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mGroupHeight, View.MeasureSpec.EXACTLY));
            header.layout(0, 0, width, mGroupHeight);
        }
        return header;
    }

    public static class Builder {
        private final PowerfulStickyDecoration mDecoration;

        private Builder(PowerGroupListener listener) {
            mDecoration = new PowerfulStickyDecoration(listener);
        }

        public static Builder init(PowerGroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupHeight(int groupHeight) {
            mDecoration.mGroupHeight = groupHeight;
            return this;
        }

        public Builder setGroupBackground(int color) {
            mDecoration.mGroupBackground = color;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return mDecoration;
        }
    }
}
