// Stand-in for PageIndicatorView (com.rd, not served here): a small working replacement, a View that
// draws one dot per page (count) with the selected one (selection) filled darker; setSelected(int)
// slides the selected dot to its new place, setSelection(int) moves it at once. With app:piv_viewPager
// (read by name, so no app's R is needed) it follows that ViewPager, found by id once attached:
// count = its adapter's pages, selection = its current page, kept in step as pages change and as the
// adapter is set or changes.
package com.rd;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

/**
 * Keeps the dot count, the selected page and the drawn, possibly mid-slide position of the dark
 * dot, and while attached follows a ViewPager through listeners it adds on attach and removes on
 * detach.
 */
public class PageIndicatorView extends View {
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count = 3;
    private int selection;
    private float drawnSelection;
    private AnimationType animationType = AnimationType.SLIDE;
    private ValueAnimator slide;
    private int viewPagerId = View.NO_ID;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private final DataSetObserver pagesChanged = new DataSetObserver() {
        @Override
        public void onChanged() {
            followPager();
        }
    };
    private final ViewPager.OnPageChangeListener pageChanged = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelected(position);
        }
    };
    private final ViewPager.OnAdapterChangeListener adapterChanged = (pager, oldAdapter, newAdapter) -> {
        followAdapter(newAdapter);
        followPager();
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
        unselectedPaint.setColor(Color.rgb(0xC8, 0xC8, 0xC8));
        selectedPaint.setColor(Color.rgb(0x4A, 0x4A, 0x4A));
        // Only piv_viewPager is read from XML in this stub, and radius, spacing and colors are
        // fixed; the real PageIndicatorView also applies attributes such as piv_radius,
        // piv_padding, piv_selectedColor, piv_unselectedColor and piv_animationType.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("piv_viewPager".equals(attrs.getAttributeName(i))) viewPagerId = attrs.getAttributeResourceValue(i, View.NO_ID);
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        if (count < 0 || this.count == count) return;
        this.count = count;
        if (selection >= count) setSelection(Math.max(0, count - 1));
        requestLayout();
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    /** Selects the page at once. */
    public void setSelection(int position) {
        if (slide != null) slide.cancel();
        selection = clamp(position);
        drawnSelection = selection;
        invalidate();
    }

    /** Selects the page with the animation set by setAnimationType. */
    public void setSelected(int position) {
        int target = clamp(position);
        if (animationType != AnimationType.SLIDE || target == selection) {
            setSelection(target);
            return;
        }
        if (slide != null) slide.cancel();
        selection = target;
        slide = ValueAnimator.ofFloat(drawnSelection, target);
        slide.setDuration(350);
        slide.addUpdateListener(a -> {
            drawnSelection = (float) a.getAnimatedValue();
            invalidate();
        });
        slide.start();
    }

    public void setAnimationType(AnimationType type) {
        animationType = type;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View pager = viewPagerId == View.NO_ID ? null : getRootView().findViewById(viewPagerId);
        if (!(pager instanceof ViewPager)) return;
        viewPager = (ViewPager) pager;
        viewPager.addOnPageChangeListener(pageChanged);
        viewPager.addOnAdapterChangeListener(adapterChanged);
        adapterChanged.onAdapterChanged(viewPager, null, viewPager.getAdapter());
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChanged);
            viewPager.removeOnAdapterChangeListener(adapterChanged);
            followAdapter(null);
            viewPager = null;
        }
        super.onDetachedFromWindow();
    }

    private void followAdapter(PagerAdapter next) {
        if (adapter != null) adapter.unregisterDataSetObserver(pagesChanged);
        adapter = next;
        if (adapter != null) adapter.registerDataSetObserver(pagesChanged);
    }

    private void followPager() {
        setCount(adapter == null ? 0 : adapter.getCount());
        setSelection(viewPager.getCurrentItem());
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, count - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float content = count * 2 * radius + Math.max(0, count - 1) * spacing;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - content) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + radius + i * (2 * radius + spacing), cy, radius, unselectedPaint);
        }
        if (count > 0) {
            canvas.drawCircle(left + radius + drawnSelection * (2 * radius + spacing), cy, radius, selectedPaint);
        }
    }
}
