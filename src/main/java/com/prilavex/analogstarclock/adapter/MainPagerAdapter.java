/*
 * Supplies five clock pages to a view pager, creating the fragment for each position when the
 * pager asks. getItem and getCount together define which pages exist and in what order.
 */
package com.prilavex.analogstarclock.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prilavex.analogstarclock.fragment.ClockThreeFragment;
import com.prilavex.analogstarclock.fragment.DigitalClockFragment;
import com.prilavex.analogstarclock.fragment.StarClockFragment;
import com.prilavex.analogstarclock.fragment.StarFieldFragment;
import com.prilavex.analogstarclock.fragment.StarFieldFragment2;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context context;


    public MainPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;

    }

    @Override
    public Fragment getItem(int i) {
        // Positions 0 to 4 map to StarFieldFragment, StarFieldFragment2, DigitalClockFragment,
        // ClockThreeFragment and StarClockFragment; any other index falls back to
        // StarFieldFragment.
        return i == 0 ? StarFieldFragment.newInstance() : i == 1 ? StarFieldFragment2.newInstance() : i == 2 ? DigitalClockFragment.newInstance()
                : i == 3 ? ClockThreeFragment.newInstance() : i == 4 ? StarClockFragment.newInstance() : StarFieldFragment.newInstance();
    }

    @Override
    public int getCount() {
        // Must match the number of cases that getItem distinguishes.
        return 5;
    }
}
