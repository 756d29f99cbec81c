package com.ixtatec.assistant.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ixtatec.assistant.MinecraftFragment;
import com.ixtatec.assistant.RateDialogHelper;
import com.ixtatec.assistant.ResourceFragment;
import com.ixtatec.assistant.UpgradeChecker;
import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.widgets.PagerSlidingTabStrip;

/**
 * The launcher screen: the start page and the resources tab in a pager. It switches to the
 * resources tab on "changeTabResource", passes activity results on to its fragments, and on start
 * checks for an upgrade and shows the rate guide when due.
 */
public class MainActivity extends AppCompatActivity {
    private ViewPager viewPager;

    private final BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewPager.setCurrentItem(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        final Fragment[] pages = {new MinecraftFragment(), new ResourceFragment()};
        final int[] titles = {R.string.start, R.string.resources};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.main_tabs)).setViewPager(viewPager);
        registerReceiver(tabReceiver, new IntentFilter("changeTabResource"));
        UpgradeChecker.checkUpgrade(this, getPackageName());
        if (RateDialogHelper.isRateGuideDue(this) && !RateDialogHelper.isSelected(this)) {
            RateDialogHelper.showRateDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(tabReceiver);
        super.onDestroy();
    }
}
