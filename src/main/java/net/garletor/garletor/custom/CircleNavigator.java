package net.garletor.garletor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.common.utils.DensityUtils;

import net.lucode.hackware.magicindicator.IPagerNavigator;

/**
 * Dot indicator for MagicIndicator: one dot per page in a centred row, the current page's dot in
 * the selected colour. ViewPagerHelper.bind moves the selection; a tap on a dot reports its index.
 */
public class CircleNavigator extends View implements IPagerNavigator {
    int circleCount;
    int currentIndex;
    private int normalCircleColor;
    private int selectedCircleColor;
    private CircleClickListener circleClickListener;

    private float radius;
    private float spacing;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleNavigator(Context context) {
        super(context);
        radius = DensityUtils.dp2px(context, 3.0F);
        spacing = DensityUtils.dp2px(context, 8.0F);
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        invalidate();
    }

    public void setNormalCircleColor(int normalCircleColor) {
        this.normalCircleColor = normalCircleColor;
        invalidate();
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        this.selectedCircleColor = selectedCircleColor;
        invalidate();
    }

    public void setCircleClickListener(CircleClickListener circleClickListener) {
        this.circleClickListener = circleClickListener;
    }

    /**
     * x of the first dot's left edge; each dot with its gap takes 2 * radius + spacing.
     */
    private float getStartX() {
        return (getWidth() - (circleCount * 2 * radius + (circleCount - 1) * spacing)) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float startX = getStartX();
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == currentIndex ? selectedCircleColor : normalCircleColor);
            canvas.drawCircle(startX + radius + i * (2 * radius + spacing), getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (circleClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Half a gap on each side of a dot counts as that dot.
            float offset = event.getX() - getStartX() + spacing / 2;
            int index = (int) Math.floor(offset / (2 * radius + spacing));
            if (index >= 0 && index < circleCount) {
                circleClickListener.onClick(index);
            }
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface CircleClickListener {
        void onClick(int position);
    }
}
