/*
 * Hosts a JavaScript-bridge web page inside the app. The static open helpers pack url, title and
 * an optional hideShare flag into an Intent; onCreate reads them, sets up the views and WebView in
 * initViews, then builds a four-column share panel whose adapter receives six click handlers. The
 * page drives native behaviour through the bridge handlers share, closePage, jumpToWebview and
 * imagePreview, and through the jsAndroid interface, which fills thumbUrl. shareModel, set by the
 * share handler, feeds every later share action. File uploads flow from onShowFileChooser through
 * openFileChooser and onActivityResult to handleFileResult via the shared filePathCallback.
 */
package net.garletor.garletor.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.util.CacheHelper;
import com.common.util.ToastHelper;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.adapter.ShareAdapter;
import net.garletor.garletor.api.ApiConfig;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.custom.ImgViewPagerView;
import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.model.HtmlModel;
import net.garletor.garletor.model.ImgsModel;
import net.garletor.garletor.model.LoginModel;

public class WebViewActivity extends BaseActivity {

    private BridgeWebView webView;
    private String url;
    private String title;
    /**
     * Appended to the WebView's default user agent in initViews, giving "<default UA>
     * garletor/<versionName>/webview", so pages can detect the app and its version.
     */
    private String userAgentSuffix = "garletor/" + AppUtils.getVersionName(GarletorApplication.appContext)
            + "/webview";
    private ImageView backButton, shareButton;
    private TextView titleView;
    /**
     * Stays null until the page calls the "share" bridge handler. Afterwards each non-empty field
     * overrides the WebView's current title or url in the share actions.
     */
    private HtmlModel shareModel;
    private RelativeLayout shareLayout;
    private RecyclerView shareRecycler;
    private FrameLayout videoContainer;

    public ShareAdapter shareAdapter;
    private ImgViewPagerView imagePager;
    /**
     * When true, the share button is only made INVISIBLE, so it still takes its layout space.
     */
    private boolean hideShare = false;

    /**
     * Pending upload callback from onShowFileChooser; handleFileResult answers it once and then
     * clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * The title extra is an empty string, so the title bar starts blank. hideShare is not sent, so
     * onCreate reads its default of false.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    public static void openHideShare(Context context, String url, boolean hideShare) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        intent.putExtra("hideShare", hideShare);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    public static void openWithTitle(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
     */
    public static void openInNewTask(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This goes through BaseActivity's override, so the status bar is tinted white. The extras
        // are read before initViews because initViews uses title and hideShare.
        setContentView(R.layout.activity_webview);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        hideShare = getIntent().getBooleanExtra("hideShare", false);

        // Must run before the adapter is built, since webView and shareLayout stay null until
        // initViews finds them.
        initViews();
        // Listeners are passed in this order: WEIXIN share, WEIXIN_CIRCLE share, QQ share, open in
        // browser, copy link, and system text share.
        shareAdapter = new ShareAdapter(this, webView, shareLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fallback chain: page title, current url, a description equal to that url, and no
                // picture. Each non-empty shareModel field replaces its default, so a model with
                // only title "A" shares "A" with the current url as both link and description.
                String shareTitle = webView.getTitle();
                String shareUrl = webView.getUrl();
                String shareDesc = shareUrl;
                String sharePic = null;
                if (shareModel != null) {
                    if (!TextUtils.isEmpty(shareModel.title)) {
                        shareTitle = shareModel.title;
                    }
                    if (!TextUtils.isEmpty(shareModel.description)) {
                        shareDesc = shareModel.description;
                    }
                    if (!TextUtils.isEmpty(shareModel.url)) {
                        shareUrl = shareModel.url;
                    }
                    if (!TextUtils.isEmpty(shareModel.pic)) {
                        sharePic = shareModel.pic;
                    }
                }
                shareToPlatform(SHARE_MEDIA.WEIXIN, shareTitle, shareDesc, shareUrl, sharePic);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareTitle = webView.getTitle();
                String shareUrl = webView.getUrl();
                String shareDesc = shareUrl;
                String sharePic = null;
                if (shareModel != null) {
                    if (!TextUtils.isEmpty(shareModel.title)) {
                        shareTitle = shareModel.title;
                    }
                    if (!TextUtils.isEmpty(shareModel.description)) {
                        shareDesc = shareModel.description;
                    }
                    if (!TextUtils.isEmpty(shareModel.url)) {
                        shareUrl = shareModel.url;
                    }
                    if (!TextUtils.isEmpty(shareModel.pic)) {
                        sharePic = shareModel.pic;
                    }
                }
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, shareTitle, shareDesc, shareUrl, sharePic);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareTitle = webView.getTitle();
                String shareUrl = webView.getUrl();
                String shareDesc = shareUrl;
                String sharePic = null;
                if (shareModel != null) {
                    if (!TextUtils.isEmpty(shareModel.title)) {
                        shareTitle = shareModel.title;
                    }
                    if (!TextUtils.isEmpty(shareModel.description)) {
                        shareDesc = shareModel.description;
                    }
                    if (!TextUtils.isEmpty(shareModel.url)) {
                        shareUrl = shareModel.url;
                    }
                    if (!TextUtils.isEmpty(shareModel.pic)) {
                        sharePic = shareModel.pic;
                    }
                }
                shareToPlatform(SHARE_MEDIA.QQ, shareTitle, shareDesc, shareUrl, sharePic);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Uses shareModel.url when it is non-empty, otherwise the page's current url, and
                // hands it to whichever app handles ACTION_VIEW.
                intent.setData(Uri.parse((shareModel == null || TextUtils.isEmpty(shareModel.url)) ? webView.getUrl() : shareModel.url));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same url choice as the browser action, then shows a confirmation
                // toast.
                clipboardManager.setText((shareModel == null || TextUtils.isEmpty(shareModel.url)) ? webView.getUrl() : shareModel.url);
                ToastHelper.show(WebViewActivity.this, "复制成功");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String defaultUrl = webView.getUrl();
                // Only the link is shared as plain text; title and description are not sent.
                String shareUrl = (shareModel == null || TextUtils.isEmpty(shareModel.url)) ? defaultUrl : shareModel.url;
                shareText(shareUrl);
            }
        });
        shareRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        shareRecycler.setAdapter(shareAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open image preview, then steps back through WebView history, and
        // finishes only when no history is left.
        if (imagePager != null && imagePager.getVisibility() == View.VISIBLE) {
            imagePager.setVisibility(View.GONE);
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void initViews() {
        imagePager = findViewById(R.id.ipv);
        shareRecycler = findViewById(R.id.rv_share);
        videoContainer = findViewById(R.id.fl_video);
        shareLayout = findViewById(R.id.rl_share);
        // Tapping anywhere on the panel's own area hides it again.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLayout.setVisibility(View.GONE);
            }
        });
        shareButton = findViewById(R.id.iv_webview_right);
        if (hideShare) {
            shareButton.setVisibility(View.INVISIBLE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }
        backButton = findViewById(R.id.iv_webview_back);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does not share by itself. It runs the page's app_call_share function,
                // and the panel opens only when the page answers through the "share" bridge
                // handler.
                webView.loadUrl("javascript:app_call_share()");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        titleView = findViewById(R.id.tv_webview_title);
        titleView.setText(title);
        webView = findViewById(R.id.wv_webview);
        // LOAD_NO_CACHE together with clearCache(true) below means pages and resources are fetched
        // from the network on every load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()
                + " " + userAgentSuffix);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Compatibility mode lets an https page load some http sub-resources instead of blocking
        // them all.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.clearCache(true);

        // Exposed to page scripts as window.jsAndroid; the script injected in onPageFinished calls
        // it.
        webView.addJavascriptInterface(new JsBridge(), "jsAndroid");
        // The token is read once at setup. Without a cached login it stays empty, and syncCookie
        // then writes nothing.
        LoginModel loginModel = CacheHelper.get(GarletorApplication.appContext,
                AppUtils.userInfoKey, LoginModel.class);
        String authToken = "";
        if (loginModel != null) {
            authToken = loginModel.auth_token;
        }

        // Without storage permission this asks for it and returns false, so the default long-press
        // handling still runs. Only images whose source starts with "data" (inline data URLs) are
        // saved; returning true consumes the press.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isStoragePermissionDenied()) {
                    requestStoragePermission();
                    return false;
                }

                WebView.HitTestResult result = ((WebView) view).getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    String imgUrl = result.getExtra();
                    if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("data")) {
                        saveBase64Image(result.getExtra());
                        return true;
                    }
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            private View customView;
            private CustomViewCallback customViewCallback;

            // Only one full-screen video can show at a time: a second request while one is showing
            // is dismissed at once through its own callback. The video view is added to
            // videoContainer, brought above the page, and the screen is switched to landscape.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                //处理视频播放
                super.onShowCustomView(view, callback);
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customView.setVisibility(View.VISIBLE);
                customViewCallback = callback;
                videoContainer.addView(customView);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.bringToFront();
                //横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                // The state is cleared before the callback so a repeated hide returns early.
                // Exceptions from the callback are swallowed, so portrait is still restored.
                super.onHideCustomView();
                if (customView == null)
                    return;
                customView.setVisibility(View.GONE);
                videoContainer.removeView(customView);
                customView = null;
                videoContainer.setVisibility(View.GONE);
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                filePathCallback = callback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                WebViewActivity.this.openFileChooser(acceptTypes);
                return true;
            }
        });

        // The anonymous client needs a final copy. Its value is fixed here, so a login made later
        // is not seen by this page.
        final String cookieToken = authToken;
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The cookie is written before each navigation is decided, so the request that
                // follows already carries it.
                syncCookie(WebViewActivity.this, url, cookieToken);
                // URLs with this pay scheme are handed to an external app, and a toast is shown
                // when no app can open them. Returning true keeps the WebView from loading them
                // itself.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastHelper.show(WebViewActivity.this, "未安装微信");
                    }
                    return true;
                } else if (url.startsWith("https://wx.tenpay.com")) {
                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put("Referer", ApiEnvironmentModel.getIsTest() ? ApiConfig.TEST_HOST : ApiConfig.HOST);
                    view.loadUrl(url, headerMap);
                    return true;
                } else {
                    // Any other URL goes to BridgeWebViewClient, which also recognises the
                    // bridge's own message URLs.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // Runs for every resource request, so sub-resources on app hosts also get the
                // cookie before they load.
                syncCookie(WebViewActivity.this, url, cookieToken);
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                syncCookie(WebViewActivity.this, url, cookieToken);
                super.onPageFinished(webView, url);

                // Defines img() in the page. When the page has at least three img elements, img()
                // sends the third one's src (index 2) to jsAndroid.onFindImage; the next loadUrl
                // calls it. With five images, thumbUrl becomes the third image's src; with two,
                // thumbUrl keeps its earlier value.
                webView.loadUrl("javascript:" +
                        "function img(){" +
                        "var href=document.getElementsByTagName(\"img\");\n" +
                        "if(href.length>=3){\n" +
                        "\t\t \t   var a=document.getElementsByTagName(\"img\")[2];\n" +
                        "\t\t \t   window.jsAndroid.onFindImage(a.src);\n" +
                        "}\n" +
                        "}");

                webView.loadUrl("javascript:img()");
            }
        });
        // The initial url gets its cookie before the first load. The bridge handlers are
        // registered right after loadUrl.
        syncCookie(this, url, authToken);
        // DefaultHandler answers bridge calls whose name has no registered handler.
        webView.setDefaultHandler(new DefaultHandler());
        webView.loadUrl(url);

        // JS 调用的处理器
        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Gson gson = new Gson();
                shareModel = gson.fromJson(data, HtmlModel.class);
                if (shareModel == null || shareModel.extra_btns == null || shareModel.extra_btns.size() <= 0) {
                    shareAdapter.setItems(null);
                } else {
                    shareAdapter.setItems(shareModel.extra_btns);
                }
                shareLayout.setVisibility(View.VISIBLE);
            }
        });
        webView.registerHandler("closePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });
        // Opens the url from the JSON in a new WebViewActivity on top of this one, with default
        // title and share settings.
        webView.registerHandler("jumpToWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Gson gson = new Gson();
                HtmlModel model = gson.fromJson(data, HtmlModel.class);
                open(WebViewActivity.this, model.url);
            }
        });
        // The parsed image list goes to the preview pager; onBackPressed hides the pager while it
        // is visible.
        webView.registerHandler("imagePreview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Gson gson = new Gson();
                ImgsModel imgsModel = gson.fromJson(data, ImgsModel.class);
                imagePager.setImgs(imgsModel);
            }
        });
    }

    /**
     * Opens the system share sheet with the url as plain text.
     */
    public void shareText(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(intent);
    }

    private void openFileChooser(String[] acceptType) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (acceptType.length > 0) {
            if (acceptType[0].contains("image")) {
                i.setType("image/*");
            } else {
                i.setType(acceptType[0]);
            }
            startActivityForResult(Intent.createChooser(i, "Chooser"), 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes only from openFileChooser. If no callback is pending, an error toast is
        // shown instead.
        if (requestCode == 100) {
            if (filePathCallback != null) {
                handleFileResult(resultCode, data);
            } else {
                ToastHelper.show(this, "发生错误");
            }
        }
    }

    /**
     * 处理文件结果
     */
    private void handleFileResult(int resultCode, Intent data) {
        // Each path calls onReceiveValue once, with a one-element array or with null on cancel or
        // missing data. Clearing the field afterwards leaves the next onShowFileChooser a fresh
        // slot.
        if (Activity.RESULT_OK == resultCode) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Uri[] uris = new Uri[]{uri};
                    filePathCallback.onReceiveValue(uris);
                } else {
                    filePathCallback.onReceiveValue(null);
                }

            } else {
                filePathCallback.onReceiveValue(null);
            }
        } else {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = null;
    }

    /**
     * Writes the cookie "auth_token=<token>" only when url and token are non-empty and the url's
     * host belongs to the app; other hosts never get it. Before Lollipop,
     * CookieSyncManager.createInstance must run before CookieManager is used; flush persists the
     * cookie.
     */
    public static void syncCookie(Context context, String url, String authToken) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(authToken) && isAppHost(url)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String value = "auth_token=" + authToken;
            cookieManager.setCookie(url, value);
            cookieManager.flush();
        }
    }

    /**
     * Uses a lowercased host. A URL with no host, such as a "javascript:" or relative URL, returns
     * false.
     */
    private static boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return matchesHost(host, ApiConfig.HOST) || matchesHost(host, ApiConfig.TEST_HOST);
    }

    private static boolean matchesHost(String host, String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        String baseHost = Uri.parse(baseUrl).getHost();
        if (TextUtils.isEmpty(baseHost)) {
            return false;
        }
        baseHost = baseHost.toLowerCase(Locale.ROOT);
        return host.equals(baseHost) || host.endsWith("." + baseHost);
    }

    class JsBridge {
        @JavascriptInterface
        public void onFindImage(String imgSrc) {
            // 通过JS回调得到的值可以赋值给一个全局变量做备用
            thumbUrl = imgSrc;
        }
    }

    /**
     * Holds the third image src of the last finished page and serves as a fallback share
     * thumbnail.
     */
    private String thumbUrl;

    /**
     * Thumbnail priority: the page-supplied imageUrl, then thumbUrl, then the bundled afd_logo
     * drawable decoded to a bitmap.
     */
    private void shareToPlatform(SHARE_MEDIA shareMedia, String title, String desc, String url, String imageUrl) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        //缩略图
        if (!TextUtils.isEmpty(imageUrl)) {
            web.setThumb(new UMImage(this, imageUrl));
        } else if (!TextUtils.isEmpty(thumbUrl)) {
            web.setThumb(new UMImage(this, thumbUrl));
        } else {
            web.setThumb(new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.afd_logo)));
        }
        web.setDescription(desc);//描述
        new ShareAction(this).setPlatform(shareMedia)
                .withMedia(web)
                .share();
    }

    /**
     * Landscape turns on fullscreen and portrait turns it off, matching the orientations set when
     * a video view is shown and hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: //切换为横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT: //切换为竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    /**
     * 保存base64图片
     */
    private void saveBase64Image(String base64Data) {
        try {
            // A data URL such as "data:image/png;base64,XXXX" splits into a header and a payload,
            // and parts[1] is the payload. With no comma, the index error is caught below; bytes
            // that do not decode give a null bitmap and nothing is saved.
            String[] parts = base64Data.split(",");
            byte[] bytes = Base64.decode(parts[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            if (bitmap != null) {
                // The file is named after the current time in milliseconds with a .jpg extension,
                // and is always re-encoded as JPEG.
                saveBitmap(bitmap, System.currentTimeMillis() + ".jpg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveBitmap(Bitmap bitmap, String fileName) {
        // The download directory is created on first use; the image is written at JPEG quality
        // 100.
        File downloadDir = new File(AppUtils.appDownloadDir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        File file = new File(AppUtils.appDownloadDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            ToastHelper.showLong(this, "保存成功 路径：Download/憶创坊");


            // The media-scanner broadcast makes the new file visible to gallery apps.
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(intent);
        } catch (Exception e) {
            ToastHelper.show(this, "保存失败");
        } finally {
            // Closes the stream when an exception skipped the close in the try block.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
