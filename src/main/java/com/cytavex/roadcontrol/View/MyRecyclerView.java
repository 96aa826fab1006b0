/*
 * RecyclerView that forwards touch down and up events to the last BaseDecoration added, so that
 * decoration can handle taps on what it draws. addItemDecoration remembers the decoration, and
 * onInterceptTouchEvent passes each down and up event to it before normal interception.
 */
package com.cytavex.roadcontrol.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.BaseDecoration;

public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private BaseDecoration mDecoration;
    @Override
    public void addItemDecoration(@NonNull ItemDecoration decor) {
        // A later BaseDecoration replaces the earlier one; other decorations are added but not
        // remembered.
        if (decor != null && decor instanceof BaseDecoration) mDecoration = (BaseDecoration)decor;
        super.addItemDecoration(decor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mDecoration != null) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDecoration.onEventDown(e);
                    break;
                case MotionEvent.ACTION_UP:
                    // When the decoration claims the up event, returning true intercepts it, so
                    // child views receive ACTION_CANCEL instead of the tap.
                    if (mDecoration.onEventUp(e)) {
                        return true;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
