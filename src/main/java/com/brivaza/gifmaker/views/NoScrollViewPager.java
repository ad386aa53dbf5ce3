package com.brivaza.gifmaker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe paging is disabled by default. Pages can always be changed in code through
 * setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * True by default, so swiping stays off until setNoScroll(false) is called.
     */
    private boolean noScroll = true;

    /**
     * Instantiates a new custom-viewpager.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new custom-viewpager.
     *
     * @param context the context
     */
    public NoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Sets the current item.
     *
     * @param item         the item
     * @param smoothScroll the smooth scroll
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Sets the current item.
     *
     * @param item the item
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * On intercept touch event.
     *
     * @param event the event
     * @return false while scrolling is disabled, otherwise the default result
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false never steals the gesture, so child pages still receive their own
        // touches.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }

    /**
     * On touch event.
     *
     * @param event the event
     * @return false while scrolling is disabled, otherwise the default result
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /** No scrolling */
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(event);
    }

    /**
     * Sets the no scroll.
     *
     * @param noScroll the new no scroll
     */
    public void setNoScroll(boolean noScroll) {
        // Read on each touch event, so the change applies to the next event.
        this.noScroll = noScroll;
    }}
