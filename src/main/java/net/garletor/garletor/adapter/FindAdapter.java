/*
 * Binds FindListModel.FindItemModel entries to item_find rows in a RecyclerView. Each row shows a
 * cropped, rounded cover, a circular avatar, the name, the creator's category and two creator
 * stats. Tapping a row opens that user's profile URL in WebViewActivity. replaceItems and
 * appendItems change the constructor's list in place, so that list must be mutable and the caller
 * sees every change.
 */
package net.garletor.garletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.constant.ApiUrls;
import net.garletor.garletor.custom.CircleCropTransformation;
import net.garletor.garletor.custom.RoundedCornersTransformation;
import net.garletor.garletor.model.FindListModel;

public class FindAdapter extends RecyclerView.Adapter<FindAdapter.FindViewHolder> {

    private List<FindListModel.FindItemModel> items;
    private Context context;

    public FindAdapter(List<FindListModel.FindItemModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Clears and then refills the list, followed by a full refresh; passing an empty list leaves
     * the view empty.
     */
    public void replaceItems(List<FindListModel.FindItemModel> models) {
        this.items.clear();
        this.items.addAll(models);
        notifyDataSetChanged();
    }

    /**
     * Adds to the end, but still refreshes every row rather than only the inserted range.
     */
    public void appendItems(List<FindListModel.FindItemModel> models) {
        this.items.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public FindAdapter.FindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FindAdapter.FindViewHolder(LayoutInflater.from(context).inflate(R.layout.item_find, parent, false));
    }

    @Override
    public void onBindViewHolder(FindAdapter.FindViewHolder holder, final int position) {

        // A new listener is set on each bind. It reads items.get(position) when tapped, so it uses
        // the position as bound, not the row's current place after later list changes.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.open(context, ApiUrls.buildProfileUrl(items.get(position).user_id));
            }
        });

        // CenterCrop runs before RoundedCornersTransformation, so the cover is cropped to the
        // view's shape first and its corners are rounded afterwards.
        Glide.with(context).load(items.get(position).cover)
                .transform(new BitmapTransformation[] {new CenterCrop(context), new RoundedCornersTransformation(context)})
                .crossFade()
                .into(holder.coverImage);

        Glide.with(context).load(items.get(position).avatar)
                .transform(new BitmapTransformation[] {new CircleCropTransformation(context)})
                .crossFade()
                .into(holder.avatarImage);

        holder.titleView.setText(items.get(position).name);
        // creator and creator.category are read without checks, so each item needs both to be
        // non-null.
        holder.flagView.setText(items.get(position).creator.category.name);
        holder.actionView.setText("正在创作 " + items.get(position).creator.doing);
        // Example: a monthly_fans of 120 shows as "120 创作人次 / 月".
        holder.countView.setText(items.get(position).creator.monthly_fans + " 创作人次 / 月");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding needs no findViewById.
     */
    static class FindViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView coverImage;
        ImageView avatarImage;
        TextView titleView;
        TextView flagView;
        TextView actionView;
        TextView countView;

        public FindViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_item_find_main);
            coverImage = itemView.findViewById(R.id.iv_item_find_main);
            avatarImage = itemView.findViewById(R.id.iv_item_find_avatar);
            titleView = itemView.findViewById(R.id.tv_item_find_title);
            flagView = itemView.findViewById(R.id.tv_item_find_flag);
            actionView = itemView.findViewById(R.id.tv_item_find_action);
            countView = itemView.findViewById(R.id.tv_item_find_count);
        }
    }
}
