package com.ralsadex.pustaka.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per exam question, in the order of the "all" list, titled by the question number.
 */
public class UjianOnlinePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments;

    public UjianOnlinePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Soal " + (position + 1);
    }
}
