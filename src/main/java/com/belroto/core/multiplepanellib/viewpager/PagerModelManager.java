package com.belroto.core.multiplepanellib.viewpager;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ModelPagerAdapter: fragments and their titles, paired by position.
 */
public class PagerModelManager {

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<String>();

    /**
     * Adds the fragments as pages after the present ones, with their titles in the same order.
     */
    public void addCommonFragment(List<? extends Fragment> fragments, List<String> titles) {
        this.fragments.addAll(fragments);
        if (titles != null) {
            this.titles.addAll(titles);
        }
    }

    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public int getFragmentCount() {
        return fragments.size();
    }

    public boolean hasTitles() {
        return !titles.isEmpty();
    }

    public String getTitle(int position) {
        return titles.get(position);
    }
}
