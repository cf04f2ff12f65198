/*
 * Checks session handling across screens. The terms dialog shows only for some distribution
 * channels. Logout goes through the exit dialog, and a forced logout follows when the server
 * rejects the token. Five quick user-tab taps from a listed account switch to the test API
 * environment. Channels are set by editing the meta-data that the package manager reports, and
 * sign-ins go through the real login screen.
 */
package net.garletor.garletor;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.common.util.CacheHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import net.garletor.garletor.activity.InitialActivity;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.RegistActivity;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.model.UserModel;

import static net.garletor.garletor.SignInTest.click;
import static net.garletor.garletor.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTestSupport {

    @Test
    public void termsDialogOnStoreChannels() {
        // Under the default channel the terms dialog stays hidden.
        assertEquals(View.GONE, launch().findViewById(R.id.terms_layout).getVisibility()); // xiaomi
        setChannel("wandoujia");
        InitialActivity first = launch();
        assertEquals(View.VISIBLE, first.findViewById(R.id.terms_layout).getVisibility());
        // Declining the terms finishes the launcher activity.
        click(first, R.id.tv_terms_cancel);
        assertTrue(first.isFinishing());
        setChannel("yingyongbao");
        InitialActivity second = launch();
        assertEquals(View.VISIBLE, second.findViewById(R.id.terms_layout).getVisibility());
        click(second, R.id.tv_terms_done);
        assertEquals(View.GONE, second.findViewById(R.id.terms_layout).getVisibility());
        // Once the user accepts, the agreement is stored, so a later launch skips the dialog even
        // though the channel still asks for it.
        assertEquals(View.GONE, launch().findViewById(R.id.terms_layout).getVisibility());
    }

    @Test
    public void exitDialogAndExpiredTokenLogOut() throws Exception {
        MainActivity main = signedInMain("demo", "demo123");
        await(() -> CacheHelper.get(app(), AppUtils.userModelKey, UserModel.class) != null);
        tapUserTab(main, 1);
        // A fixed half second of idling lets the dashboard requests from the tab tap be answered
        // before logout clears the cache.
        long settled = System.currentTimeMillis() + 500; // the dashboard replies the tab asked for
        while (System.currentTimeMillis() < settled) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        click(main, R.id.ll_user_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // Logout clears the stored login, profile and user model, then returns to the launcher
        // screen.
        assertNull(storedLogin());
        assertNull(CacheHelper.get(app(), AppUtils.profileKey, ProfileModel.class));
        assertNull(CacheHelper.get(app(), AppUtils.userModelKey, UserModel.class));
        assertFalse(next(main, InitialActivity.class).isFinishing());

        // The server rejects an unknown token, so the main screen finishes with a toast, clears
        // the login and returns to the launcher.
        LoginModel unknown = new LoginModel();
        unknown.auth_token = "unknown";
        CacheHelper.put(app(), AppUtils.userInfoKey, unknown);
        MainActivity again = next(launch(), MainActivity.class);
        await(again::isFinishing);
        assertEquals("登录状态失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(storedLogin());
        next(again, InitialActivity.class);
    }

    @Test
    public void fiveQuickUserTabTapsByWhitelistedUserSwitchEnvironment() throws Exception {
        MainActivity demo = signedInMain("demo", "demo123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the device has been up longer than the window
        tapUserTab(demo, 5); // demo is not whitelisted
        assertFalse(ApiEnvironmentModel.getIsTest());
        assertFalse(demo.isFinishing());

        MainActivity main = signedInMain("tester", "tester123");
        // The tester account's profile id is the one that is allowed to switch environments.
        assertEquals("09e247d62e6f11e8b3d652540025c377", CacheHelper.get(app(), AppUtils.profileKey, ProfileModel.class).user.user_id);
        tapUserTab(main, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        tapUserTab(main, 1); // the first four are out of the 5 s window
        assertFalse(ApiEnvironmentModel.getIsTest());
        // Together with the previous tap, these make five taps within 5 s, which switches to the
        // test environment, logs out and restarts the launcher.
        tapUserTab(main, 4);
        assertEquals("切换为测试环境", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiEnvironmentModel.getIsTest());
        assertTrue(main.isFinishing());
        assertNull(storedLogin());

        InitialActivity initial = next(main, InitialActivity.class);
        // While the switch is on, the login label carries a test-environment suffix.
        assertTrue(((TextView) initial.findViewById(R.id.tv_initial_login)).getText().toString().endsWith("（测试环境）"));
        click(initial, R.id.rl_initial_fadian);
        RegistActivity regist = next(initial, RegistActivity.class);
        // nanoTime makes the account new on every run.
        String account = "t" + System.nanoTime();
        type(regist, R.id.et_regist_username, account);
        type(regist, R.id.et_regist_password, "pw123");
        click(regist, R.id.tv_regist_regist);
        // Only the test server receives the code request, which shows that registration follows
        // the switched base URL.
        await(() -> testApi.sentCode(account) != null);
        assertNull(api.sentCode(account));
    }

    private static MainActivity signedInMain(String account, String password) throws Exception {
        // Removing the profile first makes the wait below see this sign-in's profile rather than
        // an earlier one.
        CacheHelper.remove(app(), AppUtils.profileKey);
        signIn(account, password);
        MainActivity main = next(launch(), MainActivity.class);
        await(() -> CacheHelper.get(app(), AppUtils.profileKey, ProfileModel.class) != null);
        return main;
    }

    private static void tapUserTab(MainActivity main, int times) {
        for (int i = 0; i < times; i++) {
            click(main, R.id.ll_main_user);
        }
        // A single idle after all the taps means no clock time passes between them, so they count
        // as quick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The channel the PackageManager reports from the manifest's UMENG_CHANNEL meta-data. */
    private static void setChannel(String channel) {
        // Robolectric's mutable package info lets the test rewrite the channel meta-data that the
        // launch screen reads.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
