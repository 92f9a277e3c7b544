/*
 * Listens to the pager once setViewPager has run and redraws on each page selection, reading the
 * count and the current page from the pager in onDraw; drags between pages draw nothing new, so
 * the bar jumps.
 */
package com.prilavex.analogstarclock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.prilavex.analogstarclock.R;

/**
 * Page dots for a ViewPager: a rounded bar for the page shown, a grey dot for each other page.
 */
public class RoundCornerIndicaor extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public RoundCornerIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) return;
        int count = pager.getAdapter().getCount();
        // All sizes come from the height, and each page advances 2.5 dots, the current one two
        // steps. Example: height 30, width 300, 3 pages, page 0: dot 10, left 100, top 10; bar 100
        // to 135, dots 150 to 160 and 175 to 185.
        float dot = getHeight() / 3f;
        float step = dot * 2.5f;
        float left = (getWidth() - (count + 1) * step) / 2;
        float top = (getHeight() - dot) / 2;
        for (int i = 0; i < count; i++) {
            boolean current = i == pager.getCurrentItem();
            paint.setColor(current ? getContext().getColor(R.color.colorPrimary) : 0xFFBDBDBD);
            float right = left + (current ? 2 * step - dot * 1.5f : dot);
            // A corner radius of half the dot makes other pages circles and the current one a
            // pill.
            canvas.drawRoundRect(left, top, right, top + dot, dot / 2, dot / 2, paint);
            left = right + dot * 1.5f;
        }
    }
}
