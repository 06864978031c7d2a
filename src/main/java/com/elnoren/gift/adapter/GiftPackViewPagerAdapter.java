package com.elnoren.gift.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/** The backpack pages; a new one is made for every load of the backpack. */
public class GiftPackViewPagerAdapter extends GiftViewPagerAdapter {

    public GiftPackViewPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, fragments);
    }
}
