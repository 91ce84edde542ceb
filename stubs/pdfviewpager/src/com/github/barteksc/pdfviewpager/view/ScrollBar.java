/*
 * Stand-in for the PDF pager library's scroll bar: a thin bar whose thumb shows which page of the
 * pager is on screen.
 */
package com.github.barteksc.pdfviewpager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScrollBar extends View {

    private final Paint paint = new Paint();
    private ViewPager pager;

    public ScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1565C0);
    }

    public void setVerticalViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return;
        }
        float thumb = (float) getHeight() / pager.getAdapter().getCount();
        float top = thumb * pager.getCurrentItem();
        canvas.drawRect(0, top, getWidth(), top + thumb, paint);
    }
}
