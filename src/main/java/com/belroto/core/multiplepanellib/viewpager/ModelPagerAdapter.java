/*
 * Fragment pager adapter that hands fragment creation, page count and titles to a
 * PagerModelManager. As a FragmentStatePagerAdapter it builds each fragment through getItem.
 */
package com.belroto.core.multiplepanellib.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Locale;

/**
 * Adapter class of the ModelPagerAdapter.
 * 
 *
 */
public class ModelPagerAdapter extends FragmentStatePagerAdapter {

	protected PagerModelManager pagerModelManager;

	/**
	 * Constructor for creating instance of the ModelPagerAdapter class.
	 * 
	 * @param fm
	 * @param pagerModelManager
	 */
	public ModelPagerAdapter(FragmentManager fm, PagerModelManager pagerModelManager) {
		
		super(fm);
		this.pagerModelManager = pagerModelManager;
	}

	@Override
	public Fragment getItem(int position) {
		
		return pagerModelManager.getItem(position);
	}

	@Override
	public int getCount() {
		
		return pagerModelManager.getFragmentCount();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		
		if (pagerModelManager.hasTitles()) {
			
			// Concatenating with an empty string turns a null title into the text "null" rather
			// than throwing. Turkish-locale upper-casing maps "i" to dotted "İ" rather than "I".
			return ("" + pagerModelManager.getTitle(position)).toUpperCase(new Locale("tr"));
		}
		else {
			
			// Without titles, the base PagerAdapter behaviour applies, which returns null.
			return super.getPageTitle(position);
		}
	}
}
