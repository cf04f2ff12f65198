// Stand-in for the JsBridge library (not served here): answers the page that made a call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
