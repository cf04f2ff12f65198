/*
 * Sets up app-wide state when the process starts. It stores the application context in appContext,
 * then initialises analytics tagged with a channel read through UpdateChecker, and registers the
 * share platform keys.
 */
package net.garletor.garletor;

import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import net.garletor.garletor.api.UpdateChecker;

public class GarletorApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        String channel = "umeng";
        // If reading the channel throws, the "umeng" default set just before stays in effect.
        try {
            channel = UpdateChecker.getChannel(this);
        } catch (Exception e) {

        }

        UMConfigure.init(appContext, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setScenarioType(appContext, MobclickAgent.EScenarioType.E_UM_NORMAL);

        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

    }
}
