// Stand-in for the ConvenientBanner library (not served here): child 0 holds one page per item
// (one shown at a time), child 1 is the row of indicator dots; startTurning moves to the next page.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.List;

public class ConvenientBanner extends RelativeLayout {
    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final FrameLayout pages;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int[] indicatorRes;
    private int current;
    private long interval;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (pages.getChildCount() > 0) {
                showPage((current + 1) % pages.getChildCount());
            }
            handler.postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages sit in a FrameLayout and are switched only by visibility, so they can't be swiped,
        // unlike the library, which pages them in a ViewPager.
        pages = new FrameLayout(context);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(dots, lp);
    }

    public ConvenientBanner setPages(CBViewHolderCreator creator, List data) {
        pages.removeAllViews();
        dots.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Object item : data) {
            View page = inflater.inflate(creator.getLayoutId(), pages, false);
            Holder holder = creator.createHolder(page);
            holder.updateUI(item);
            pages.addView(page);
            dots.addView(new ImageView(getContext()));
        }
        showPage(0);
        return this;
    }

    public ConvenientBanner setPageIndicator(int[] res) {
        indicatorRes = res;
        showPage(current);
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        if (align == PageIndicatorAlign.ALIGN_PARENT_LEFT) {
            lp.addRule(ALIGN_PARENT_LEFT);
        } else if (align == PageIndicatorAlign.ALIGN_PARENT_RIGHT) {
            lp.addRule(ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(CENTER_HORIZONTAL);
        }
        dots.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner startTurning(long ms) {
        interval = ms;
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, ms);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private void showPage(int index) {
        current = index;
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            if (indicatorRes != null) {
                ((ImageView) dots.getChildAt(i)).setImageResource(indicatorRes[i == index ? 1 : 0]);
            }
        }
    }
}
