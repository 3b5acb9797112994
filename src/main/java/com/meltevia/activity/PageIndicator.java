/*
 * Draws one filled circle for each page of a ViewPager, centred in a row, and colours the current
 * page's circle blue. It repaints whenever a page is selected.
 */
package com.meltevia.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One mark a page of a ViewPager, the current one highlighted.
 */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Replaces any page listener the pager already had.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		// The radius is a quarter of the height and the centres are four radii apart. For example,
		// height 20, width 100 and 4 pages give radius 5, centres at 50 + (i - 1.5) * 20, so 20,
		// 40, 60 and 80.
		float radius = getHeight() / 4f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == viewPager.getCurrentItem() ? 0xFF2980B9 : 0xFFBBBBBB);
			canvas.drawCircle(getWidth() / 2f + (i - (count - 1) / 2f) * radius * 4,
					getHeight() / 2f, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Redraws so the highlight moves to the new page.
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
