/*
 * Exercises WebViewActivity: the cookie, title and user agent set on open, the share panel a page
 * can request, payment links, the file chooser, bridge calls that jump or close, and saving a
 * long-pressed inline image. open starts the screen through openWithTitle from a plain activity
 * and takes the WebViewActivity that caller started. call invokes a named handler through the
 * object registered as "bridge" on the web view, then idles the main looper so posted work is done
 * before assertions. Tests reach the web view's clients and listeners through its Robolectric
 * shadow instead of loading real pages.
 */
package net.garletor.garletor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import java.util.Arrays;

import net.garletor.garletor.AppTestSupport;
import net.garletor.garletor.R;
import net.garletor.garletor.api.ApiConfig;
import net.garletor.garletor.constant.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTestSupport {

    /** Opens a page the way the app's screens do. */
    public static WebViewActivity open(String url, String title) {
        // A plain Activity is enough as the caller; next then yields the WebViewActivity it
        // started.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.openWithTitle(from, url, title);
        return next(from, WebViewActivity.class);
    }

    /** The page calls the app through the bridge. */
    public static void call(WebViewActivity page, String name, String json) {
        BridgeWebView web = page.findViewById(R.id.wv_webview);
        ((BridgeWebView.PageCalls) shadowOf(web).getJavascriptInterface("bridge")).callHandler(name, json);
        // Handlers may post to the main looper; idling runs that work so callers can assert
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cookieOnlyForAppHostsWithTitleAndUserAgent() throws Exception {
        signIn("demo", "demo123");
        String token = storedLogin().auth_token;
        WebViewActivity page = open(ApiConfig.HOST + "/help", "帮助");
        BridgeWebView web = page.findViewById(R.id.wv_webview);
        assertEquals("帮助", ((TextView) page.findViewById(R.id.tv_webview_title)).getText().toString());
        // Only the ending of the user agent is checked, so whatever the platform puts before the
        // app suffix is left open.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" garletor/0.0.20/webview"));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        CookieManager cookies = CookieManager.getInstance();
        // The page's own host gets exactly one cookie, carrying the cached token.
        assertEquals("auth_token=" + token, cookies.getCookie(ApiConfig.HOST + "/help"));

        String testSub = ApiConfig.TEST_HOST.replace("//", "//m.") + "/a";
        WebViewActivity.syncCookie(page, testSub, token);
        assertEquals("auth_token=" + token, cookies.getCookie(testSub));
        // Appending ".other.example" gives a host that begins with the app host but lies in
        // another domain; neither it nor the unrelated host may get a cookie.
        String prefixed = "http://" + Uri.parse(ApiConfig.HOST).getHost() + ".other.example/a";
        WebViewActivity.syncCookie(page, prefixed, token);
        WebViewActivity.syncCookie(page, "https://other.example/a", token);
        assertNull(cookies.getCookie(prefixed));
        assertNull(cookies.getCookie("https://other.example/a"));
    }

    @Test
    public void sharePanelOffersTargetsAndPageButtons() throws Exception {
        String url = ApiConfig.HOST + "/creator/1";
        WebViewActivity page = open(url, "");
        BridgeWebView web = page.findViewById(R.id.wv_webview);
        call(page, "share", "{\"extra_btns\":[{\"title\":\"收藏\",\"func_name\":\"fav\",\"param\":{\"id\":\"7\"}}]}");
        View panel = page.findViewById(R.id.rl_share);
        RecyclerView list = page.findViewById(R.id.rv_share);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Seven rows: six fixed targets plus the one extra button from the JSON.
        await(() -> list.getChildCount() == 7);
        assertEquals(Arrays.asList("微信好友", "朋友圈", "QQ", "浏览器打开", "复制链接", "更多", "收藏"), texts(list));

        // Row 4 is copy-link and puts the page URL on the clipboard.
        list.getChildAt(4).performClick();
        assertEquals(url, ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Row 6 is the extra button; it loads javascript:func_name(param) and hides the panel.
        list.getChildAt(6).performClick();
        assertEquals("javascript:fav({\"id\":\"7\"})", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, panel.getVisibility());

        // The title bar's right icon asks the page to share by calling app_call_share.
        page.findViewById(R.id.iv_webview_right).performClick();
        assertEquals("javascript:app_call_share()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void payLinkFileChooserJumpAndClose() throws Exception {
        WebViewActivity page = open(ApiConfig.HOST + "/pay", "");
        BridgeWebView web = page.findViewById(R.id.wv_webview);
        String pay = "weixin://wap/pay?prepayid=1";
        // The weixin link is handled by the app, so loading returns true and an ACTION_VIEW with
        // the same URL is started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(pay, view.getDataString());
        // With checkActivities on, starting an intent that nothing resolves fails, so the same
        // link now yields the not-installed toast.
        shadowOf(page.getApplication()).checkActivities(true); // no WeChat on this device
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // Turned off again so later starts in this test are not checked for a resolving activity.
        shadowOf(page.getApplication()).checkActivities(false);

        // A one-slot array lets the lambda record the URIs handed back.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The chooser is started for a result; RESULT_OK with one data URI must reach the callback
        // as a one-element array.
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);

        String other = ApiConfig.HOST + "/other";
        call(page, "jumpToWebview", "{\"url\":\"" + other + "\"}");
        // jumpToWebview opens a new WebViewActivity that loads the given URL.
        assertEquals(other, shadowOf((BridgeWebView) next(page, WebViewActivity.class).findViewById(R.id.wv_webview)).getLastLoadedUrl());
        // closePage finishes the current screen.
        call(page, "closePage", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void longPressOnBase64ImageSavesIt() throws Exception {
        WebViewActivity page = open(ApiConfig.HOST + "/a", "");
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BridgeWebView web = page.findViewById(R.id.wv_webview);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 PNG, sent as a base64 data: URL, plays the long-pressed image.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        WebView.HitTestResult hit = new WebView.HitTestResult();
        hit.setType(WebView.HitTestResult.IMAGE_TYPE);
        hit.setExtra("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        shadowOf(web).setHitTestResult(hit);
        // Files already present are counted first, as the download directory may exist from
        // earlier tests.
        int before = new File(AppUtils.appDownloadDir).exists() ? new File(AppUtils.appDownloadDir).list().length : 0;
        // For an IMAGE_TYPE hit the listener returns true and writes exactly one new file.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        assertEquals(before + 1, new File(AppUtils.appDownloadDir).list().length);
        assertEquals("保存成功 路径：Download/憶创坊", ShadowToast.getTextOfLatestToast());
    }
}
