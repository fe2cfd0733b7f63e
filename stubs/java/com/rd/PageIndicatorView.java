/*
 * A small working replacement for PageIndicatorView (com.romandanylyk:pageindicatorview, com.rd), which is not
 * served. Only what the watch's layout uses: dots for the pages of the ViewPager named by the XML attribute
 * piv_viewPager (declared by the app), the selected page's dot filled.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {

    private final int viewPagerId;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int id = NO_ID;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("piv_viewPager".equals(attrs.getAttributeName(i))) {
                id = attrs.getAttributeResourceValue(i, NO_ID);
            }
        }
        viewPagerId = id;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View pager = getRootView().findViewById(viewPagerId);
        if (pager instanceof ViewPager && viewPager == null) {
            viewPager = (ViewPager) pager;
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    invalidate();
                }
            });
            viewPager.addOnAdapterChangeListener((p, oldAdapter, newAdapter) -> invalidate());
        }
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private int getSelection() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == getSelection() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
