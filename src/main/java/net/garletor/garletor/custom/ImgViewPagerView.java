/*
 * Swipeable image viewer over an ImgsModel. setImgs makes the view visible, builds one
 * ImageItemView per URL, and hands the pages to a ViewPager adapter. It also binds a circle
 * indicator to the pager and opens on the URL equal to imgs.current. Tapping any image hides the
 * whole viewer, and tapping a circle moves the pager to that page.
 */
package net.garletor.garletor.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.adapter.CustomViewPagerAdapter;
import net.garletor.garletor.model.ImgsModel;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class ImgViewPagerView extends FrameLayout {
    private Context context;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private ImgsModel imgs;
    DialogInterface.OnClickListener clickListener;


    public ImgViewPagerView(@NonNull Context context) {
        this(context, null);
    }

    public ImgViewPagerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgViewPagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_imgvp, this, true);
        viewPager = rootView.findViewById(R.id.vp_vp);
        magicIndicator = rootView.findViewById(R.id.vp_magic_indicator);
    }

    /**
     * Each call rebuilds every page and the indicator, replacing the previous adapter.
     */
    public void setImgs(ImgsModel imgs) {
        this.setVisibility(VISIBLE);
        this.imgs = imgs;
        List<ImageItemView> list = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < imgs.urls.size(); i++) {
            // If current appears more than once, the last match wins. For urls [a, b, a] with
            // current a, index is 2. If current is absent, index stays 0.
            if (imgs.urls.get(i).equals(imgs.current)) {
                index = i;
            }
            ImageItemView imageItemView = new ImageItemView(context);
            imageItemView.bindData(imgs.urls.get(i), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImgViewPagerView.this.setVisibility(GONE);
                }
            });
            list.add(imageItemView);
        }

        CustomViewPagerAdapter customViewPagerAdapter = new CustomViewPagerAdapter(list);
        viewPager.setAdapter(customViewPagerAdapter);
        CircleNavigator circleNavigator = new CircleNavigator(context);
        circleNavigator.setCircleCount(imgs.urls.size());
        circleNavigator.setNormalCircleColor(Color.LTGRAY);
        circleNavigator.setSelectedCircleColor(getResources().getColor(R.color.mainColor));
        circleNavigator.setCircleClickListener(new CircleNavigator.CircleClickListener() {
            @Override
            public void onClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        magicIndicator.setNavigator(circleNavigator);
        // Binding forwards page changes to the indicator, so the selected circle follows swipes as
        // well as taps.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Passing false jumps straight to the starting page without a scroll animation.
        viewPager.setCurrentItem(index, false);
    }


    /**
     * Maps every lifecycle event to ON_DESTROY, whatever the input.
     */
    Function<Lifecycle.Event, Lifecycle.Event> lifecycleMapper = new Function<Lifecycle.Event, Lifecycle.Event>() {
        @Override
        public Lifecycle.Event apply(Lifecycle.Event lifecycleEvent) throws Exception {
            return Lifecycle.Event.ON_DESTROY;
        }
    };

}
