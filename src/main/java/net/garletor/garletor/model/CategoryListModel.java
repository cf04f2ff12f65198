/*
 * Reply payload listing categories, each with its id and display name.
 */
package net.garletor.garletor.model;

import java.util.List;

public class CategoryListModel {

    public List<CategoryModel> list;

    public static class CategoryModel {
        public String category_id;
        public String name;
    }

}
