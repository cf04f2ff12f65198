/*
 * Sets up the base screen that the app's activities extend: it locks the screen to portrait,
 * registers with the default EventBus, asks for storage permission and tints the status bar. A
 * subclass's onCreate must call super first so registration and the permission request happen.
 * Analytics and EventBus calls are paired across the lifecycle: MobclickAgent on resume/pause,
 * register in onCreate and unregister in onDestroy.
 */
package net.garletor.garletor.activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.statusbar.util.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import net.garletor.garletor.R;
import net.garletor.garletor.model.EmptyModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The guard matters because EventBus throws when the same subscriber object is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        requestStoragePermission();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(EmptyModel emptyModel) {

    }

    /**
     * Every plain setContentView call tints the status bar white; setContentViewNoTint uses
     * mainColor instead.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyLightStatusBar();
    }

    public void setContentViewNoTint(int layoutResID) {
        super.setContentView(layoutResID);
        applyDarkStatusBar();
    }

    /**
     * Request code 1; write and read are asked for together, but only the write permission is
     * checked, here and in isStoragePermissionDenied.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    1
            );
        }
    }

    public boolean isStoragePermissionDenied() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Below API 23 the status bar is left untouched.
     */
    protected void applyLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setColor(this, getResources().getColor(R.color.white), 0);
        }
    }

    protected void applyDarkStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setColor(this, getResources().getColor(R.color.mainColor), 0);
        }
    }
}
