/*
 * Pairs a category id with its name. Both are set once in the constructor, have no setters and
 * carry no Gson annotations.
 */
package com.cyterix.android.item;

public class CategoryList {

    private String cid;

    private String category_name;

    public CategoryList(String cid, String category_name) {
        this.cid = cid;
        this.category_name = category_name;
    }

    public String getCid() {
        return cid;
    }

    public String getCategory_name() {
        return category_name;
    }
}
