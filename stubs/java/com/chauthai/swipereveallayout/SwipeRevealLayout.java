// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout, not served here): a small working
// replacement. Of its two children the first (secondary) sits at the end edge behind the second (main);
// opening slides the main view aside, by a horizontal drag or through ViewBinderHelper, to show the
// secondary one.
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {
    /** Told when a drag leaves the layout opened or closed (ViewBinderHelper keeps its state by it). */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    StateListener stateListener;
    private final int touchSlop;
    private boolean opened;
    private float fraction;
    private ValueAnimator settle;
    private float downX, downY, downFraction;
    private boolean dragging;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    /**
     * The library reads its drag edge and mode from these attributes; this stub hands attrs only
     * to ViewGroup, so placement always follows onLayout here.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isOpened() {
        return opened;
    }

    void open(boolean animate) {
        opened = true;
        moveTo(1f, animate);
    }

    void close(boolean animate) {
        opened = false;
        moveTo(0f, animate);
    }

    private View secondary() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    private View main() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void moveTo(float to, boolean animate) {
        if (settle != null) settle.cancel();
        if (!animate || !isLaidOut()) {
            setFraction(to);
            return;
        }
        settle = ValueAnimator.ofFloat(fraction, to);
        settle.setDuration(200);
        settle.addUpdateListener(a -> setFraction((float) a.getAnimatedValue()));
        settle.start();
    }

    private void setFraction(float f) {
        fraction = Math.max(0f, Math.min(1f, f));
        View main = main(), secondary = secondary();
        if (main == null) return;
        float width = secondary == null ? 0 : secondary.getWidth();
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        main.setTranslationX((rtl ? 1 : -1) * width * fraction);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            w = Math.max(w, child.getMeasuredWidth());
            h = Math.max(h, child.getMeasuredHeight());
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // a match_parent child (the secondary panel) takes the row's height
            if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT && child.getMeasuredHeight() != h)
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int left = child == secondary() && !rtl ? r - l - getPaddingRight() - w : getPaddingLeft();
            child.layout(left, getPaddingTop(), left + w, getPaddingTop() + h);
        }
        setFraction(fraction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downFraction = fraction;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                if (secondary() != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View secondary = secondary();
        if (secondary == null || secondary.getWidth() == 0) return super.onTouchEvent(event);
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downFraction = fraction;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                if (settle != null) settle.cancel();
                setFraction(downFraction + (rtl ? dx : -dx) / secondary.getWidth());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Here only the position at release decides, open past half the secondary's width;
                // the library also opens or closes on a fling faster than its minimum velocity.
                boolean open = fraction > 0.5f;
                if (open) open(true);
                else close(true);
                if (stateListener != null) stateListener.onStateChanged(this, open);
                return true;
            default:
                return true;
        }
    }
}
