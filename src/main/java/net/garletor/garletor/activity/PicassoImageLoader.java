/*
 * Loads each banner image for BannerLayout by passing its URL and target ImageView to Glide.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/*
* 图片加载框架Glide实现图片加载
*/

public class PicassoImageLoader implements BannerLayout.ImageLoader {
    @Override
    public void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
