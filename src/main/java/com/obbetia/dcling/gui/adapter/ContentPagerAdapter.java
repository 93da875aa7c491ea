package com.obbetia.dcling.gui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The main screen's pages. Positions repeat around the views (position % size), so the pager can
 * start in the middle and be swiped in both directions without end.
 */
public class ContentPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;
	private ArrayList<String> titles;
	/**
	 * The position each view is shown at now. A jump (setCurrentItem far away) can show a view at
	 * its new position before the pager destroys its old one, which must then leave it in place.
	 */
	private HashMap<View, Integer> shownAt = new HashMap<View, Integer>();

	public ContentPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position % views.size());
		// With few views the same one can be asked for again before the pager has destroyed it.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		container.addView(view);
		shownAt.put(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		Integer shown = shownAt.get(view);
		if (shown != null && shown == position) {
			container.removeView(view);
			shownAt.remove(view);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position % titles.size());
	}
}
