package com.meltavex.tcamera.android.ui.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The feed viewer's pager. Its current index follows the page shown: it is set before the page
 * change listener hears of a new page, and the page asked for when the pager opens on it is
 * reported too (ViewPager tells nobody when that page is already its current item).
 */
public class RenrenPhotoViewPager extends ViewPager {

	private int currentIndex;
	private int pagerCount;
	private OnPageChangeListener pageListener;

	public RenrenPhotoViewPager(Context context) {
		super(context);
	}

	public RenrenPhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public int getPagerCount() {
		return pagerCount;
	}

	public void setpagerCount(int count) {
		pagerCount = count;
	}

	@Override
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		pageListener = listener;
		super.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				listener.onPageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	@Override
	public void setCurrentItem(int item) {
		boolean alreadyCurrent = item == getCurrentItem();
		super.setCurrentItem(item);
		if (alreadyCurrent && pageListener != null) {
			currentIndex = item;
			pageListener.onPageSelected(item);
		}
	}
}
