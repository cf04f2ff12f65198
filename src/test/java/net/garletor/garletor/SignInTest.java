/*
 * Drives the sign-in screens under Robolectric, from the welcome screen through password login,
 * registration and quick login to the main screen. Each test builds InitialActivity, clicks views
 * by id with click and fills fields with type. It follows each started screen with next and ends
 * in toMain, which hands the finishing screen's intent back to the welcome screen and checks that
 * this opens MainActivity. Replies from requests are waited for with awaitToast or await, while
 * validation toasts raised before any request are read at once.
 */
package net.garletor.garletor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.common.util.CacheHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

import net.garletor.garletor.activity.InitialActivity;
import net.garletor.garletor.activity.LoginActivity;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.QuickLoginActivity;
import net.garletor.garletor.activity.RegistActivity;
import net.garletor.garletor.activity.ValidateActivity;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.model.ProfileModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestSupport {

    @Test
    public void passwordLoginFromWelcomeScreen() throws Exception {
        ActivityController<InitialActivity> initial = Robolectric.buildActivity(InitialActivity.class).setup();
        click(initial.get(), R.id.tv_initial_login);
        LoginActivity login = next(initial.get(), LoginActivity.class);
        // With both fields empty the click must raise the username toast synchronously, because it
        // is read without waiting.
        click(login, R.id.tv_login_login);
        assertEquals("请先输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_username, "demo");
        click(login, R.id.tv_login_login);
        assertEquals("请先输入密码", ShadowToast.getTextOfLatestToast());
        // A wrong password goes out as a request, so its toast is awaited rather than read
        // directly.
        type(login, R.id.et_login_password, "wrong");
        click(login, R.id.tv_login_login);
        awaitToast("账号或密码错误");
        // The failed attempt must cache no login, so the auth_token check inside toMain reflects
        // only the later successful sign-in.
        assertNull(storedLogin());
        type(login, R.id.et_login_password, "demo123");
        click(login, R.id.tv_login_login);
        toMain(initial, login);
    }

    @Test
    public void registrationWithTextedCodeSignsIn() throws Exception {
        ActivityController<InitialActivity> initial = Robolectric.buildActivity(InitialActivity.class).setup();
        click(initial.get(), R.id.rl_initial_fadian);
        RegistActivity regist = next(initial.get(), RegistActivity.class);
        type(regist, R.id.et_regist_username, "demo");
        type(regist, R.id.et_regist_password, "pw123");
        // "demo" is already registered, so the reply rejects it before any code is sent.
        click(regist, R.id.tv_regist_regist);
        awaitToast("该账号已注册");
        // nanoTime gives a fresh username for each run, so the second attempt reaches the code
        // step instead of the already-registered toast.
        String account = "u" + System.nanoTime();
        type(regist, R.id.et_regist_nickname, "新人");
        type(regist, R.id.et_regist_username, account);
        click(regist, R.id.tv_regist_regist);
        awaitToast("验证码发送成功");
        ValidateActivity validate = next(regist, ValidateActivity.class);
        // The code typed is the one the api object records as sent to this account.
        type(validate, R.id.et_validate_code, api.sentCode(account));
        click(validate, R.id.tv_validate_confirm);
        toMain(initial, validate);
        // The token belongs to the new account: its profile carries the nickname.
        await(() -> {
            // The profile is cached after sign-in completes, so it is polled until the nickname
            // typed at registration shows up.
            ProfileModel profile = CacheHelper.get(RuntimeEnvironment.getApplication(), AppUtils.profileKey, ProfileModel.class);
            return profile != null && "新人".equals(profile.user.name);
        });
    }

    @Test
    public void quickLoginWithTextedCode() throws Exception {
        ActivityController<InitialActivity> initial = Robolectric.buildActivity(InitialActivity.class).setup();
        click(initial.get(), R.id.tv_initial_login);
        LoginActivity login = next(initial.get(), LoginActivity.class);
        click(login, R.id.tv_login_quick);
        QuickLoginActivity quick = next(login, QuickLoginActivity.class);
        type(quick, R.id.et_quicklogin_username, "demo");
        click(quick, R.id.tv_quicklogin_validate);
        awaitToast("验证码发送成功");
        ValidateActivity validate = next(quick, ValidateActivity.class);
        click(validate, R.id.tv_validate_confirm);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Prefixing "0" makes a code longer than the one sent, which drives the wrong-code branch.
        type(validate, R.id.et_validate_code, "0" + api.sentCode("demo"));
        click(validate, R.id.tv_validate_confirm);
        awaitToast("验证码错误");
        type(validate, R.id.et_validate_code, api.sentCode("demo"));
        click(validate, R.id.tv_validate_confirm);
        toMain(initial, validate);
        // The login screen beneath quick login must close too once sign-in succeeds.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInScreensMoveCaretAfterTextOnMainThread() throws Exception {
        // Timer threads alive before the screens open; the last assertion fails if either screen
        // starts a new one.
        Set<Thread> timers = timerThreads();
        EditText username = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.et_login_username);
        EditText nickname = Robolectric.buildActivity(RegistActivity.class).setup().get().findViewById(R.id.et_regist_nickname);
        username.setText("demo");
        nickname.setText("新人");
        // Idling the main looper for 200 ms runs the posted caret moves, and the caret ends after
        // the text: 4 for "demo", 2 for the two-character nickname.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(4, username.getSelectionStart());
        assertEquals(2, nickname.getSelectionStart());
        // containsAll holds only if every timer thread alive now already existed at the start.
        assertTrue(timers.containsAll(timerThreads()));
    }

    @Test
    public void storedTokenSkipsWelcomeScreen() throws Exception {
        // A cached token is in place first, so the welcome screen should finish at once and start
        // MainActivity.
        signIn("demo", "demo123");
        InitialActivity initial = launch();
        assertTrue(initial.isFinishing());
        next(initial, MainActivity.class);
    }

    /** Delivers the intent the finished screen sent to the welcome screen below it (as Android does for SINGLE_TOP|CLEAR_TOP); that opens MainActivity. */
    private static void toMain(ActivityController<InitialActivity> initial, Activity from) throws Exception {
        // The sign-in reply arrives asynchronously; once the screen is finishing, the token is
        // stored and the intent for the welcome screen is queued.
        await(from::isFinishing);
        assertFalse(TextUtils.isEmpty(storedLogin().auth_token));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), intent.getComponent().getClassName());
        // The welcome screen must still be alive before delivery, or the finishing check after
        // newIntent would prove nothing.
        assertFalse(initial.get().isFinishing());
        // newIntent hands the intent to the existing welcome screen, the way Android reuses a
        // SINGLE_TOP activity.
        initial.newIntent(intent);
        assertTrue(initial.get().isFinishing());
        next(initial.get(), MainActivity.class);
    }

    static void awaitToast(String text) throws Exception {
        // Passes once the most recent toast has exactly this text; earlier toasts are not looked
        // at.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void click(Activity activity, int id) {
        // performClick runs the view's click listener directly, without a touch event.
        activity.findViewById(id).performClick();
    }

    /**
     * Casting to TextView covers EditText fields, and setText fires any text watchers on the
     * field.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
