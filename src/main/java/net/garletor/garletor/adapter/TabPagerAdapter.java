package net.garletor.garletor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h;
import androidx.fragment.app.l;

import java.util.List;

/**
 * One fragment per page. a(i) and getCount read the same list, so i must be below its size.
 */
public class TabPagerAdapter extends l {

    private h fragmentManager;
    private List<Fragment> fragments;

    public TabPagerAdapter(h fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
