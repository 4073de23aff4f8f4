/*
 * Supplies ViewPager pages from a list of BaseFragmentArgs, creating each page's fragment and
 * resolving its title on demand. Only the visible page is resumed. Calling disableRestore before
 * the pager restores state makes saved page state be ignored, so pages are rebuilt from the list.
 */
package com.syrotro;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.syrotro.architecture.tools.BaseFragmentArgs;

import java.util.List;

public class ViewPagerAdapter4BaseFragmentArgs extends FragmentStatePagerAdapter {
    private List<BaseFragmentArgs> mList;
    private Context context;
    private boolean disableRestore = false;

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        // When set, saved fragment state is dropped, so getItem builds every page again.
        if(disableRestore){
            return;
        }
        super.restoreState(state, loader);
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public ViewPagerAdapter4BaseFragmentArgs disableRestore(){
        disableRestore = true;
        return this;
    }

    public ViewPagerAdapter4BaseFragmentArgs(@NonNull FragmentManager fm, @NonNull Context context, List<BaseFragmentArgs> mList) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mList = mList;
        this.context = context;
    }


    @Override
    public int getCount() {
        // Reads the list the caller passed in, without copying it.
        return mList.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mList.get(position).getFragmentInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The name field is used as a string resource id and resolved through the stored context.
        return context.getString(mList.get(position).name);
    }
}
