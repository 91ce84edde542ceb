/*
 * Supplies RegisterActivity's pager with a fresh fragment per requested position and a title from
 * the activity's static tabs array; the page count comes from the caller.
 */
package com.ralsadex.pustaka.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralsadex.pustaka.RegisterActivity;
import com.ralsadex.pustaka.fragment.Fragment_Login;
import com.ralsadex.pustaka.fragment.Fragment_Profile;

/**
 * The pages of RegisterActivity: Fragment_Login first, then Fragment_Profile, titled by RegisterActivity.tabs.
 */
public class TabsPagerAdapterRegister extends FragmentPagerAdapter {

    private final int count;

    public TabsPagerAdapterRegister(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new Fragment_Login() : new Fragment_Profile();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A count larger than the tabs array makes this lookup throw
        // ArrayIndexOutOfBoundsException.
        return RegisterActivity.tabs[position];
    }
}
