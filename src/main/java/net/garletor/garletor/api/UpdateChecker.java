/*
 * Shows an in-app update panel inside a view group the caller supplies, then sends the user to an
 * app store or a direct download. The constructor binds the panel's child views, hides the panel
 * and picks a store package from the build's channel meta-data. checkUpdate asks the server
 * through ApiRequests.checkVersion. It uses the force flag, the show flag and a remembered skipped
 * version to decide whether to show the panel, and wires the cancel and update buttons to the
 * returned version. The update button needs storage permission, then opens the first installed
 * channel store on the app's details page, or else falls back to downloadViaPgyer.
 */
package net.garletor.garletor.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.util.CacheHelper;
import com.common.util.ToastHelper;
import com.umeng.socialize.utils.ContextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.callback.BaseObserver;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.CancelCheckVersionModel;
import net.garletor.garletor.model.UpdateModel;

public class UpdateChecker {
    /**
     * Package names of app stores that collectStorePackages can pick by channel; the *_ACTIVITY
     * constants name activities inside some of those packages.
     */
    public static final String XIAOMI_MARKET = "com.xiaomi.market";
    public static final String XIAOMI_DETAIL_ACTIVITY = "com.xiaomi.market.ui.AppDetailActivity";
    public static final String MEIZU_STORE = "com.meizu.mstore";
    public static final String MEIZU_DETAIL_ACTIVITY = "com.meizu.flyme.appcenter.activitys.AppMainActivity";
    public static final String VIVO_STORE = "com.bbk.appstore";
    public static final String VIVO_DETAIL_ACTIVITY = "com.bbk.appstore.ui.AppStoreTabActivity";
    public static final String OPPO_MARKET = "com.oppo.market";
    public static final String FALLBACK_STORE = "a.a.a.aoz";
    public static final String HUAWEI_MARKET = "com.huawei.appmarket";
    public static final String HUAWEI_DETAIL_ACTIVITY = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
    public static final String COOLAPK_MARKET = "com.coolapk.market";
    public static final String COOLAPK_DETAIL_ACTIVITY = "com.coolapk.market.view.app.AppViewV8Activity";
    public static final String TENCENT_MARKET = "com.tencent.android.qqdownloader";
    public static final String TENCENT_LINK_ACTIVITY = "com.tencent.pangu.link.LinkProxyActivity";
    public static final String BAIDU_MARKET = "com.baidu.appsearch";
    public static final String WANDOUJIA_MARKET = "com.wandoujia.phoenix2";
    public static final String GOOGLE_PLAY = "com.android.vending";
    public static String packageName = "net.garletor.garletor";
    /**
     * Stores to try in order on update; the first installed one wins, and an empty list means the
     * direct download is used.
     */
    public List<String> storePackages = new ArrayList<>();
    private Context context;
    private ViewGroup container;
    private TextView tipsText;
    private ProgressBar progressBar;
    private LinearLayout noCheckLayout;
    private CheckBox checkBox;
    private TextView updateButton;
    private TextView cancelButton;

    /**
     * container must hold every view id looked up below; a missing id leaves a null field that
     * fails later when checkUpdate sets its visibility.
     */
    public UpdateChecker(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        // The panel starts hidden and is shown only by checkUpdate or by the download callback.
        this.container.setVisibility(View.GONE);
        this.tipsText = container.findViewById(R.id.tv_update_tips);
        this.progressBar = container.findViewById(R.id.proBar);
        this.noCheckLayout = container.findViewById(R.id.ll_main_nocheck);
        this.checkBox = container.findViewById(R.id.cb_main_checkversion);
        this.updateButton = container.findViewById(R.id.tv_update_update);
        this.cancelButton = container.findViewById(R.id.tv_update_cancel);
        // 拦截点击，避免穿透到下层视图
        container.setOnClickListener((View v) -> {

        });
        collectStorePackages();
    }

    /**
     * Clears the list and adds at most one store, because each test compares the same channel with
     * a different exact, case-sensitive value. For example, the default umeng, a null or an
     * unlisted channel leaves the list empty.
     */
    public void collectStorePackages() {
        String channel = getChannel(context);
        storePackages.clear();
        if (!TextUtils.isEmpty(channel)) {
            if (channel.equals("xiaomi")) {
                storePackages.add(XIAOMI_MARKET);
            }
            if (channel.equals("meizu")) {
                storePackages.add(MEIZU_STORE);
            }
            if (channel.equals("vivo")) {
                storePackages.add(VIVO_STORE);
            }
            if (channel.equals("oppo")) {
                storePackages.add(OPPO_MARKET);
            }
            if (channel.equals("huawei")) {
                storePackages.add(HUAWEI_MARKET);
            }
            if (channel.equals("kuan")) {
                storePackages.add(COOLAPK_MARKET);
            }
            if (channel.equals("yingyongbao")) {
                storePackages.add(TENCENT_MARKET);
            }
            if (channel.equals("baidu")) {
                storePackages.add(BAIDU_MARKET);
            }
            if (channel.equals("wandoujia")) {
                storePackages.add(WANDOUJIA_MARKET);
            }
            if (channel.equals("google")) {
                storePackages.add(GOOGLE_PLAY);
            }
        }
    }

    public void checkUpdate(boolean manual) {
        ApiRequests.checkVersion(AppUtils.getVersionName(context) + "", new BaseObserver<BaseModel<UpdateModel>>() {
            @Override
            protected void onSuccess(BaseModel<UpdateModel> model) throws Exception {
                // A missing body, payload or info object means there is no update; only a manual
                // check tells the user so.
                if (model == null || model.data == null || model.data.info == null) {
                    if (manual) {
                        ToastHelper.showLong(context, "已经是最新版本");
                    }
                    return;
                }
                // A forced update hides the cancel button and the don't-remind row, so the panel
                // cannot be dismissed and the skip cache is not consulted.
                if (model.data.info.isForce) {
                    cancelButton.setVisibility(View.GONE);
                    noCheckLayout.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                } else {
                    // 用户勾选过不再提示的版本
                    CancelCheckVersionModel cancelCheckVersionModel = CacheHelper.get(context, AppUtils.cancelCheckVersionKey, CancelCheckVersionModel.class);
                    // && binds tighter than ||, so a manual check always shows the panel, even
                    // when isShow is false. An automatic check needs isShow and a cached skip
                    // version that is missing, empty or different. Example: with 2.1 cached and
                    // 2.1 from the server it returns; with 2.2 from the server and isShow set, it
                    // shows the panel.
                    if (manual || (cancelCheckVersionModel == null || TextUtils.isEmpty(cancelCheckVersionModel.version) || !cancelCheckVersionModel.version.equals(model.data.info.version)) && model.data.info.isShow) {
                        // The don't-remind checkbox row is offered only on automatic prompts.
                        if (manual) {
                            noCheckLayout.setVisibility(View.GONE);
                        } else {
                            noCheckLayout.setVisibility(View.VISIBLE);
                        }
                        container.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                }
                container.setOnClickListener((View v) -> {

                });
                // The listeners are attached again on every response, so they capture this
                // response's model and version.
                tipsText.setText(model.data.info.content);
                cancelButton.setOnClickListener((View v) -> {
                    // Ticking the box remembers this exact version, so later automatic checks for
                    // the same version return early.
                    if (checkBox.isChecked()) {
                        CancelCheckVersionModel cancelCheckVersionModel1 = new CancelCheckVersionModel();
                        cancelCheckVersionModel1.version = model.data.info.version;
                        CacheHelper.put(context, AppUtils.cancelCheckVersionKey, cancelCheckVersionModel1);
                    }
                    container.setVisibility(View.GONE);
                });
                updateButton.setOnClickListener((View v) -> {
                    // Without storage permission a dialog is shown and nothing else happens; the
                    // user must tap update again after granting it.
                    if (!checkStoragePermission()) {
                        return;
                    }
                    // Tries the stores in list order, opens the first installed one on the app's
                    // details page, then stops.
                    for (int i = 0; i < storePackages.size(); i++) {
                        if (isAppInstalled(context, storePackages.get(i))) {
                            openMarket(context, packageName, storePackages.get(i));
                            return;
                        }
                    }
                    // Reached when no listed store is installed, including when the channel gave
                    // an empty list.
                    downloadViaPgyer();
                });
            }

            @Override
            protected void onServerError(int errorCode, String errorMsg) throws Exception {
            }

            @Override
            protected void onException(Throwable e, boolean isNetWorkError) throws Exception {
            }
        });
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted. Otherwise it shows a dialog whose
     * positive button opens this app's system settings page, and returns false at once without
     * waiting for the user.
     */
    public boolean checkStoragePermission() {
        int checkStorageResult = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkStorageResult != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(context).setMessage("需要开启存储权限").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", ContextUtil.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
            return false;
        }
        return true;
    }

    public static void openMarket(Context context, String installPackageName, String storePackage) {
        try {
            if (TextUtils.isEmpty(installPackageName)) {
                return;
            }
            Uri marketUri = Uri.parse("market://details?id=" + installPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            if (!TextUtils.isEmpty(storePackage)) {
                intent.setPackage(storePackage);
            }
            // Needed because context may not be an Activity; starting an activity from any other
            // context without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts an app as installed when at least one activity resolves for an intent limited to
     * packageName; a null or empty result gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        List<ResolveInfo> pinfo = context.getPackageManager().queryIntentActivities(new Intent().setPackage(packageName), PackageManager.GET_INTENT_FILTERS);
        if (pinfo != null && pinfo.size() >= 1)
            return true;
        return false;
    }

    /**
     * Returns true when at least one activity can handle intent.
     */
    @SuppressLint("WrongConstant")
    public static boolean canHandleIntent(Context context, Intent intent) {
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    /**
     * Starts the download flow through the pgyersdk classes, and a failure shows a failure toast.
     * When it receives the app info, it shows a start toast and shows progress toasts with the
     * first value. It then points cancel at simply hiding the panel and shows the panel.
     */
    public void downloadViaPgyer() {
        com.pgyersdk.i.b_2.a(new com.pgyersdk.i.c_2() {
            @Override
            public void a(Exception e) {
                ToastHelper.show(context, "下载失败");
            }

            @Override
            public void a(com.pgyersdk.i.a.a_2 appInfo) {
                ToastHelper.show(context, "开始下载");
                new com.pgyersdk.i.b_2.a_2().a(new com.pgyersdk.i.a_2() {
                    @Override
                    public void a(Integer... values) {
                        ToastHelper.show(context, "正在下载" + values[0]);
                    }

                    @Override
                    public void a() {
                        ToastHelper.show(context, "下载失败");
                    }

                    @Override
                    public void a(File file) {
                        com.pgyersdk.i.b_2.a(file);
                    }
                });
                com.pgyersdk.i.b_2.a(appInfo.b());
                cancelButton.setOnClickListener((View v) -> {
                    container.setVisibility(View.GONE);
                });
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void a() {
                Log.e("", "");
            }
        });
    }

    /**
     * Reads the UMENG_CHANNEL meta-data string from the app's manifest entry. Returns null for a
     * null context. Keeps the default umeng when the package manager or meta-data is missing or
     * the lookup fails. Returns null when the meta-data exists but lacks the key or holds a value
     * that is not a string.
     */
    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        String channel = "umeng";
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    channel = appInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }
}
