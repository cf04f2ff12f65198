// Stand-in for the Pgyer update SDK (not served here): the update check listener.
package com.pgyersdk.i;

public abstract class c_2 {
    public abstract void a(Exception e);

    public abstract void a(com.pgyersdk.i.a.a_2 appInfo);

    public abstract void a();
}
