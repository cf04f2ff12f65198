// Stand-in for the Umeng share SDK (not served here): the package name of the context Umeng common holds.
package com.umeng.socialize.utils;

import com.umeng.commonsdk.service.UMGlobalContext;

public class ContextUtil {
    public static String getPackageName() {
        return UMGlobalContext.getAppContext().getPackageName();
    }
}
