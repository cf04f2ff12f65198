package net.garletor.garletor.constant;

import android.content.Context;

import com.d.a.j;

public class ToastUtils {

    /**
     * The flag only picks which of two fixed messages is passed to j.a.
     */
    public static void showNetworkMessage(Context context, boolean isNetworkUnstable) {
        if (isNetworkUnstable) {
            j.a(context, "网络不稳定，请稍候再试");
        } else {
            j.a(context, "发生错误");
        }
    }

}
