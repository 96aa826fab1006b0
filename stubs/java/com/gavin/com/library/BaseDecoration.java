// Stand-in for com.gavin.com.library's BaseDecoration (not served on Maven Central; not the real
// library): the sticky-header ItemDecoration's common part. Items in a row with the same group name
// form a group; getItemOffsets reserves mGroupHeight above each group's first item. The header
// rectangles drawn last (kept by the subclass) let onEventDown/onEventUp tell when a header was
// tapped, so that tap is kept from the row under it.
package com.gavin.com.library;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDecoration extends RecyclerView.ItemDecoration {

    protected int mGroupHeight = 120;
    protected int mGroupBackground = 0;

    /** Headers drawn in the last onDrawOver, as screen rectangles and their groups' first positions. */
    protected final List<Rect> mHeaderRects = new ArrayList<>();
    protected final List<Integer> mHeaderPositions = new ArrayList<>();
    private int mDownHeader = RecyclerView.NO_POSITION;

    protected abstract String getGroupName(int position);

    protected boolean isFirstInGroup(int position) {
        String name = getGroupName(position);
        if (name == null) return false;
        return position == 0 || !name.equals(getGroupName(position - 1));
    }

    /** First position of the group that position belongs to. */
    protected int groupFirstPosition(int position) {
        String name = getGroupName(position);
        while (position > 0 && name != null && name.equals(getGroupName(position - 1))) {
            position--;
        }
        return position;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = mGroupHeight;
        }
    }

    /** The group position of the header under (x, y), or NO_POSITION. */
    protected int headerAt(float x, float y) {
        // Later headers are drawn on top, so they are hit first.
        for (int i = mHeaderRects.size() - 1; i >= 0; i--) {
            if (mHeaderRects.get(i).contains((int) x, (int) y)) return mHeaderPositions.get(i);
        }
        return RecyclerView.NO_POSITION;
    }

    public void onEventDown(MotionEvent e) {
        mDownHeader = headerAt(e.getX(), e.getY());
    }

    /** True when the down and up both landed on the same header: a tap on it. */
    public boolean onEventUp(MotionEvent e) {
        int header = headerAt(e.getX(), e.getY());
        boolean tapped = header != RecyclerView.NO_POSITION && header == mDownHeader;
        mDownHeader = RecyclerView.NO_POSITION;
        return tapped;
    }
}
