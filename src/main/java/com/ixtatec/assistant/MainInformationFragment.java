/*
 * Shows a paged, pull-to-refresh list of articles that holds at most one native ad, and reloads it
 * through a single support Loader whose id is the callbacks object's hash code. Pulling down sets
 * refreshFromTop and asks for page 0. Load-more sends page and lastId, which onLoadFinished
 * advances after each non-empty result. When a load fails or returns nothing, a full error view
 * with a retry button appears if the list is empty, or a toast otherwise, with different resources
 * for online and offline. The adapter, ad insertion and item clicks all work on the shared
 * contentList.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sdk.LoadingFragment;
import com.ixtatec.assistant.sdk.biz.Information.bean.Content;
import com.ixtatec.assistant.sdk.biz.Information.bean.Content.ContentInfo;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.ixtatec.assistant.widgets.ToastUtil;
import com.ixtatec.assistant.widgets.progresslayout.ProgressRelativeLayout;
import com.ixtatec.assistant.widgets.refreshview.XRefreshView;
import com.ixtatec.assistant.widgets.refreshview.smileyloadingview.SmileyHeaderView;
import com.melvabex.fusionads.AdListener2;
import com.melvabex.fusionads.formats.FusionAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏资讯的Fragment
 */
public final class MainInformationFragment extends LoadingFragment {
    InformationAdapter adapter;
    /**
     * Backing list read directly by the adapter, the ad callback and onItemClick, which indexes it
     * with the clicked position.
     */
    List<ContentInfo> contentList = new ArrayList();
    /**
     * Id of the last listed entry, sent with load-more requests; it is empty when that entry is
     * null.
     */
    private String lastId;
    ProgressRelativeLayout loadingLayout;

    private View.OnClickListener retryClickListener = new RetryClickListener();
    private final LoaderManager.LoaderCallbacks<Content> loaderCallbacks = new ContentLoaderCallbacks();
    private ListView listView;
    private XRefreshView refreshView;
    /**
     * When true, loadData shows the full loading view. The first successful load clears it, and
     * the retry button sets it again.
     */
    private boolean showLoading = true;
    /**
     * Next page for load-more. A top refresh resets it to 0 and the increment in onLoadFinished
     * then makes it 1.
     */
    private int page = 0;
    /**
     * Chooses between refresh and load-more in onCreateLoader and onLoadFinished. A successful
     * load clears it; a failed load leaves it as it was.
     */
    boolean refreshFromTop = false;
    private View rootView;

    class RetryClickListener implements View.OnClickListener {
        RetryClickListener() {
        }

        @Override
        public final void onClick(View view) {
            MainInformationFragment.this.showLoading = true;
            MainInformationFragment.this.loadData();
        }
    }

    class ContentLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        ContentLoaderCallbacks() {
        }

        /**
         * getArguments resolves to the fragment's arguments. Without a requestUrl argument the
         * loader gets a null path and keeps its default endpoint.
         */
        @Override
        public final Loader<Content> onCreateLoader(int i, Bundle bundle) {
            // A top refresh always asks for page 0 with no lastId, whatever the counter is.
            return new ContentListLoader(MainInformationFragment.this.getActivity(), getArguments() != null ? getArguments().getString("requestUrl") : null, MainInformationFragment.this.refreshFromTop ? 0 : MainInformationFragment.this.page, MainInformationFragment.this.refreshFromTop ? null : MainInformationFragment.this.lastId);
        }

        /**
         * The result starts at -1 and only a non-empty page sets it to 0, so every finished load
         * logs action_load_data with its outcome.
         */
        @Override
        public final void onLoadFinished(Loader loader, Object obj) {
            Content content = (Content) obj;
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("result", "-1");
            hashMap.put("page", "MainInformationFragment");
            // A reply with no items is handled like a failure, so a load-more past the last page
            // also ends here and shows a toast.
            if (content == null || content.getData() == null || content.getData().getContentInfos() == null || content.getData().getContentInfos().size() <= 0) {
                ConnectivityManager connectivityManager = (ConnectivityManager) MainInformationFragment.this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo;
                // 1 when an active network is connected or connecting, 0 when there is no
                // connectivity service or no such network.
                int i = (connectivityManager == null || (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) == null || !activeNetworkInfo.isConnectedOrConnecting()) ? 0 : 1;
                if (i == 0) {
                    // With nothing listed yet, the error view with retry replaces the list;
                    // otherwise the existing items stay and only a toast appears. The online
                    // branch below differs only in its drawable and toast text.
                    if (MainInformationFragment.this.contentList.size() == 0) {
                        MainInformationFragment.this.loadingLayout.showError(R.drawable.hs, MainInformationFragment.this.getResources().getString(R.string.ed), MainInformationFragment.this.getResources().getString(R.string.ee), MainInformationFragment.this.getResources().getString(R.string.ed), MainInformationFragment.this.retryClickListener);
                    } else {
                        ToastUtil.show(R.string.c0);
                    }
                } else if (MainInformationFragment.this.contentList.size() == 0) {
                    MainInformationFragment.this.loadingLayout.showError(R.drawable.hr, MainInformationFragment.this.getResources().getString(R.string.ed), MainInformationFragment.this.getResources().getString(R.string.ee), MainInformationFragment.this.getResources().getString(R.string.ed), MainInformationFragment.this.retryClickListener);
                } else {
                    ToastUtil.show(R.string.c1);
                }
            } else {
                hashMap.put("result", "0");
                MainInformationFragment.this.loadingLayout.showContent();
                // The list is cleared only after a refresh succeeds, so a failed refresh keeps the
                // old items. Page is reset to 0 so that the increment below makes it 1.
                if (MainInformationFragment.this.refreshFromTop) {
                    MainInformationFragment.this.contentList.clear();
                    MainInformationFragment.this.adapter.appendItems(content.getData().getContentInfos());
                    Analytics.logEvent("action_show_information_list", null);
                    MainInformationFragment.this.page = 0;
                } else {
                    MainInformationFragment.this.adapter.appendItems(content.getData().getContentInfos());
                }
                // Clearing on refresh also removes any ad, so a new ad is requested; during
                // load-more, an ad already in the list stops a second request.
                if (MainInformationFragment.this.hasNoNativeAd()) {
                    Map<String, String> hashMap2 = new HashMap<>();
                    hashMap2.put("pid", "19");
                    Analytics.logEvent("action_load_ad", hashMap2);
                    FusionAds.loadAd(MainInformationFragment.this.getActivity(), 19, new AdListener2() {
                        @Override
                        public final void onAdLoaded(List<FusionAd> nativeAdList) {
                            // 列表中还没有广告时，把第一条广告插到第三个位置
                            if (nativeAdList != null && nativeAdList.size() > 0 && MainInformationFragment.this.contentList != null && MainInformationFragment.this.contentList.size() > 2 && MainInformationFragment.this.hasNoNativeAd()) {
                                // The conditions are checked again because the list may have
                                // changed while the ad loaded. A size over 2 keeps index 2 valid;
                                // with 10 articles, the ad becomes the third row and the rest
                                // shift down by one.
                                MainInformationFragment.this.contentList.add(2, new ContentInfo(nativeAdList.get(0)));
                                MainInformationFragment.this.adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public final void onLoadCancelled() {
                        }
                    });
                }
                MainInformationFragment.this.showLoading = false;
                MainInformationFragment.this.refreshFromTop = false;
                MainInformationFragment.this.page = MainInformationFragment.this.page + 1;
                // adapter.getCount() equals contentList.size(), and the list cannot be empty here
                // because items were just appended, so the index is at least 0.
                ContentInfo contentInfo = MainInformationFragment.this.contentList.get(MainInformationFragment.this.adapter.getCount() - 1);
                String contentId;
                if (contentInfo == null) {
                    contentId = "";
                } else {
                    contentId = contentInfo.getContentId();
                }
                MainInformationFragment.this.lastId = contentId;
            }
            // Both indicators are stopped on every outcome so that neither gesture keeps showing
            // progress.
            MainInformationFragment.this.refreshView.stopRefresh();
            MainInformationFragment.this.refreshView.stopLoadMore(false);
            Analytics.logEvent("action_load_data", hashMap);
        }

        @Override
        public final void onLoaderReset(Loader loader) {
        }
    }

    class ContentItemClickListener implements AdapterView.OnItemClickListener {
        ContentItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            // Rows without both a title and a detail URL are ignored: nothing opens and no click
            // event is logged.
            ContentInfo contentInfo = MainInformationFragment.this.contentList.get(i);
            if (contentInfo != null) {
                String contentTitle = contentInfo.getContentTitle();
                String contentDetailUrl = contentInfo.getContentDetailUrl();
                if (!TextUtils.isEmpty(contentTitle) && !TextUtils.isEmpty(contentDetailUrl)) {
                    Intent intent = new Intent(MainInformationFragment.this.getActivity(), WebViewActivity.class);
                    intent.putExtra("title", contentTitle);
                    intent.putExtra("requestUrl", contentDetailUrl);
                    MainInformationFragment.this.startActivity(intent);
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("position", String.valueOf(i));
                    hashMap.put("title", contentTitle);
                    Analytics.logEvent("action_information_list_item_click", hashMap);
                }
            }
        }
    }

    class RefreshListener extends XRefreshView.SimpleRefreshListener {
        RefreshListener() {
            super();
        }

        @Override
        public final void onRefresh() {
            // onCreateLoader reads this flag, so it must be set before loadData restarts the
            // loader.
            MainInformationFragment.this.refreshFromTop = true;
            MainInformationFragment.this.loadData();
        }

        @Override
        public final void onLoadMore() {
            MainInformationFragment.this.refreshFromTop = false;
            MainInformationFragment.this.loadData();
        }
    }

    /**
     * Reads the fragment's contentList directly, so every change to that list must be followed by
     * notifyDataSetChanged, as appendItems and the ad callback do.
     */
    final class InformationAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater = null;

        public final class ViewHolder {
            FrameLayout adContainer;
            RelativeLayout contentContainer;
            ImageView icon;
            TextView title;
            TextView updateTime;
            TextView viewCount;
        }

        public InformationAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Assumes a non-null list, since addAll throws on null; onLoadFinished checks for null
         * before calling.
         */
        public final void appendItems(List<ContentInfo> contentInfos) {
            MainInformationFragment.this.contentList.addAll(contentInfos);
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return MainInformationFragment.this.contentList == null ? 0 : MainInformationFragment.this.contentList.size();
        }

        @Override
        public final Object getItem(int position) {
            return MainInformationFragment.this.contentList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row holds both an ad container and an article container, and each position
         * sets one visible and the other gone. A row reused between an ad and an article therefore
         * never keeps the wrong container showing.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            ContentInfo contentInfo = MainInformationFragment.this.contentList.get(position);
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.b5, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.fg);
                viewHolder.title = (TextView) convertView.findViewById(R.id.fh);
                viewHolder.viewCount = (TextView) convertView.findViewById(R.id.fi);
                viewHolder.updateTime = (TextView) convertView.findViewById(R.id.fj);
                viewHolder.adContainer = (FrameLayout) convertView.findViewById(R.id.fk);
                viewHolder.contentContainer = (RelativeLayout) convertView.findViewById(R.id.ff);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            FusionAd nativeAd = contentInfo.getNativeAd();
            if (nativeAd != null) {
                FusionAds.renderNativeAd(MainInformationFragment.this.getActivity(), viewHolder.adContainer, nativeAd);
                viewHolder.contentContainer.setVisibility(View.GONE);
                viewHolder.adContainer.setVisibility(View.VISIBLE);
            } else {
                // Glide shows the same drawable while the icon loads and when it fails.
                Glide.with(parent.getContext()).load(contentInfo.getContentIcon()).placeholder(R.drawable.gs).error(R.drawable.gs).into(viewHolder.icon);
                viewHolder.title.setText(contentInfo.getContentTitle());
                viewHolder.updateTime.setText(contentInfo.getUpdateTime());
                viewHolder.viewCount.setText(contentInfo.getViewCount());
                viewHolder.contentContainer.setVisibility(View.VISIBLE);
                viewHolder.adContainer.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * restartLoader drops any running load and creates a new ContentListLoader, whose constructor
     * calls forceLoad. The id is the callbacks' hash code, which lets onDestroy destroy the same
     * loader.
     */
    final void loadData() {
        if (this.showLoading) {
            this.loadingLayout.showLoading();
        }
        getActivity().getSupportLoaderManager().restartLoader(this.loaderCallbacks.hashCode(), null, this.loaderCallbacks);
    }

    /**
     * Scans the whole list and returns true for an empty list.
     */
    final boolean hasNoNativeAd() {
        for (ContentInfo contentInfo : this.contentList) {
            if (contentInfo.getNativeAd() != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter and listeners are set up before the first loadData so that results have a
        // list to fill. A load starts each time the view is created.
        this.rootView = inflater.inflate(R.layout.b6, null);
        this.loadingLayout = (ProgressRelativeLayout) this.rootView.findViewById(R.id.cx);
        this.refreshView = (XRefreshView) this.rootView.findViewById(R.id.fl);
        this.listView = (ListView) this.rootView.findViewById(R.id.fm);
        this.adapter = new InformationAdapter(getActivity());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ContentItemClickListener());
        this.refreshView.setPullRefreshEnable(true);
        this.refreshView.setPullLoadEnable(true);
        this.refreshView.setCustomHeaderView(new SmileyHeaderView(getActivity()));
        this.refreshView.setXRefreshViewListener(new RefreshListener());
        loadData();
        return this.rootView;
    }

    @Override
    public final void onDestroy() {
        // Uses the same hash-code id as loadData so that the loader is torn down with the
        // fragment.
        getActivity().getSupportLoaderManager().destroyLoader(this.loaderCallbacks.hashCode());
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        Analytics.endPageTimer("MainInformationFragment", "");
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The page timer starts when the fragment becomes visible and ends in onPause;
            // becoming invisible does not end it here.
            Analytics.startPageTimer("MainInformationFragment", "");
        }
    }
}
