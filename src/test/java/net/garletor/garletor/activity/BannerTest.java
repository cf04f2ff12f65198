/*
 * Signs in, opens the main screen and checks its ad strip. The pager gets its adapter only after
 * the main code's delay, holds both ads, and a tap opens WebViewActivity with that ad's link. The
 * After step cancels MainActivity's static timer and unregisters the screen from EventBus, so
 * neither carries over into later tests.
 */
package net.garletor.garletor.activity;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;

import java.time.Duration;

import net.garletor.garletor.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The ad strip reads the ad stand-in, where the tests' proxy setting sends the ad host names. */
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
    public void adStripShowsTheAdsAndATapOpensItsLink() throws Exception {
        signIn("demo", "demo123");
        main = next(launch(), MainActivity.class);
        ViewPager pager = (ViewPager) main.bannerLayout.getChildAt(0);
        // down_urls filling up shows the ad reply has arrived, while the pager adapter is still
        // unset.
        await(() -> main.down_urls.size() == 2);
        assertNull(pager.getAdapter()); // shown after the code's own 4 s delay
        await(() -> {
            // Each poll advances the main looper by one second, so the 4 s delay runs out over
            // several polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return pager.getAdapter() != null;
        });
        assertEquals(2, pager.getAdapter().getCount());

        pager.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The link reaches WebViewActivity as the "url" extra.
        assertEquals("http://ads.example/two", intent.getStringExtra("url"));
    }
}
