/*
 * Pager whose swipe paging can be switched off: one flag, set through setScroll, makes both touch
 * handlers refuse events, while page changes made from code still work.
 */
package com.cytavex.roadcontrol.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Диспетчер слайдов с возможностью отключения скроллинга
 */
public class LuViewPager extends ViewPager {

    /**
     * Inverted flag, where true blocks swiping; it starts false, so swiping is on.
     */
    private boolean noScroll = false;

    public LuViewPager(Context context) {
        super(context);
    }

    public LuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScroll() {
        return !noScroll;
    }

    public void setScroll(boolean scroll) {
        this.noScroll = !scroll;
    }

    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When swiping is off, this returns false without passing the event to ViewPager, so drags
        // never move pages.
        return (!this.noScroll) && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Runs before the flag check, so parents are asked not to intercept touches even while
        // swiping is off.
        getParent().requestDisallowInterceptTouchEvent(true);
        return (!this.noScroll) && super.onInterceptTouchEvent(event);
    }

    /**
     * The flag does not affect this, so code can still change pages while swiping is off.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

}
