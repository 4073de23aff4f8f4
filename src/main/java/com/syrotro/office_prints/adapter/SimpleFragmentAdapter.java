/*
 * Feeds a view pager from two caller-supplied lists, where each position indexes both the fragment
 * list and the title list. The page count comes from the fragment list alone. Only the visible
 * fragment is moved to the resumed state.
 */
package com.syrotro.office_prints.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class SimpleFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Both lists are kept by reference, so later edits by the caller are seen; titles must have at
     * least as many entries as fragmentList, or getPageTitle throws.
     */
    private List<Fragment> fragmentList;
    private List<CharSequence> titles;

    public SimpleFragmentAdapter(@NonNull FragmentManager fm, List<Fragment> fragmentList, List<CharSequence> list) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
        this.titles = list;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the fragment object rather than its position, and the adapter uses it to
        // find an already-added fragment.
        return fragmentList.get(position).hashCode();
    }
}
