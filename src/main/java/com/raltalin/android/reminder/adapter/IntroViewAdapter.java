/*
 * Supplies a ViewPager with one page per layout in PAGES. A page is inflated and added when the
 * pager asks for it, and removed when the pager drops it.
 */
package com.raltalin.android.reminder.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalin.android.reminder.R;

/**
 * The three intro pages, one layout each.
 */
public class IntroViewAdapter extends PagerAdapter {

    private static final int[] PAGES = {R.layout.intro_page_one, R.layout.intro_page_two, R.layout.intro_page_three};
    private Context context;

    public IntroViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and then added explicitly, so the page is attached
        // exactly once.
        View page = LayoutInflater.from(context).inflate(PAGES[position], container, false);
        container.addView(page);
        // The view itself is returned as the key, which isViewFromObject compares by identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
