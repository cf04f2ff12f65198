/*
 * Builds a swipeable strip of image pages from a list of urls. The constructor adds a ViewPager
 * that fills the layout. setViewUrls makes one ImageView per url, has the ImageLoader fill it, and
 * gives that fixed list to a PagerAdapter, which adds and removes the same views as the pager
 * asks. Each page's click handler reads the listener field at tap time, so a listener set after
 * setViewUrls still takes effect.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad strip on the main screen: a pager with one image page per url, filled through the
 * ImageLoader. A tap on a page reports its position.
 */
public class BannerLayout extends RelativeLayout {
    private ViewPager viewPager;
    private ImageLoader imageLoader;
    private OnBannerItemClickListener onBannerItemClickListener;

    public BannerLayout(Context context) {
        // Passing null attributes routes code-built banners through the same constructor, so they
        // also get the pager.
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    /**
     * Set the ImageLoader first: every page's image is requested here.
     */
    public void setViewUrls(List<String> urls) {
        final List<ImageView> pages = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            // A final copy per loop pass gives each click handler its own index; for example, the
            // third page reports 2.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // MainActivity's fallback banner sets no listener.
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onItemClick(position);
                    }
                }
            });
            // The loader must already be set: with a null imageLoader this call throws a
            // NullPointerException.
            imageLoader.displayImage(getContext(), urls.get(i), imageView);
            pages.add(imageView);
        }
        // Each call installs a new adapter, which replaces any pages from an earlier call; an
        // empty url list gives a pager with no pages.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is the view itself, because instantiateItem returns that view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The views are built once and reused, so destroyItem removes the same view that
                // can be added again when the page comes back.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }
        });
    }

    public interface ImageLoader {
        void displayImage(Context context, String url, ImageView imageView);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
