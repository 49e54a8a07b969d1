package com.tallerel.TallerelMobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that reports a swipe back on the first page or on past the last page.
 */
public class WalkthroughViewPager extends ViewPager {

    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }

    private OnSwipeOutListener swipeOutListener;
    private float startX;

    public WalkthroughViewPager(Context context) {
        super(context);
    }

    public WalkthroughViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        swipeOutListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeOutListener != null && getAdapter() != null) {
            // Checked before the pager handles the release, while the page is still the one the
            // swipe started on.
            float dx = ev.getX() - startX;
            int slop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
            if (dx < -slop && getCurrentItem() == getAdapter().getCount() - 1) {
                swipeOutListener.onSwipeOutAtEnd();
            } else if (dx > slop && getCurrentItem() == 0) {
                swipeOutListener.onSwipeOutAtStart();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
