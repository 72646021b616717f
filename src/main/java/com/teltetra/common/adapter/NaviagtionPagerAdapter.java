/*
 * Pages a fixed list of prebuilt views in a ViewPager; each page object is the View itself, added
 * on instantiation and removed on destruction, which is why isViewFromObject compares by identity.
 */
package com.teltetra.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class NaviagtionPagerAdapter extends PagerAdapter {

    /**
     * Every element must be a View; the list is kept by reference, so later changes to it alter
     * the pages.
     */
    private List views;

    public NaviagtionPagerAdapter(List views) {
        this.views = views;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View) views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

}
