/*
 * Drives the main screen against the local API server. Each test signs in and launches, then
 * checks one area: the cached profile and badge, the feed's share panel, the find tab's filter and
 * paging, messages, the user tab and update prompt, the poll timer's lifetime, back handling or
 * full-screen video. Page bridge calls are made by invoking the registered JavaScript interface
 * directly, and idling the main looper lets posted work run.
 */
package net.garletor.garletor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.util.CacheHelper;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.constant.ApiUrls;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.fragment.UserFragment;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.model.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestSupport {
    private MainActivity main;

    /** The main screen as the launcher opens it after a sign-in, with the user loaded. */
    private void signedIn() throws Exception {
        // signIn finishes the login screen and stores the token; the launcher then starts
        // MainActivity, which next builds.
        signIn("demo", "demo123");
        main = next(launch(), MainActivity.class);
        // The user model arrives asynchronously, so waiting for its cache entry shows that the
        // user request has been answered.
        await(() -> CacheHelper.get(main, AppUtils.userModelKey, UserModel.class) != null);
    }

    @After
    public void stopMain() {
        // The 30 s poll and the EventBus registration would outlive the test otherwise.
        MainActivity.cancelTimer();
        if (main != null) {
            EventBus.getDefault().unregister(main);
        }
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(String url) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Every page opens in WebViewActivity with its target in the url extra; the intent is
        // returned so callers can read other extras.
        assertEquals(url, intent.getStringExtra("url"));
        return intent;
    }

    private void page(String handler, String json) {
        BridgeWebView webView = main.findViewById(R.id.wv_main);
        ((BridgeWebView.PageCalls) shadowOf(webView).getJavascriptInterface("bridge")).callHandler(handler, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenStoresUserShowsComposeAndUnreadBadge() throws Exception {
        signedIn();
        ProfileModel profile = CacheHelper.get(main, AppUtils.profileKey, ProfileModel.class);
        assertEquals("d0000000000000000000000000000001", profile.user.user_id);
        assertEquals("测试创作者", CacheHelper.get(main, AppUtils.userModelKey, UserModel.class).user.name);
        TextView badge = main.findViewById(R.id.tv_item_message_count);
        // The badge shows only after the unread request answers, so it is awaited before its text
        // is read.
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("6", badge.getText().toString());

        await(() -> main.findViewById(R.id.iv_main_add).getVisibility() == View.VISIBLE);
        tap(R.id.iv_main_add);
        started(ApiUrls.composeUrl);
    }

    @Test
    public void mainTabLoadsFeedAndPageShareShowsPanelAndCopiesLink() throws Exception {
        signedIn();
        BridgeWebView webView = main.findViewById(R.id.wv_main);
        // The feed page is loaded with the stored token set as the auth_token cookie for its url.
        assertEquals(ApiUrls.feedUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals("auth_token=" + storedLogin().auth_token, CookieManager.getInstance().getCookie(ApiUrls.feedUrl));
        View panel = main.findViewById(R.id.rl_share);
        RecyclerView targets = main.findViewById(R.id.rv_share);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

        // An empty share object falls back to the current page: the six fixed targets show, and
        // copy link copies the feed url.
        page("share", "{}");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(Arrays.asList("微信好友", "朋友圈", "QQ", "浏览器打开", "复制链接", "更多"), texts(targets));
        targets.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(ApiUrls.feedUrl, clipboard.getText().toString());

        // The page's extra_btns are appended after the six fixed targets, so its report button
        // lands at position 6.
        page("share", "{\"url\":\"http://x.example/p/1\",\"extra_btns\":[{\"title\":\"举报\",\"func_name\":\"report\",\"param\":{\"id\":7}}]}");
        assertEquals("举报", texts(targets).get(6));
        targets.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("http://x.example/p/1", clipboard.getText().toString());
        targets.findViewHolderForAdapterPosition(6).itemView.performClick();
        // The param {id:7} is written back as JSON, with the number as 7.0, and run as
        // javascript:report(...); the panel then closes.
        assertEquals("javascript:report({\"id\":7.0})", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void findTabFiltersByCategoryPagesAndOpensCreator() throws Exception {
        signedIn();
        await(() -> MainActivity.categories != null);
        tap(R.id.ll_main_find);
        RecyclerView list = main.findViewById(R.id.rv_find);
        // The first page holds 10 creators; scrolling to the end loads the next page, which adds 2
        // for a total of 12.
        await(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 12);

        View categories = main.findViewById(R.id.ll_find_category);
        // The first entry, which sets no filter, comes before the four category names.
        assertEquals(Arrays.asList("所有", "漫画", "小说", "游戏", "音乐"), texts(categories));
        ((ViewGroup) categories).getChildAt(2).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("小说", ((TextView) main.findViewById(R.id.tv_item_find_flag)).getText().toString());
        list.getChildAt(0).performClick();
        // Tapping the first row opens that creator's profile page, built from its user id.
        started(ApiUrls.buildProfileUrl("c0000000000000000000000000000002"));
        ((ViewGroup) categories).getChildAt(0).performClick();
        // Choosing the first entry again clears the filter and reloads the first page of 10.
        await(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void messageTabShowsDialogsAndTapLowersBadgeAndOpensDialog() throws Exception {
        signedIn();
        TextView badge = main.findViewById(R.id.tv_item_message_count);
        tap(R.id.ll_main_message);
        ListView list = main.findViewById(R.id.lv_message);
        // Waits for the rows to be laid out and for the badge to show its total of 6 before
        // tapping.
        await(() -> list.getChildCount() > 2 && "6".equals(badge.getText().toString()));
        List<String> rows = texts(list);
        // Each dialog row shows the partner's name and an amount line built from the sponsor
        // details.
        for (String text : new String[]{"像素阿杰", "为你创作 ￥8.00", "林小画", "为TA创作 ￥12.50"}) {
            assertTrue(rows.toString(), rows.contains(text));
        }
        // Tapping the third row lowers the badge from 6 to 4 and opens the dialog page, titled
        // with the partner's name.
        list.getChildAt(2).findViewById(R.id.ll_item_message_main).performClick();
        assertEquals("4", badge.getText().toString());
        assertEquals("与林小画的私信", started(ApiUrls.buildMessageUrl("c0000000000000000000000000000001")).getStringExtra("title"));
    }

    @Test
    public void userTabShowsDashboardOpensRowsAndChecksForUpdate() throws Exception {
        signedIn();
        View update = main.findViewById(R.id.update_layout);
        // The update prompt appears on its own after startup; checking the box and then cancelling
        // hides it.
        await(() -> update.getVisibility() == View.VISIBLE);
        ((CheckBox) main.findViewById(R.id.cb_main_checkversion)).setChecked(true);
        tap(R.id.tv_update_cancel);
        assertEquals(View.GONE, update.getVisibility());

        tap(R.id.ll_main_user);
        List<String> dashboard = texts(main.findViewById(R.id.lv_user));
        assertTrue(dashboard.toString(), dashboard.containsAll(Arrays.asList("测试创作者", "3人", "彩色长篇漫画", "3", "45.00元", "可提现 ￥256.80")));
        // The become-creator entry stays hidden for the demo account.
        assertEquals(View.GONE, main.findViewById(R.id.tv_user_become_creater).getVisibility());
        tap(R.id.ll_user_setting);
        WebViewActivity web = next(main, WebViewActivity.class);
        // The web screen also registers on EventBus; unregistering it keeps it from receiving
        // events from later tests.
        EventBus.getDefault().unregister(web);
        assertEquals("设置", ((TextView) web.findViewById(R.id.tv_webview_title)).getText().toString());
        // Tapping the version row asks again even though the user opted out above, and this time
        // the opt-out box stays hidden.
        tap(R.id.tv_version_name);
        await(() -> update.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_main_nocheck).getVisibility());

        // The tab's view is made anew while the fragment stays: the list shows the header again.
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment user = fragments.getFragments().stream().filter(f -> f instanceof UserFragment).findFirst().get();
        // commitNow applies each step at once, so the old view is destroyed before the new one is
        // built.
        fragments.beginTransaction().detach(user).commitNow();
        fragments.beginTransaction().attach(user).commitNow();
        await(() -> texts(main.findViewById(R.id.lv_user)).contains("测试创作者"));
    }

    @Test
    public void unreadPollEndsWithTheScreenAndRunsOnceAfterRecreation() throws Exception {
        signIn("demo", "demo123");
        Set<Thread> before = timerThreads();
        // setup runs the full create-to-resume cycle; recreate then destroys the activity and
        // builds it again.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.recreate();
        main = screen.get();
        await(() -> {
            Set<Thread> started = new HashSet<>(timerThreads());
            started.removeAll(before);
            // Exactly one new Timer thread shows that the first instance's poll ended on recreate
            // and the new instance started its poll once.
            return started.size() == 1;
        });
        screen.pause().stop().destroy();
        // After destroy, every Timer thread still alive must have existed before the test, so the
        // poll thread has ended.
        await(() -> before.containsAll(timerThreads()));
    }

    @Test
    public void backClosesImagePreviewThenAsksToExit() throws Exception {
        signedIn();
        page("imagePreview", "{\"urls\":[\"http://x.example/a.png\"],\"current\":\"http://x.example/a.png\"}");
        View preview = main.findViewById(R.id.ipv_main);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The latest dialog is kept so the test can show that the first back opens no new dialog.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // A second back, with the preview already gone, asks for exit confirmation; confirming it
        // finishes the activity.
        assertEquals("确定退出", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainTabPlaysVideoFullScreen() throws Exception {
        signedIn();
        WebChromeClient chrome = shadowOf((BridgeWebView) main.findViewById(R.id.wv_main)).getWebChromeClient();
        FrameLayout videoLayout = main.findViewById(R.id.fl_video);
        View video = new View(main);
        // The page's chrome client shows the video with a no-op callback, and the video must be
        // placed in fl_video.
        chrome.onShowCustomView(video, () -> { });
        assertSame(video, videoLayout.getChildAt(0));
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        chrome.onHideCustomView();
        assertEquals(0, videoLayout.getChildCount());
        assertEquals(View.GONE, videoLayout.getVisibility());
    }
}
