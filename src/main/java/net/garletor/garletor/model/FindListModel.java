/*
 * One page of creators; each item carries its id, name, avatar and cover, and nests a Creator that
 * holds its Category, a doing text and a monthly_fans count.
 */
package net.garletor.garletor.model;

import java.util.List;

/**
 * One page of creators.
 */
public class FindListModel {

    public List<FindItemModel> list;

    public static class FindItemModel {
        public String user_id;
        public String name;
        public String avatar;
        public String cover;
        public Creator creator;
    }

    public static class Creator {
        public Category category;
        public String doing;
        public int monthly_fans;
    }

    public static class Category {
        public String category_id;
        public String name;
    }

}
