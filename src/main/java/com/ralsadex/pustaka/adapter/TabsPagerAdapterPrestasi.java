/*
 * Supplies PrestasiActivity's pager with a fresh fragment per requested position and a title from
 * the activity's static tabs array; the page count comes from the caller.
 */
package com.ralsadex.pustaka.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralsadex.pustaka.PrestasiActivity;
import com.ralsadex.pustaka.fragment.Fragment_Prestasi_All;
import com.ralsadex.pustaka.fragment.Fragment_Prestasi_Sekolah;

/**
 * The pages of PrestasiActivity: Fragment_Prestasi_All first, then Fragment_Prestasi_Sekolah, titled by PrestasiActivity.tabs.
 */
public class TabsPagerAdapterPrestasi extends FragmentPagerAdapter {

    private final int count;

    public TabsPagerAdapterPrestasi(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives the all page and every other position the school page, so a count above
        // 2 repeats the latter.
        return position == 0 ? new Fragment_Prestasi_All() : new Fragment_Prestasi_Sekolah();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return PrestasiActivity.tabs[position];
    }
}
