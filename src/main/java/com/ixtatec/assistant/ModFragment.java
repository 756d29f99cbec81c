package com.ixtatec.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sdk.LoadingFragment;
import com.ixtatec.assistant.sdk.account.AccountManager2;
import com.ixtatec.assistant.sdk.biz.resource.bean.BuyResultBean;
import com.ixtatec.assistant.sdk.biz.resource.bean.ModList;
import com.ixtatec.assistant.widgets.ToastUtil;
import com.ixtatec.assistant.widgets.progresslayout.ProgressRelativeLayout;
import com.ixtatec.assistant.widgets.refreshview.XRefreshView;
import com.ixtatec.assistant.widgets.refreshview.smileyloadingview.SmileyHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Mod" tab: the mod list from the server (argument "requestUrl"). A locked mod is bought
 * through the Play billing activity, an unlockable one is unlocked through the server; both need
 * a signed-in account.
 */
public final class ModFragment extends LoadingFragment {
    /** True once a mod list has been loaded. */
    public static boolean hasLoadedMods;

    /** The app's Play licence key, handed to the billing activity. */
    private static final String BILLING_KEY = "";

    private final List<ModList.Mod> mods = new ArrayList<>();
    private final ModAdapter adapter = new ModAdapter();
    private ModRefreshCallback callback;
    private ProgressRelativeLayout progressLayout;
    private XRefreshView refreshView;
    private String unlockId;

    /** Tells the tab host when the user refreshes the mod list, so it retries its tabs. */
    public static class ModRefreshCallback {
        private final ResourceFragment resourceFragment;

        public ModRefreshCallback(ResourceFragment resourceFragment) {
            this.resourceFragment = resourceFragment;
        }

        void onRefresh() {
            resourceFragment.loadTabs();
        }
    }

    public static ModFragment newInstance() {
        return new ModFragment();
    }

    public void setCallback(ModRefreshCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mod, null);
        progressLayout = (ProgressRelativeLayout) rootView.findViewById(R.id.cx);
        refreshView = (XRefreshView) rootView.findViewById(R.id.mod_refresh);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mod_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new SingleSpanLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshView.setPullRefreshEnable(true);
        refreshView.setCustomHeaderView(new SmileyHeaderView(getActivity()));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleRefreshListener() {
            @Override
            public void onRefresh() {
                loadMods(false);
                if (callback != null) {
                    callback.onRefresh();
                }
            }
        });
        loadMods(true);
        return rootView;
    }

    public void loadMods(boolean showLoading) {
        if (showLoading) {
            progressLayout.showLoading();
        }
        getLoaderManager().restartLoader(0, null, modCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<ModList> modCallbacks = new LoaderManager.LoaderCallbacks<ModList>() {
        @Override
        public Loader<ModList> onCreateLoader(int id, Bundle args) {
            String url = getArguments() != null ? getArguments().getString("requestUrl") : null;
            return new ModLoader(getActivity(), TextUtils.isEmpty(url) ? "/box/commodity/get_list" : url);
        }

        @Override
        public void onLoadFinished(Loader<ModList> loader, ModList data) {
            refreshView.stopRefresh();
            if (data == null || data.getRc() != 0 || data.getData() == null || data.getData().getTrialInfo() == null) {
                if (mods.isEmpty()) {
                    progressLayout.showError(R.drawable.hr, getString(R.string.ed), getString(R.string.ee),
                            getString(R.string.ed), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadMods(true);
                                }
                            });
                } else {
                    ToastUtil.show(R.string.c1);
                }
                return;
            }
            hasLoadedMods = true;
            mods.clear();
            mods.addAll(data.getData().getTrialInfo());
            adapter.notifyDataSetChanged();
            progressLayout.showContent();
        }

        @Override
        public void onLoaderReset(Loader<ModList> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<BuyResultBean> unlockCallbacks = new LoaderManager.LoaderCallbacks<BuyResultBean>() {
        @Override
        public Loader<BuyResultBean> onCreateLoader(int id, Bundle args) {
            return new BuyLoader(getActivity(), unlockId);
        }

        @Override
        public void onLoadFinished(Loader<BuyResultBean> loader, BuyResultBean data) {
            dismissProgressDialog();
            if (data != null && data.getRc() == 0) {
                loadMods(false);
            } else {
                ToastUtil.show(data != null && !TextUtils.isEmpty(data.getMsg()) ? data.getMsg() : getString(R.string.c1));
            }
        }

        @Override
        public void onLoaderReset(Loader<BuyResultBean> loader) {
        }
    };

    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginStart() {
            showProgressDialog();
        }

        @Override
        public void onLoginSuccess(String accountName, int coins, String token) {
            AccountManager2.getInstance().saveLogin(accountName, coins, token);
            dismissProgressDialog();
            loadMods(false);
        }

        @Override
        public void onLoginFailed(String message) {
            dismissProgressDialog();
            ToastUtil.show(message);
        }
    };

    void onModClicked(ModList.Mod mod) {
        if (mod.getStatus() == ModList.Mod.UNLOCKED) {
            return;
        }
        if (!AccountManager2.getInstance().isLoggedIn()) {
            ToastUtil.show(R.string.bn);
            AccountLoginHelper.pickAccountAndLogin(getActivity(), loginCallback);
        } else if (mod.getStatus() == ModList.Mod.UNLOCKABLE) {
            unlockId = mod.getCommodityId();
            showProgressDialog();
            getLoaderManager().restartLoader(1, null, unlockCallbacks);
        } else {
            com.android.volley.RequestQueue.startGooglePlay(getActivity(), mod.getCommodityId(), BILLING_KEY, 0,
                    AccountManager2.getInstance().getAccountName(), new ActionCallback() {
                        @Override
                        public void onComplete() {
                            loadMods(false);
                        }

                        @Override
                        public void onResult(int result) {
                            ToastUtil.show(R.string.ej);
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null && data.getStringExtra("authAccount") != null) {
            AccountLoginHelper.fetchLoginInfo(data.getStringExtra("authAccount"), loginCallback);
        }
    }

    static final class ModHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView desc;
        final TextView status;

        ModHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.mod_icon);
            title = (TextView) itemView.findViewById(R.id.mod_title);
            desc = (TextView) itemView.findViewById(R.id.mod_desc);
            status = (TextView) itemView.findViewById(R.id.mod_status);
        }
    }

    final class ModAdapter extends RecyclerAdapter<ModHolder> {
        @Override
        public int getDataCount() {
            return mods.size();
        }

        @Override
        public ModHolder createItemViewHolder(ViewGroup parent) {
            return new ModHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod, parent, false));
        }

        @Override
        public void bindItemViewHolder(ModHolder holder, int position) {
            final ModList.Mod mod = mods.get(position);
            AppInviteContent.Builder.loadImage(holder.itemView.getContext(), mod.getIconUrl(), holder.icon);
            holder.title.setText(mod.getCommodityTitle());
            holder.desc.setText(mod.getCommodityDesc());
            holder.status.setText(mod.getStatus() == ModList.Mod.LOCK ? mod.getPriceText() : mod.getStatusText());
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onModClicked(mod);
                }
            });
        }
    }
}
