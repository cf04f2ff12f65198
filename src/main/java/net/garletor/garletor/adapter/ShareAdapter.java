/*
 * Builds the share sheet grid: six fixed targets with bundled icons, followed by optional extra
 * AddPic entries passed to setItems. The fixed rows are wired, purely by position, to the click
 * listeners given to the constructor. Extra rows hide overlayLayout and call a JavaScript function
 * in the BridgeWebView. The list starts empty, so nothing shows until setItems runs.
 */
package net.garletor.garletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.model.AddPic;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

    private List<AddPic> items;
    private Context context;

    private View.OnClickListener wechatClickListener;
    private View.OnClickListener wechatCircleClickListener;
    private View.OnClickListener qqClickListener;
    private View.OnClickListener browserClickListener;
    private View.OnClickListener copyLinkClickListener;
    private View.OnClickListener moreClickListener;
    /**
     * The page that extra rows call into; overlayLayout is the container hidden just before that
     * call.
     */
    private BridgeWebView webView;
    private RelativeLayout overlayLayout;
    /**
     * Serialises each extra row's param into the JavaScript call's argument.
     */
    private Gson gson = new Gson();

    public ShareAdapter(Context context,
                        BridgeWebView webView,
                        RelativeLayout overlayLayout,
                        View.OnClickListener wechatClickListener,
                        View.OnClickListener wechatCircleClickListener,
                        View.OnClickListener qqClickListener,
                        View.OnClickListener browserClickListener,
                        View.OnClickListener copyLinkClickListener,
                        View.OnClickListener moreClickListener) {
        items = new ArrayList<>();
        this.context = context;
        this.wechatClickListener = wechatClickListener;
        this.wechatCircleClickListener = wechatCircleClickListener;
        this.qqClickListener = qqClickListener;
        this.browserClickListener = browserClickListener;
        this.copyLinkClickListener = copyLinkClickListener;
        this.moreClickListener = moreClickListener;
        this.webView = webView;
        this.overlayLayout = overlayLayout;
    }

    /**
     * Rebuilds the list from scratch on each call: the six defaults come first, then models if it
     * is non-null. Example: three models give nine rows, with the models at positions 6 to 8.
     */
    public void setItems(List<AddPic> models) {
        items.clear();

        List<AddPic> defaultItems = new ArrayList<>();

        AddPic wechat = new AddPic();
        wechat.drawableIcon = R.drawable.umeng_socialize_wechat;
        wechat.title = "微信好友";

        AddPic wechatCircle = new AddPic();
        wechatCircle.drawableIcon = R.drawable.umeng_socialize_wxcircle;
        wechatCircle.title = "朋友圈";

        AddPic qq = new AddPic();
        qq.drawableIcon = R.drawable.umeng_socialize_qq;
        qq.title = "QQ";

        AddPic browser = new AddPic();
        browser.drawableIcon = R.drawable.share_chrome;
        browser.title = "浏览器打开";

        AddPic copyLink = new AddPic();
        copyLink.drawableIcon = R.drawable.share_paperclip;
        copyLink.title = "复制链接";

        AddPic more = new AddPic();
        more.drawableIcon = R.drawable.share_more;
        more.title = "更多";

        // This order must match the position-to-listener mapping in onBindViewHolder. Reordering
        // here alone would wire a title to another target's action.
        defaultItems.add(wechat);
        defaultItems.add(wechatCircle);
        defaultItems.add(qq);
        defaultItems.add(browser);
        defaultItems.add(copyLink);
        defaultItems.add(more);

        items.addAll(defaultItems);

        if(models != null) {
            items.addAll(models);
        }

        notifyDataSetChanged();
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareAdapter.ShareViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ShareViewHolder holder, final int position) {

        // Positions 0 to 5 are the defaults added by setItems; any position from 6 up is an extra
        // entry.
        if(position == 0) {
            holder.container.setOnClickListener(wechatClickListener);
        } else if(position == 1) {
            holder.container.setOnClickListener(wechatCircleClickListener);
        } else if(position == 2) {
            holder.container.setOnClickListener(qqClickListener);
        } else if(position == 3) {
            holder.container.setOnClickListener(browserClickListener);
        } else if(position == 4) {
            holder.container.setOnClickListener(copyLinkClickListener);
        } else if(position == 5) {
            holder.container.setOnClickListener(moreClickListener);
        } else {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    overlayLayout.setVisibility(View.GONE);
                    // This calls the row's func_name in the page, with gson.toJson(param) as its only
                    // argument. It uses the position captured at bind time.
                    webView.loadUrl("javascript:" + items.get(position).func_name + "(" + gson.toJson(items.get(position).param) + ")");
                }
            });
        }

        // A positive drawableIcon, as each default has, is loaded as a resource. Otherwise the
        // icon field is loaded, with a bundled placeholder when getIconResForTitle knows the title
        // and none when it does not.
        if(items.get(position).drawableIcon > 0) {
            Glide.with(context)
                    .load(Integer.valueOf(items.get(position).drawableIcon))
                    .crossFade()
                    .into(holder.iconView);
        } else if(getIconResForTitle(items.get(position).title) > 0) {
            Glide.with(context)
                    .load(items.get(position).icon)
                    .placeholder(getIconResForTitle(items.get(position).title))
                    .crossFade()
                    .into(holder.iconView);
        } else {
            Glide.with(context)
                    .load(items.get(position).icon)
                    .placeholder(null)
                    .crossFade()
                    .into(holder.iconView);
        }

        holder.titleView.setText(items.get(position).title);

    }

    /**
     * Maps a title to a bundled placeholder drawable. Only one title has one, and every other
     * title gives 0, which the caller treats as no placeholder.
     */
    public int getIconResForTitle(String title) {

        if(title.equals("保存图片并分享")) {
            return R.drawable.share_save;
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's click target, icon and title, looked up once per inflated row.
     */
    static class ShareViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView iconView;
        TextView titleView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_share_item);
            iconView = itemView.findViewById(R.id.iv_share_item);
            titleView = itemView.findViewById(R.id.tv_share_item);
        }
    }
}
