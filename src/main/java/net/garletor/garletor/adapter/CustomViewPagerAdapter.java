/*
 * Pages a fixed list of ImageItemView instances through a ViewPager, using each view itself as the
 * page key.
 */
package net.garletor.garletor.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.garletor.garletor.custom.ImageItemView;

public class CustomViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private List<ImageItemView> views;

    public CustomViewPagerAdapter(List<ImageItemView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // loadImage runs every time a page is added, so a page that is destroyed and later
        // recreated loads its image again.
        container.addView(views.get(position));
        views.get(position).loadImage();
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
