// Stand-in for the JsBridge library (not served here): a WebView whose page calls
// window.bridge.callHandler(name, data); the call reaches the handler registered under that name,
// else the default handler, on the main thread. Replies go to the page's window.onBridgeReply(name, data).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
        // The page reaches handlers through an added JavaScript interface here, whereas the
        // library passes calls through URLs that its web view client intercepts.
        addJavascriptInterface(new PageCalls(this), "bridge");
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new PageCalls(this), "bridge");
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /* The object the page sees as window.bridge. */
    public static class PageCalls {
        private final BridgeWebView view;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public PageCalls(BridgeWebView view) {
            this.view = view;
        }

        @JavascriptInterface
        public void callHandler(final String handlerName, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = view.handlers.get(handlerName);
                    if (handler == null) {
                        handler = view.defaultHandler;
                    }
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String reply) {
                            view.loadUrl("javascript:window.onBridgeReply&&window.onBridgeReply("
                                    + JSONObject.quote(handlerName) + "," + JSONObject.quote(reply) + ")");
                        }
                    });
                }
            });
        }
    }
}
