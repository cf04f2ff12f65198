/*
 * Hosts the feed in a BridgeWebView and links it to the native app. initWebView sets the user
 * agent, JavaScript and DOM storage, cookie sync with the cached login token, full-screen video,
 * and three JavaScript handlers. The share handler stores the page's data in htmlModel, which
 * share and getShareUrl read later when MainActivity's panel calls them. attachVideoLayout must
 * run before any video goes full screen, because onShowCustomView adds the video to that
 * container. When the page gave no values, the share actions fall back to the web view's current
 * title and url.
 */
package net.garletor.garletor.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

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

import net.garletor.garletor.R;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.constant.ApiUrls;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.custom.ImgViewPagerView;
import net.garletor.garletor.model.HtmlModel;
import net.garletor.garletor.model.ImgsModel;
import net.garletor.garletor.model.LoginModel;

/**
 * Fragment页面 - Main首页: the feed page in a bridge web view. The share panel lives in
 * MainActivity; its buttons call back into share, openInBrowser, copyLink and showMore here.
 */
public class MainFragment extends BaseFragment {
    public BridgeWebView webView;
    /**
     * Each share call from the page replaces this value, and it stays set until the next one.
     */
    public HtmlModel htmlModel; //页面传来的分享内容
    /**
     * The image preview overlay that the imagePreview handler fills.
     */
    public ImgViewPagerView overlayLayout; //图片预览
    private FrameLayout videoLayout; //全屏视频

    /**
     * MainActivity hands over its video container before this fragment's view exists.
     */
    public void attachVideoLayout(FrameLayout videoLayout) {
        this.videoLayout = videoLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        overlayLayout = rootView.findViewById(R.id.ipv_main);
        webView = rootView.findViewById(R.id.wv_main);
        initWebView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The share panel's adapter needs this fragment's web view.
        ((MainActivity) getActivity()).initShareList();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // The app name and version are appended to the default user agent, so pages can see they
        // run inside this app.
        settings.setUserAgentString(settings.getUserAgentString()
                + " garletor/" + AppUtils.getVersionName(getActivity()) + "/webview");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        LoginModel loginModel = CacheHelper.get(getActivity(), AppUtils.userInfoKey, LoginModel.class);
        // The token is read once when the view is built, so the cookie sync below keeps this value
        // for the life of the web view.
        final String authToken = loginModel != null ? loginModel.auth_token : "";

        webView.setWebChromeClient(new WebChromeClient() {
            private View customView;
            private CustomViewCallback customViewCallback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                //处理视频播放
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;
                // The video view goes into the container handed over by attachVideoLayout.
                videoLayout.addView(customView);
                videoLayout.setVisibility(View.VISIBLE);
                videoLayout.bringToFront();
                //横屏
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                if (customView == null)
                    return;
                videoLayout.removeView(customView);
                customView = null;
                videoLayout.setVisibility(View.GONE);
                // The web view is told the custom view is gone only after the view has been taken
                // out of the layout.
                customViewCallback.onCustomViewHidden();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // syncCookie only sets the cookie for the app's own hosts.
                WebViewActivity.syncCookie(getActivity(), url, authToken);
                // Calling super lets BridgeWebViewClient handle its own bridge urls and ordinary
                // loading.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The default handler answers bridge messages sent without a handler name.
        webView.setDefaultHandler(new DefaultHandler());

        // JS 调用的处理器
        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page's share data replaces any earlier value before the panel opens, so the
                // panel buttons use this page's values.
                htmlModel = new Gson().fromJson(data, HtmlModel.class);
                ((MainActivity) getActivity()).showSharePanel();
            }
        });
        webView.registerHandler("jumpToWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The url opens in a separate WebViewActivity, while the feed stays as it is.
                HtmlModel model = new Gson().fromJson(data, HtmlModel.class);
                WebViewActivity.open(getActivity(), model.url);
            }
        });
        webView.registerHandler("imagePreview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The JSON is parsed into an ImgsModel and handed to the preview overlay.
                overlayLayout.setImgs(new Gson().fromJson(data, ImgsModel.class));
            }
        });

        // The cookie is set before the first load, because shouldOverrideUrlLoading only runs for
        // later navigations.
        WebViewActivity.syncCookie(getActivity(), ApiUrls.feedUrl, authToken);
        webView.loadUrl(ApiUrls.feedUrl);
    }

    /**
     * The page's share values win over the page's own title and url where they are set.
     */
    public void share(SHARE_MEDIA platform) {
        // The web view's title and url are the defaults, and the description also defaults to the
        // url.
        String shareTitle = webView.getTitle();
        String shareUrl = webView.getUrl();
        String shareDesc = shareUrl;
        String sharePic = null;
        if (htmlModel != null) {
            if (!TextUtils.isEmpty(htmlModel.title)) {
                shareTitle = htmlModel.title;
            }
            if (!TextUtils.isEmpty(htmlModel.description)) {
                shareDesc = htmlModel.description;
            }
            if (!TextUtils.isEmpty(htmlModel.url)) {
                shareUrl = htmlModel.url;
            }
            if (!TextUtils.isEmpty(htmlModel.pic)) {
                sharePic = htmlModel.pic;
            }
        }
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);//标题
        //缩略图
        if (!TextUtils.isEmpty(sharePic)) {
            web.setThumb(new UMImage(getActivity(), sharePic));
        } else {
            // Without a picture from the page, the app logo is used as the thumbnail.
            web.setThumb(new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.drawable.afd_logo)));
        }
        web.setDescription(shareDesc);//描述
        // The share runs in the hosting activity on the platform that the panel picked.
        new ShareAction(getActivity()).setPlatform(platform)
                .withMedia(web)
                .share();
    }

    public void openInBrowser() {
        Intent intent = new Intent();
        // The link comes from getShareUrl, so it follows the same page-first rule as share.
        intent.setData(Uri.parse(getShareUrl()));
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    public void copyLink() {
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(getShareUrl());
        ToastHelper.show(getActivity(), "复制成功");
    }

    public void showMore() {
        // ACTION_SEND with plain text lets the user choose any app that accepts text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getShareUrl());
        startActivity(intent);
    }

    private String getShareUrl() {
        // The page's url wins only if it is non-empty. For example, a share message with an empty
        // url falls back to webView.getUrl().
        return (htmlModel == null || TextUtils.isEmpty(htmlModel.url)) ? webView.getUrl() : htmlModel.url;
    }
}
