// Stand-in for the Pgyer update SDK (not served here): the app info of a new version.
package com.pgyersdk.i.a;

public class a_2 {
    public String downloadUrl;

    public a_2(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String b() {
        return downloadUrl;
    }
}
