/*
 * Feeds MessageListModel.MessageModel conversations to a list widget as item_message rows. getView
 * reuses rows through a MessageViewHolder kept in the view's tag. It fills the avatar, unread
 * badge, name, time, preview text and two optional sponsor amounts. A tap clears the unread count
 * and opens the conversation in WebViewActivity. replaceMessages and appendMessages edit the
 * constructor's list in place, and getMessages returns that same list.
 */
package net.garletor.garletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.constant.ApiUrls;
import net.garletor.garletor.custom.CircleCropTransformation;
import net.garletor.garletor.model.MessageListModel;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<MessageListModel.MessageModel> messages;

    public MessageAdapter(Context context, List<MessageListModel.MessageModel> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void replaceMessages(List<MessageListModel.MessageModel> models) {
        this.messages.clear();
        this.messages.addAll(models);
        notifyDataSetChanged();
    }

    public void appendMessages(List<MessageListModel.MessageModel> models) {
        this.messages.addAll(models);
        notifyDataSetChanged();
    }

    public List<MessageListModel.MessageModel> getMessages() {
        return messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final MessageViewHolder holder;

        // A null view means there is no row to recycle: inflate one, find its children once and
        // store them as the tag. Otherwise reuse the stored holder.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_message, viewGroup, false);
            holder = new MessageViewHolder();
            holder.container = view.findViewById(R.id.ll_item_message_main);
            holder.avatarImage = view.findViewById(R.id.iv_item_message_avatar);
            holder.countView = view.findViewById(R.id.tv_item_message_count);
            holder.nameView = view.findViewById(R.id.tv_item_message_name);
            holder.timeView = view.findViewById(R.id.tv_item_message_time);
            holder.contentView = view.findViewById(R.id.tv_item_message_content);
            holder.moneyOutView = view.findViewById(R.id.tv_item_message_money_out);
            holder.moneyInView = view.findViewById(R.id.tv_item_message_money_in);
            view.setTag(holder);
        } else {
            holder = (MessageViewHolder) view.getTag();
        }

        final MessageListModel.MessageModel message = messages.get(i);

        // On tap, MainActivity's unread total is reduced by this message's unread_count before
        // that count is zeroed, so the order matters. The cast requires the adapter's context to
        // be a MainActivity. The badge is hidden right away, and the zeroed model keeps it hidden
        // on later binds.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).reduceUnreadCount(message.unread_count);
                holder.countView.setVisibility(View.GONE);
                message.unread_count = 0;
                WebViewActivity.openWithTitle(context, ApiUrls.buildMessageUrl(messages.get(i).user.user_id), "与" + message.user.name + "的私信");
            }
        });

        Glide.with(context).load(message.user.avatar)
                .transform(new BitmapTransformation[] {new CircleCropTransformation(context)})
                .crossFade()
                .into(holder.avatarImage);

        // Each bind sets both the text and the visibility, because a recycled row may still show a
        // previous message's badge.
        if(message.unread_count > 0) {
            holder.countView.setText("" + message.unread_count);
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setText("");
            holder.countView.setVisibility(View.GONE);
        }

        holder.nameView.setText(message.user.name);
        holder.timeView.setText(message.getTime(message.send_time));
        holder.contentView.setText(message.desc);

        // The amount is a string. A null sponsor_info or a null or non-numeric amount throws into
        // the catch, which hides the line. Example: "12.50" parses to 12.5 and is shown as
        // written, while "0" hides it.
        try {
            if (message.sponsor_info.out_detail != null && Float.parseFloat(message.sponsor_info.out_detail.all_sum_amount) > 0) {
                holder.moneyOutView.setVisibility(View.VISIBLE);
                holder.moneyOutView.setText("为TA创作 ￥" + message.sponsor_info.out_detail.all_sum_amount);
            } else {
                holder.moneyOutView.setVisibility(View.GONE);
                holder.moneyOutView.setText("");
            }
        } catch (Exception e) {
            holder.moneyOutView.setVisibility(View.GONE);
            holder.moneyOutView.setText("");
        }

        // The incoming amount follows the same rule in its own try, so a failure here leaves the
        // outgoing line as set above.
        try {
            if (message.sponsor_info.in_detail != null && Float.parseFloat(message.sponsor_info.in_detail.all_sum_amount) > 0) {
                holder.moneyInView.setVisibility(View.VISIBLE);
                holder.moneyInView.setText("为你创作 ￥" + message.sponsor_info.in_detail.all_sum_amount);
            } else {
                holder.moneyInView.setVisibility(View.GONE);
                holder.moneyInView.setText("");
            }
        } catch (Exception e) {
            holder.moneyInView.setVisibility(View.GONE);
            holder.moneyInView.setText("");
        }


        return view;
    }

    /**
     * Child views of one row, found once when the row is inflated.
     */
    private class MessageViewHolder {
        LinearLayout container;
        ImageView avatarImage;
        TextView countView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView moneyOutView;
        TextView moneyInView;
    }
}
