/*
 * Shapes user data as nested public fields: the user with an optional creator block, a money
 * summary and a list of sponsoring entries.
 */
package net.garletor.garletor.model;

import java.util.List;

import net.garletor.garletor.custom.EmptyPlaceholderView;

public class UserModel {

    public static class Sponsoring {
        public SUser user;
    }

    /**
     * Carries the same display fields as User but no creator block.
     */
    public static class SUser {
        public String avatar;
        public String name;
        public String url_slug;
        public int is_verified;
    }

    public static class User {
        public String name;
        public String avatar;
        public String url_slug;
        public int is_verified;
        public Creator creator;
    }

    public static class Creator {
        public String doing;
        public String category_id;
    }

    /**
     * Balance and monthly amount are kept as strings while the sponsor count is an int.
     */
    public static class Summary extends EmptyPlaceholderView {
        public String balance;
        public int month_sponsor_count;
        public String month_amount;
    }

    public User user;

    public Summary summary;

	public List<Sponsoring> sponsoring;

}
