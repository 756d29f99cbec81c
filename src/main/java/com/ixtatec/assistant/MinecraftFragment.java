package com.ixtatec.assistant;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.google.gson.Gson;
import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.LoadingFragment;
import com.ixtatec.assistant.sdk.account.AccountManager2;
import com.ixtatec.assistant.sdk.bean.BoxList;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.sdk.bean.DownloadInfo;
import com.ixtatec.assistant.sdk.biz.SignInActivity;
import com.ixtatec.assistant.sdk.syncdata.SyncDataView;
import com.ixtatec.assistant.widgets.MeasureGridView;
import com.ixtatec.assistant.widgets.ToastUtil;
import com.ixtatec.assistant.widgets.ToggleButton;
import com.melvabex.sandbox.plugin.PluginHelper;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.SandboxPackageService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class MinecraftFragment extends LoadingFragment implements View.OnClickListener {
    private TextView signInView;
    private TextView versionView;
    TextView  gameNameView;
    private ImageView gameIconView;
    /**
     * 下载按钮
     */
    private TextView downloadButton;
    /**
     * 开始游戏按钮
     */
    private TextView startButton;
    /**
     * 开启悬浮窗开关
     */
    private ToggleButton toggleButton;
    /**
     * 提示信息标题
     */
    private TextView tipTitleView;
    /**
     * 提示信息
     */
    private TextView tipTextView;
    /**
     * 展开按钮
     */
    private ImageView expandIconView;
    /**
     * 游戏推荐区
     */
    private MeasureGridView boxGridView;
    //is the view of this fragment created?
    private boolean viewCreated;

    private List<BoxList.BoxInfo> boxList = new ArrayList<>();
    private BoxAdapter boxAdapter = new BoxAdapter();
    private String supportVersionName;
    private int version0;
    private boolean versionMatched;
    private boolean versionHigher;
    private TextView boxListTitleView;
    private FrameLayout adContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewCreated = true;
        View contentView = inflater.inflate(R.layout.b8, null);
        signInView = (TextView) contentView.findViewById(R.id.fu);
        versionView = (TextView) contentView.findViewById(R.id.gi);
        gameNameView = (TextView) contentView.findViewById(R.id.gh);
        gameIconView = (ImageView) contentView.findViewById(R.id.gg);
        downloadButton = (TextView) contentView.findViewById(R.id.gj);
        startButton = (TextView) contentView.findViewById(R.id.gk);
        toggleButton = (ToggleButton) contentView.findViewById(R.id.gn);
        tipTitleView = (TextView) contentView.findViewById(R.id.gm);
        tipTextView = (TextView) contentView.findViewById(R.id.go);
        expandIconView = (ImageView) contentView.findViewById(R.id.gp);
        boxGridView = (MeasureGridView) contentView.findViewById(R.id.gt);
        adContainer = (FrameLayout) contentView.findViewById(R.id.fk);
        boxListTitleView = (TextView) contentView.findViewById(R.id.gs);
        contentView.findViewById(R.id.gq).setOnClickListener(this);
        boxGridView.setAdapter(boxAdapter);
        downloadButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        expandIconView.setOnClickListener(this);
        toggleButton.setOnToggleChanged(new ToggleButton.ToggleChangeListener() {
            @Override
            public void onToggleChanged(boolean state) {
                if (state && !AppInviteContent.Builder.isPackageInstalled("com.mojang.minecraftpe")) {
                    ToastUtil.show(R.string.d1);
                    toggleButton.setToggle(false);
                } else if (!versionMatched) {
                    if (versionHigher || TextUtils.isEmpty(supportVersionName)) {
                        ToastUtil.show(R.string.cx);
                    } else {
                        ToastUtil.show(getString(R.string.cw, supportVersionName));
                    }
                    toggleButton.setToggle(false);
                } else {
                    Analytics.logEvent("action_new_people_float_window", null);
                    AppInviteContent.Builder.setSystemFloatWindow(state);
                    //用户第一次点击开启悬浮窗开关，弹出新手引导
                    if (!AppInviteContent.Builder.isGuideWindowShown()) {
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setView(LayoutInflater.from(getActivity())
                                        .inflate(R.layout.b4, null)).create();
                        dialog.show();
                        AppInviteContent.Builder.setGuideWindowShown();
                        Analytics.logEvent("action_new_people_guide_dialog", null);
                    }
                }
            }
        });

        signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("fromPage", getClass().getSimpleName());
                Analytics.logEvent("action_click_signin", map);
                if (AccountManager2.getInstance().isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SignInActivity.class);
                    startActivity(intent);
                } else {
                    //首先提示用户登录
                    ToastUtil.show(R.string.bn);
                    AccountLoginHelper.pickAccountAndLogin(getActivity(), new LoginCallback() {
                        @Override
                        public void onLoginStart() {
                            showProgressDialog();
                        }

                        @Override
                        public void onLoginFailed(String errorMsg) {
                            dismissProgressDialog();
                            ToastUtil.show(errorMsg);
                        }

                        @Override
                        public void onLoginSuccess(String accountName, int coins, String token) {
                            AccountManager2.getInstance().saveLogin(accountName, coins, token);
                            dismissProgressDialog();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), SignInActivity.class);
                            startActivity(intent);
                        }
                    });
                }
                Analytics.logEvent("action_main_page_click_sign", null);
            }
        });

        return contentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FusionAds.showBannerAd(getActivity(), adContainer, 6);
        String floatWindowTitle = AppInviteContent.Builder.getFloatWindowTitle();
        String floatWindowDesc = AppInviteContent.Builder.getFloatWindowDesc();
        if (!TextUtils.isEmpty(floatWindowTitle)) {
            tipTitleView.setText(floatWindowTitle);
        }
        if (!TextUtils.isEmpty(floatWindowDesc)) {
            tipTextView.setText(floatWindowDesc);
        }
        updateTipExpand();
        getActivity().getSupportLoaderManager().restartLoader(gameInfoCallbacks.hashCode(), null,
                gameInfoCallbacks);
        if (ConfigStore.configData != null) {
            applyConfig(ConfigStore.configData);
        } else {
            getActivity().getSupportLoaderManager().restartLoader(configCallbacks.hashCode(),
                    null, configCallbacks);
        }
        getActivity().getSupportLoaderManager().restartLoader(boxListCallbacks.hashCode(), null,
                boxListCallbacks);
        final MinecraftFragment fragment = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = getActivity().getAssets().open("plugin-minecraft.apk");
                    String path = AppInviteContent.Builder.saveStreamToCache(getActivity().getApplicationContext(), "plugin-minecraft.apk", is);
                    PackageInfo packageArchiveInfo = getActivity().getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
                    if (packageArchiveInfo != null) {
                        BoxApplication.installedVersionCode = packageArchiveInfo.versionCode;
                        Bundle metaData = packageArchiveInfo.applicationInfo.metaData;
                        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/Android/data/"
                                + getActivity().getPackageName()
                                + "/plugin/com.gameassist.plugin.mc.apk";
                        File file = new File(filePath);
                        if (file.exists()) {
                            PackageInfo info = getActivity().getPackageManager().getPackageArchiveInfo(filePath,
                                            PackageManager.GET_META_DATA);
                            if (info != null && info.versionCode > packageArchiveInfo.versionCode) {
                                metaData = info.applicationInfo.metaData;
                            }
                        }
                        fragment.supportVersionName = metaData.getString("SupportVersionName");
                        Object version0 = metaData.get("Version0");
                        if (version0 != null) {
                            if (version0 instanceof String) {
                                fragment.versionMatched = TextUtils.equals("*", (String) version0);
                            }
                            if (version0 instanceof Integer) {
                                if (!fragment.versionMatched) {
                                    fragment.version0 = (int) version0;
                                    int packageVersionCode = AppInviteContent.Builder.getPackageVersionCode("com.mojang.minecraftpe");
                                    if (fragment.version0 == packageVersionCode) {
                                        fragment.versionMatched = true;
                                    } else {
                                        if (fragment.version0 > packageVersionCode) {
                                            fragment.versionHigher = true;
                                        } else {
                                            fragment.versionHigher = false;
                                        }

                                    }

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        if(!AppInviteContent.Builder.isShowDataTransfer()&&AppInviteContent.Builder.isInstalledInSandbox("com.mojang.minecraftpe")){
            HostPackageManager packageManager = new HostPackageManager(getActivity());
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo("com.mojang.minecraftpe", 0);
                List<Bundle> bundles = AppInviteContent.Builder.collectProviderBundles(getActivity(), "com.mojang.minecraftpe", packageInfo.versionCode);
                if(!bundles.isEmpty()){
                    AppInviteContent.Builder.setShowDataTransfer();
                    final SyncDataView syncDataView = new SyncDataView(getActivity(), bundles);
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(syncDataView).create();
                    dialog.show();
                    HashMap<String,String> map = new HashMap<>();
                    map.put("page", "mainStart");
                    Analytics.logEvent("action_syncsameappdata_show_dialog", map);
                    syncDataView.setActionCallback(new SyncDataView.ActionCallback() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(Bundle authInfo) {
                            dialog.dismiss();
                            showProgressDialog();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AppInviteContent.Builder.fetchDataFromProvider(getContext(), authInfo.getString("auth"));
                                    dismissProgressDialog();
                                }
                            }).start();
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void applyConfig(ConfigBean.ConfigData configData) {
        ConfigBean.Tips tips = configData.getTips();
        if (tips != null) {
            ConfigBean.OptionInfo optionInfo = tips.getOptionInfo();
            if (optionInfo != null) {
                if (!TextUtils.isEmpty(optionInfo.getTitle())) {
                    tipTitleView.setText(optionInfo.getTitle());
                    AppInviteContent.Builder.setFloatWindowTitle(optionInfo.getTitle());
                }
                if (!TextUtils.isEmpty(optionInfo.getDesc())) {
                    tipTextView.setText(optionInfo.getDesc());
                    AppInviteContent.Builder.setFloatWindowDesc(optionInfo.getDesc());
                    updateTipExpand();
                }
            }
        }
        ConfigBean.BackupRule suitRule = configData.getSuitRule();
        if (suitRule != null) {
            //备份规则配置
            AppInviteContent.Builder.setBackupRule(new Gson().toJson(suitRule));
        }
        ConfigBean.Config config = configData.getConfig();
        if (config != null) {
            if (!TextUtils.isEmpty(config.getAboutUsUrl())) {
                AppInviteContent.Builder.setAboutUsUrl(config.getAboutUsUrl());
            }
            ConfigBean.Share share = config.getShare();
            if (share != null && !TextUtils.isEmpty(share.getBannerUrl())) {
                AppInviteContent.Builder.setShareBannerUrl(share.getBannerUrl());
            }
            //等级说明
            if (!TextUtils.isEmpty(config.getLevelInstructionUrl())) {
                AppInviteContent.Builder.setLevelInstructionUrl(config.getLevelInstructionUrl());
            }
            //免责声明
            if (!TextUtils.isEmpty(config.getDisclaimerUrl())) {
                AppInviteContent.Builder.setDisclaimer(config.getDisclaimerUrl());
            }
            //facebook 主页地址和 id
            if (!TextUtils.isEmpty(config.getFbPageUrl())&&!TextUtils.isEmpty(config.getFbPageId())) {
                AppInviteContent.Builder.setFaceBookPage(config.getFbPageUrl());
                AppInviteContent.Builder.setFbPageId(config.getFbPageId());
            }
        }

    }

    private boolean installMinecraft(String packageName) {
        int userId = BoxApplication.getInstance().getUserId();
        SandboxPackageService pm = AltActivityManagerService.getInstance(getActivity()).getPackageManager();
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo minecraftPackageInfo = null;
        try {
            minecraftPackageInfo = packageManager.getPackageInfo("com.mojang.minecraftpe", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (minecraftPackageInfo == null) {
            ToastUtil.show(getString(R.string.d1));
            return false;
        }
        try {
            pm.installPackageWithOptions(userId, packageName, minecraftPackageInfo.applicationInfo.sourceDir, "com.android.vending", 1, true, true, true);
            HashMap<String, String> map = new HashMap<>();
            map.put("code", "0");
            Analytics.logEvent("action_click_install_package", map);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, String> map = new HashMap<>();
            map.put("code", "90000");
            Analytics.logEvent("action_click_install_package", map);
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showGameVersion();
        toggleButton.setToggle(AppInviteContent.Builder.isPackageInstalled("com.mojang.minecraftpe") && AppInviteContent.Builder.isSystemFloatWindow());
        downloadButton.setVisibility(AppInviteContent.Builder.isPackageInstalled("com.mojang.minecraftpe") ? View.GONE : View.VISIBLE);
        startButton.setVisibility((AppInviteContent.Builder.isInstalledInSandbox("com.mojang.minecraftpe") || AppInviteContent.Builder.isPackageInstalled("com.mojang.minecraftpe")) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        getActivity().getSupportLoaderManager().destroyLoader(gameInfoCallbacks.hashCode());
        getActivity().getSupportLoaderManager().destroyLoader(configCallbacks.hashCode());
        getActivity().getSupportLoaderManager().destroyLoader(boxListCallbacks.hashCode());
        super.onDestroy();
    }

    /** The installed game's version under its name; the pager's first hint comes before the view exists. */
    private void showGameVersion() {
        HostPackageManager packageManager = new HostPackageManager(getActivity());
        try {
            PackageInfo mcPackageInfo = packageManager.getPackageInfo("com.mojang.minecraftpe", 0);
            versionView.setText(mcPackageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Analytics.logEvent("page_show_MainStartFragment", null);
        if (isVisibleToUser && isAdded() && viewCreated) {
            showGameVersion();
            toggleButton.setToggle(AppInviteContent.Builder.isPackageInstalled("com.mojang.minecraftpe") && AppInviteContent.Builder.isSystemFloatWindow());
            downloadButton.setVisibility(AppInviteContent.Builder.isPackageInstalled("com.mojang.minecraftpe") ? View.GONE : View.VISIBLE);
            startButton.setVisibility((AppInviteContent.Builder.isInstalledInSandbox("com.mojang.minecraftpe") || AppInviteContent.Builder.isPackageInstalled("com.mojang.minecraftpe")) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 游戏图标,游戏名称
     */
    private final LoaderManager.LoaderCallbacks<DownloadInfo> gameInfoCallbacks = new LoaderManager.LoaderCallbacks<DownloadInfo>() {
        @Override
        public Loader<DownloadInfo> onCreateLoader(int id, Bundle args) {
            return new DownloadInfoLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<DownloadInfo> loader, DownloadInfo data) {
            if (data != null) {
                List<DownloadInfo.DataBean.GameListBean> gameList = data.getData().getGame_list();
                if (gameList != null && gameList.size() > 0) {
                    DownloadInfo.DataBean.GameListBean listBean = gameList.get(0);
                    if (listBean != null) {
                        if (!TextUtils.isEmpty(listBean.getIcon())) {
                            AppInviteContent.Builder.loadImage(getActivity(), listBean.getIcon(), gameIconView);
                        }
                        if (!TextUtils.isEmpty(listBean.getName())) {
                            gameNameView.setText(listBean.getName());
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<DownloadInfo> loader) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gk:
                Analytics.logEvent("action_click_game_start", null);
                if (!versionMatched) {
                    AppInviteContent.Builder.setSystemFloatWindow(false);
                    toggleButton.setToggle(false);
                }
                if (!AppInviteContent.Builder.isInstalledInSandbox("com.mojang.minecraftpe")) {
                    installMinecraft("com.mojang.minecraftpe");
                }
                //开始游戏点击事件,如果有旧版插件，就将其卸载，并重新安装assets目录下对应版本的插件
                //如果有外部的新版插件，就安装外部新版插件
                //启动游戏
                final boolean matched = versionMatched;
                final HashMap<String, String> map = new HashMap<>();
                int userId = BoxApplication.getInstance().getUserId();
                HostPackageManager hostPackageManager = new HostPackageManager(getActivity());
                Set<String> installedPlugins = PluginHelper.getInstalledPlugins(hostPackageManager, userId, "com.mojang.minecraftpe");
                AltActivityManagerService.getInstance(getActivity()).forceStopPackage(userId, "com.mojang.minecraftpe");
                if (installedPlugins.contains("com.gameassist.plugin.mc")) {
                    PluginHelper.uninstall(getActivity(), userId, "com.gameassist.plugin.mc");
                }
                if (matched) {
                    try {
                        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/Android/data/"
                                + getActivity().getPackageName()
                                + "/plugin/com.gameassist.plugin.mc.apk";
                        File file = new File(filePath);
                        if (file.exists()) {
                            PackageInfo packageArchiveInfo = hostPackageManager.getPackageArchiveInfo(filePath, 0);
                            if (packageArchiveInfo != null && packageArchiveInfo.versionCode > BoxApplication.installedVersionCode) {
                                PluginHelper.installPlugin(getActivity(), userId, "com.mojang.minecraftpe", file);
                            } else {
                                //外置插件版本不高于内置，使用资产目录下的
                                PluginHelper.installPlugin(getActivity(), userId, "com.mojang.minecraftpe", getActivity().getAssets().open("plugin-minecraft.apk"));
                            }
                        } else {
                            //外置插件下不存在，直接使用资产目录下的
                            PluginHelper.installPlugin(getActivity(), userId, "com.mojang.minecraftpe", getActivity().getAssets().open("plugin-minecraft.apk"));
                        }
                    } catch (IOException e) {
                        ToastUtil.show(getString(R.string.cz));
                        map.put("code", "90000");
                        Analytics.logEvent("action_click_install_plugin", map);
                    }
                    //外置插件目录：手动放入的插件包
                    File packageFile = new File(Environment.getExternalStorageDirectory(), "nxteam/plugin-minecraft.apk");
                    if (packageFile.exists()) {
                        try {
                            AltActivityManagerService.getInstance(getActivity()).forceStopPackage(userId, "com.mojang.minecraftpe");
                            PluginHelper.installPlugin(getActivity(), userId, "com.mojang.minecraftpe", packageFile);
                        } catch (Exception e) {
                            ToastUtil.show(getString(R.string.cz));
                            map.put("code", "90000");
                            Analytics.logEvent("action_click_install_plugin", map);
                        }
                    }
                    map.put("code", "0");
                    Analytics.logEvent("action_click_install_plugin", map);
                } else {
                    map.put("code", "90000");
                    Analytics.logEvent("action_click_install_plugin", map);
                }
                Analytics.logEvent("action_open_game", null);
                LauncherActivity.launchPackage(getActivity(), BoxApplication.getInstance().getUserId(), "com.mojang.minecraftpe");
                break;
            case R.id.gj:
                Analytics.logEvent("ACTION_GAME_APP_DOWNLOAD", null);
                AppInviteContent.Builder.openMarket(getActivity(), "com.mojang.minecraftpe", "com.android.vending");
                break;
            case R.id.gp:
                int lines = tipTextView.getMaxLines();
                boolean expand = lines == 4;
                tipTextView.setMaxLines(expand
                        ? Integer.MAX_VALUE : 4);
                expandIconView.setImageResource(expand ? R.drawable.gv
                        : R.drawable.gw);
                break;
            case R.id.gq:
                Intent intent = new Intent("changeTabResource");
                getActivity().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 更新展开全文的显示状态 (once the tip has its layout, as the line count needs it)
     */
    private void updateTipExpand() {
        tipTextView.post(new Runnable() {
            @Override
            public void run() {
                if (tipTextView.getLineCount() > 4) {
                    expandIconView.setVisibility(View.VISIBLE);
                    expandIconView.setImageResource(R.drawable.gw);
                    tipTextView.setMaxLines(4);
                } else {
                    expandIconView.setVisibility(View.GONE);
                }
            }
        });
    }

    private final LoaderManager.LoaderCallbacks<ConfigBean> configCallbacks = new LoaderManager.LoaderCallbacks<ConfigBean>() {
        @Override
        public Loader<ConfigBean> onCreateLoader(int id, Bundle args) {
            return new ConfigLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<ConfigBean> loader, ConfigBean data) {
            if (data != null && data.getData() != null) {
                ConfigBean.ConfigData configData = data.getData();
                if (configData != null) {
                    ConfigStore.configData = configData;
                    applyConfig(configData);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ConfigBean> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<BoxList> boxListCallbacks = new LoaderManager.LoaderCallbacks<BoxList>() {
        @Override
        public Loader<BoxList> onCreateLoader(int id, Bundle args) {
            return new BoxListLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<BoxList> loader, BoxList data) {
            if (data != null && data.getData() != null
                    && data.getData().getBoxList() != null) {
                boxList.clear();
                String boxListTitle = data.getData().getBoxListTitle();
                if (!TextUtils.isEmpty(boxListTitle)) {
                    boxListTitleView.setText(boxListTitle);
                }
                for (BoxList.BoxInfo boxInfo : data.getData().getBoxList()) {
                    if (!AppInviteContent.Builder.isPackageInstalled(boxInfo.getBoxApkName())) {
                        boxList.add(boxInfo);
                    }
                }
                if (!boxList.isEmpty()) {
                    boxListTitleView.setVisibility(View.VISIBLE);
                }
                boxAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<BoxList> loader) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //account login
            case 0:
                if (!isAdded() || !getUserVisibleHint()) {
                    break;
                }
                if (data != null) {
                    String account = data.getStringExtra("authAccount");
                    final MinecraftFragment fragment = this;
                    AccountLoginHelper.fetchLoginInfo(account, new LoginCallback() {
                        @Override
                        public void onLoginStart() {
                            showProgressDialog();
                        }

                        @Override
                        public void onLoginFailed(String errorMsg) {
                            ToastUtil.show(errorMsg);
                            AccountManager2.getInstance().clearLogin();
                            dismissProgressDialog();
                        }

                        @Override
                        public void onLoginSuccess(String accountName, int coins, String token) {
                            AccountManager2.getInstance().saveLogin(accountName, coins, token);
                            dismissProgressDialog(); // 先隐藏掉登陆过程的对话框
                            Intent intent = new Intent();
                            intent.setClass(fragment.getActivity(), SignInActivity.class);
                            startActivity(intent);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    final class BoxAdapter extends BaseAdapter {

        private BoxList.BoxInfo getBoxInfo(int position) {
            return boxList.get(position);
        }

        @Override
        public int getCount() {
            return boxList.size();
        }

        @Override
        public Object getItem(int position) {
            return getBoxInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ae, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.e7);
                holder.title = (TextView) convertView.findViewById(R.id.e8);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final BoxList.BoxInfo info = getBoxInfo(position);
            AppInviteContent.Builder.loadImage(getActivity(), info.getBoxIcon(), holder.icon);
            holder.title.setText(info.getBoxName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInviteContent.Builder.openMarket(v.getContext(), info.getBoxApkName(), null);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("getBoxApkName", info.getBoxApkName());
                    map.put("getBoxName", info.getBoxName());
                    Analytics.logEvent("action_main_app_wall_click_item", map);
                }
            });
            return convertView;
        }
    }

    public final class ViewHolder {
        ImageView icon;
        TextView title;
    }

}
