package net.garletor.garletor.constant;

import android.content.Context;

import com.common.util.ToastHelper;

public class ToastUtils {

    /**
     * The flag only picks which of two fixed messages is passed to ToastHelper.show.
     */
    public static void showNetworkMessage(Context context, boolean isNetworkUnstable) {
        if (isNetworkUnstable) {
            ToastHelper.show(context, "网络不稳定，请稍候再试");
        } else {
            ToastHelper.show(context, "发生错误");
        }
    }

}
