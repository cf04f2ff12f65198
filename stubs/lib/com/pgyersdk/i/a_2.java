// Stand-in for the Pgyer update SDK (not served here): the download listener.
package com.pgyersdk.i;

import java.io.File;

public abstract class a_2 {
    public abstract void a(Integer... values);

    public abstract void a();

    public abstract void a(File file);
}
