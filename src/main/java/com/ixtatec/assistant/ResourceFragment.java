/*
 * Shows a tabbed resource page: a ViewPager with a fixed first "Mod" tab backed by a ModFragment,
 * plus up to three more tabs fetched from "/box/material/get_tab". onCreateView seeds the tab
 * list, wires the pager, strip and broadcast receiver, then loadTabs starts ResourceTabLoader.
 * TabLoaderCallbacks appends type 2 tabs and notifies the adapter and strip, and
 * ResourcePagerAdapter turns each tab into a fragment that carries its URL under "requestUrl".
 * Activity results and visibility changes reach the ModFragment so it can reload mods.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sdk.biz.resource.bean.ResourceTab;
import com.ixtatec.assistant.widgets.PagerSlidingTabStrip;
import com.ixtatec.assistant.widgets.progresslayout.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public final class ResourceFragment extends Fragment {

    /**
     * The page-0 fragment; instantiateItem swaps in the instance the FragmentManager restores, so
     * it may not be the one created in onCreateView.
     */
    private ModFragment modFragment;
    private ResourcePagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private MainInformationFragment mainInformationFragment;
    ViewPager viewPager;
    /**
     * Shared by the adapter and the loader callbacks; index 0 is the Mod tab, so a size of 1 means
     * no remote tabs have been added yet.
     */
    private List<ResourceTab.ResourceTabs.Tabs> tabs;
    ProgressRelativeLayout progressLayout;
    private final TabLoaderCallbacks tabLoaderCallbacks = new TabLoaderCallbacks();

    private BroadcastReceiver tabReceiver;
    private boolean receiverRegistered = false;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageScrollStateChanged(int state) {

        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {

        }

        @Override
        public final void onPageSelected(int position) {
            // Pages 0 and 1 log distinct analytics events, and pages 2 and 3 log nothing.
            if (position == 0) {
                Analytics.logEvent("action_click_ModFragment", null);
            } else if (position == 1) {
                Analytics.logEvent("action_click_MainInformationFragment", null);
            }
        }
    };


    final class TabLoaderCallbacks implements LoaderManager.LoaderCallbacks<ResourceTab> {
        @Override
        public Loader<ResourceTab> onCreateLoader(int id, Bundle args) {
            return new ResourceTabLoader(getActivity(), "/box/material/get_tab");
        }

        @Override
        public void onLoadFinished(Loader<ResourceTab> loader, ResourceTab data) {
            // The result is ignored once remote tabs exist, when it is null, or when rc is
            // non-zero, so restarting the loader later cannot add duplicate tabs.
            if (tabs.size() > 1 || data == null || data.getRc() != 0) {
                return;
            }

            List<ResourceTab.ResourceTabs.Tabs> materialTab = data.getData().getMaterialTab();
            // Content is shown for any valid result, even one that carries no material tabs.
            progressLayout.showContent();
            if (materialTab != null && materialTab.size() > 0) {
                for (ResourceTab.ResourceTabs.Tabs tab : materialTab) {
                    // Only type 2 tabs are kept, and the list stops at 4 entries; for example,
                    // five type 2 tabs give the Mod tab plus the first three, matching positions 1
                    // to 3 in getItem.
                    if (tab.getType() == 2 && tabs.size() < 4) {
                        tabs.add(tab);
                    }
                }
                // No type 2 tab was added, so only the Mod tab remains and the indicator colour is
                // switched.
                if (tabs.size() == 1) {
                    tabStrip.setIndicatorColorResource(R.color.j8);
                }
                // Both notifications are needed, because the adapter's page count changes and the
                // strip rebuilds its tabs from that adapter.
                pagerAdapter.notifyDataSetChanged();
                tabStrip.notifyDataSetChanged();
            }
        }
        

        @Override
        public void onLoaderReset(Loader<ResourceTab> loader) {

        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root.
        View rootView = inflater.inflate(R.layout.c5, null);
        progressLayout = (ProgressRelativeLayout) rootView
                .findViewById(R.id.cx);
        // A fresh list starts with the built-in Mod tab at index 0, using the commodity list URL
        // and type 2.
        tabs = new ArrayList<>();
        tabs.add(new ResourceTab.ResourceTabs.Tabs("/box/commodity/get_list", "Mod", 2));

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.iu);
        tabStrip.setHorizontalFadingEdgeEnabled(false);
        // Sets 15dp converted to pixels; the later setTextSize(16) call overrides this value.
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics()));
        tabStrip.setTextColor(getResources().getColor(R.color.je));
        viewPager = (ViewPager) rootView.findViewById(R.id.iv);
        tabStrip.setTextSize(16);
        // Keeps up to three pages on each side alive, so with at most four tabs every page stays
        // alive once it has been created.
        viewPager.setOffscreenPageLimit(3);

        modFragment = ModFragment.newInstance();
        // The callback ties the ModFragment back to this fragment, and instantiateItem sets it
        // again on a restored instance.
        modFragment.setCallback(new ModFragment.ModRefreshCallback(this));
        pagerAdapter = new ResourcePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);

        IntentFilter filter = new IntentFilter("SetTabToFirst");
        filter.addAction("SetTabToModFragment");
        tabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("SetTabToFirst")) {
                    viewPager.setCurrentItem(0);
                } else if ("SetTabToModFragment".equals(intent.getAction())) {
                    viewPager.setCurrentItem(0);
                }
            }
        };
        // Registered on the Activity, so onDestroy unregisters it there, with receiverRegistered
        // recording that registration happened.
        getActivity().registerReceiver(tabReceiver, filter);
        receiverRegistered = true;

        loadTabs();
        return rootView;
    }

    /**
     * Requests tabs only while no remote tabs have been added; restartLoader with the callbacks'
     * hash code as id discards any earlier load under that id.
     */
    final void loadTabs() {
        if (tabs.size() <= 1) {
            getLoaderManager().restartLoader(tabLoaderCallbacks.hashCode(), null, tabLoaderCallbacks);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (tabReceiver != null && receiverRegistered) {
            getActivity().unregisterReceiver(tabReceiver);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped. Only request code 0 is forwarded, and only while this
        // fragment is added and visible.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode){
            case 0:
                if (isAdded() && getUserVisibleHint() && null != modFragment) {
                    modFragment.onActivityResult(requestCode, resultCode,data);
                }
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.startPageTimer("ResourceFragment", "");
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    final class ResourcePagerAdapter extends FragmentPagerAdapter {

        public ResourcePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Position 0 is always the shared modFragment with the first tab's URL. Positions 1 to
            // 3 hold the type 2 tabs, the only ones the loader keeps.
            Fragment frag = null;
            Bundle argu = null;
            switch (position) {
                case 0:
                    argu = new Bundle();
                    argu.putString("requestUrl", tabs.get(position).getClickUrl());
                    modFragment.setArguments(argu);
                    frag = modFragment;
                    break;
                case 1:
                case 2:
                case 3:
                    ResourceTab.ResourceTabs.Tabs tab = tabs.get(position);
                    // Types other than 2 leave frag null; onLoadFinished adds only type 2 tabs.
                    switch (tab.getType()) {
                        case 2:
                            // Each news tab gets its own MainInformationFragment with its tab's URL.
                            mainInformationFragment = new MainInformationFragment();
                            argu = new Bundle();
                            argu.putString("requestUrl", tab.getClickUrl());
                            mainInformationFragment.setArguments(argu);
                            frag = mainInformationFragment;
                            break;
                    }
                    break;
            }
            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment that already exists in the FragmentManager
            // and calls getItem only when none exists, so the restored ModFragment has to be
            // captured here and its callback set again.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof ModFragment) {
                modFragment = (ModFragment) item;
                modFragment.setCallback(new ModFragment.ModRefreshCallback(ResourceFragment.this));
            }
            return item;
        }

        @Override
        public final int getCount() {
            // Follows the tab list, so the count is 1 until the loader adds tabs and is at most 4.
            return tabs.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Mods are reloaded only when the page becomes visible, a pending refresh flag is consumed
        // and mods were loaded before.
        if (isVisibleToUser && AppInviteContent.Builder.consumeRefreshFlag() &&
                ModFragment.hasLoadedMods) {
            Analytics.logEvent("page_show_result_ResourceFragment", null);
            if (modFragment != null) {
                modFragment.loadMods(false);
            }
        }
    }
}
