package net.garletor.garletor.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

import net.garletor.garletor.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** In this package to fill MainActivity's banner lists, since the ad server can't be reached. */
public class BannerTest extends AppTestSupport {
    private MainActivity main;

    @After
    public void stopMain() {
        MainActivity.cancelTimer();
        if (main != null) {
            EventBus.getDefault().unregister(main);
        }
    }

    @Test
    public void bannerItemTapOpensItsLinkInWebView() throws Exception {
        signIn("demo", "demo123");
        main = next(launch(), MainActivity.class);
        main.urls.addAll(Arrays.asList("http://ad.example/1.png", "http://ad.example/2.png"));
        main.down_urls.addAll(Arrays.asList("http://ad.example/one", "http://ad.example/two"));
        main.initBanner();
        shadowOf(Looper.getMainLooper()).idle();

        ((ViewGroup) main.bannerLayout.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://ad.example/two", intent.getStringExtra("url"));
    }
}
