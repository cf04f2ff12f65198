package net.garletor.garletor.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One page of message dialogs.
 */
public class MessageListModel {

    public List<MessageModel> list;

    public static class MessageModel {
        public User user;
        public int unread_count;
        /**
         * Unix time in seconds.
         */
        public long send_time;
        public String desc;
        public SponsorInfo sponsor_info;

        /**
         * Formats unix seconds as "MM-dd HH:mm" in the device's time zone.
         */
        public String getTime(long sendTime) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(sendTime * 1000));
        }
    }

    public static class User {
        public String user_id;
        public String name;
        public String avatar;
    }

    public static class SponsorInfo {
        public Detail out_detail;
        public Detail in_detail;
    }

    public static class Detail {
        public String all_sum_amount;
    }

}
