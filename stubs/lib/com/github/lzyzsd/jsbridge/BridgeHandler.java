// Stand-in for the JsBridge library (not served here): handles one named call from a page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
