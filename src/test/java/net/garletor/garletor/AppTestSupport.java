package net.garletor.garletor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.util.CacheHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import apistub.AdServer;
import apistub.ApiServer;
import net.garletor.garletor.activity.InitialActivity;
import net.garletor.garletor.activity.LoginActivity;
import net.garletor.garletor.api.ApiConfig;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.model.LoginModel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API replacement once (live, and a second one as the test environment), sends the ad
 * host names to the ad stand-in, and drives the app as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static ApiServer api;
    protected static ApiServer testApi;

    @Before
    public void pointAppAtApi() {
        if (api == null) {
            api = ApiServer.start();
            testApi = ApiServer.start();
            ProxySelector.setDefault(AdServer.start().proxyFor("banner.example", "feed.example"));
        }
        ApiConfig.HOST = api.host();
        ApiConfig.BASE_URL = ApiConfig.HOST + ApiConfig.SEPARATOR;
        // Another host name for this machine, so that BaseUrlInterceptor moves requests there.
        ApiConfig.TEST_HOST = testApi.host().replace("127.0.0.1", "localhost");
        ApiConfig.TEST_BASE_URL = ApiConfig.TEST_HOST + ApiConfig.SEPARATOR;
    }

    /** Idles the main looper until the condition holds (replies arrive on other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The launcher activity, as Android starts it after GarletorApplication. */
    public static InitialActivity launch() {
        return Robolectric.buildActivity(InitialActivity.class).setup().get();
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Signs in through the login screen with the given account. */
    public static void signIn(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_login_username)).setText(account);
        ((TextView) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.tv_login_login).performClick();
        await(() -> login.isFinishing());
    }

    public static LoginModel storedLogin() {
        return CacheHelper.get(RuntimeEnvironment.getApplication(), AppUtils.userInfoKey, LoginModel.class);
    }

    /** The threads of the java.util.Timers alive now. */
    public static Set<Thread> timerThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** The texts of the TextViews under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
