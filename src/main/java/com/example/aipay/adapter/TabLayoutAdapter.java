/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry, with titles taken from
 * a parallel array.
 */
package com.example.aipay.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over the given fragments; titles[i] labels page i in a TabLayout.
 */
public class TabLayoutAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;
    private String[] titles;

    public TabLayoutAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
        super(fm);
        this.list = list;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int i) {
        return list.get(i);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as the fragment list, since position runs to
        // getCount() - 1; e.g. three fragments need titles[0..2].
        return titles[position];
    }
}
