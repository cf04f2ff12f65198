/*
 * Checks the update flow: the manual check from the main screen's user panel, and the update panel
 * InitialActivity shows on launch for the latest version the api server object offers. latest
 * reads that server's private data field by reflection so a test can change the offer in memory,
 * and the test that does so restores it in finally. shownPanel waits until the panel is visible
 * and returns it. The cases cover a forced update, skipping a version stored under
 * cancelCheckVersionKey, and the update button's permission, settings and store paths.
 */
package net.garletor.garletor.api;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.common.util.CacheHelper;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import apistub.ApiServer;
import net.garletor.garletor.AppTestSupport;
import net.garletor.garletor.R;
import net.garletor.garletor.activity.InitialActivity;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.model.CancelCheckVersionModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckerTest extends AppTestSupport {

    @Test
    public void manualCheckWithoutNewerVersionSaysUpToDate() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Setting the installed version to 0.0.21, the version on offer, leaves nothing newer, so
        // the manual check must report the app as up to date.
        shadowOf(pm).getInternalMutablePackageInfo("net.garletor.garletor").versionName = "0.0.21";
        signIn("demo", "demo123");
        MainActivity main = next(launch(), MainActivity.class);
        main.findViewById(R.id.ll_main_user).performClick();
        // The version row exists only after the user panel is shown, hence the wait.
        await(() -> main.findViewById(R.id.tv_version_name) != null);
        main.findViewById(R.id.tv_version_name).performClick();
        await(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.update_layout).getVisibility());
    }

    /** The latest version the replacement offers (read from its data.json once, kept in memory). */
    private static JsonObject latest() throws Exception {
        Field data = ApiServer.class.getDeclaredField("data");
        // setAccessible lets the private field be read; getAsJsonObject returns the member itself,
        // so edits to it change later replies.
        data.setAccessible(true);
        return ((JsonObject) data.get(api)).getAsJsonObject("version");
    }

    private static View shownPanel(InitialActivity initial) throws Exception {
        View panel = initial.findViewById(R.id.update_layout);
        await(() -> panel.getVisibility() == View.VISIBLE);
        return panel;
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        // A forced offer must hide both the cancel button and the skip-checkbox row.
        latest().addProperty("isForce", true);
        try {
            InitialActivity initial = launch();
            shownPanel(initial);
            assertEquals(View.GONE, initial.findViewById(R.id.tv_update_cancel).getVisibility());
            assertEquals(View.GONE, initial.findViewById(R.id.ll_main_nocheck).getVisibility());
        } finally {
            // Reset so later tests see an offer that can be dismissed.
            latest().addProperty("isForce", false);
        }
    }

    @Test
    public void skippedVersionStaysQuietUntilANewerOne() throws Exception {
        InitialActivity first = launch();
        View panel = shownPanel(first);
        assertEquals("修复已知问题，优化消息列表。", ((TextView) first.findViewById(R.id.tv_update_tips)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_main_nocheck).getVisibility());
        // Ticking the checkbox before cancelling stores the offered version as skipped.
        first.findViewById(R.id.cb_main_checkversion).performClick();
        first.findViewById(R.id.tv_update_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        CancelCheckVersionModel skipped = CacheHelper.get(first, AppUtils.cancelCheckVersionKey, CancelCheckVersionModel.class);
        assertEquals("0.0.21", skipped.version);

        // Requests run at once, so the reply has been handled when launch returns and the looper idles.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            InitialActivity second = launch();
            await(() -> true);
            assertEquals(View.GONE, second.findViewById(R.id.update_layout).getVisibility());
        } finally {
            // Passing null restores the default io scheduler for later tests.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // The version skipped was an older offer: the newer one shows again.
        skipped.version = "0.0.19";
        CacheHelper.put(first, AppUtils.cancelCheckVersionKey, skipped);
        shownPanel(launch());
    }

    @Test
    public void updateButtonNeedsStorageThenOpensStoreOrDownloads() throws Exception {
        InitialActivity initial = launch();
        View panel = shownPanel(initial);
        View update = initial.findViewById(R.id.tv_update_update);
        // The start-up permission request is cleared so the next read sees only what the update
        // click starts.
        shadowOf(initial).clearNextStartedActivities(); // the permission request at start
        update.performClick();
        // Without storage permission the click shows a dialog whose positive button opens this
        // app's details page in Settings.
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(initial).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:net.garletor.garletor", details.getDataString());

        shadowOf(initial.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update.performClick(); // no store app: the download service can't be reached
        // Nothing is started and the panel stays up.
        assertNull(shadowOf(initial).getNextStartedActivity());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Registering the store's detail activity with a VIEW filter lets the market intent
        // resolve, so the click now opens this package's store page in that app.
        ComponentName store = new ComponentName(UpdateChecker.XIAOMI_MARKET, UpdateChecker.XIAOMI_DETAIL_ACTIVITY);
        PackageManager pm = initial.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(store);
        shadowOf(pm).addIntentFilterForActivity(store, new IntentFilter(Intent.ACTION_VIEW));
        update.performClick();
        Intent market = shadowOf(initial).getNextStartedActivity();
        assertEquals("market://details?id=net.garletor.garletor", market.getDataString());
        assertEquals(UpdateChecker.XIAOMI_MARKET, market.getPackage());
    }
}
