// Stands in for com.pixelcan.inkpageindicator.InkPageIndicator (the InkPageIndicator library, not
// served by any registry): plain dots without the ink animation.
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot drawn in a stronger colour.
 * The page count is read from the pager's adapter when the pager is set.
 */
public class InkPageIndicator extends View {

    private static final int DOT_COLOR = 0x80FFFFFF;
    private static final int CURRENT_DOT_COLOR = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotDiameter;
    private final int dotGap;
    private int pageCount;
    private int currentPage;

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotDiameter = (int) (8 * density);
        dotGap = (int) (12 * density);
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        pageCount = viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight()
                + (pageCount > 0 ? pageCount * dotDiameter + (pageCount - 1) * dotGap : 0);
        int height = getPaddingTop() + getPaddingBottom() + dotDiameter;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) {
            return;
        }
        // The dots are centred in the space inside the padding.
        int rowWidth = pageCount * dotDiameter + (pageCount - 1) * dotGap;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = dotDiameter / 2f;
        float left = getPaddingLeft() + (innerWidth - rowWidth) / 2f;
        float cy = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? CURRENT_DOT_COLOR : DOT_COLOR);
            canvas.drawCircle(left + radius + i * (dotDiameter + dotGap), cy, radius, paint);
        }
    }
}
