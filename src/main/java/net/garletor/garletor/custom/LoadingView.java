/*
 * Overlay that shows a loading layout. It starts hidden, and show and hide only switch its
 * visibility between VISIBLE and GONE. setColors recolors the inner container and the text.
 */
package net.garletor.garletor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.garletor.garletor.R;

public class LoadingView extends RelativeLayout {
    private Context context;
    private RelativeLayout container;
    private TextView loadingText;


    public LoadingView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    /**
     * Every constructor calls this, so the child views exist before setColors is used.
     */
    void initView(){
        View rootview = LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        container = rootview.findViewById(R.id.rl_parent);
        loadingText = rootview.findViewById(R.id.tv);
        this.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        // Starting GONE means the overlay appears only after an explicit show().
        this.setVisibility(GONE);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Colors the child views, not this view, whose own background stays transparent.
     */
    public void setColors(int backgroundColor, int textColor) {
        container.setBackgroundColor(backgroundColor);
        loadingText.setTextColor(textColor);
    }

}
