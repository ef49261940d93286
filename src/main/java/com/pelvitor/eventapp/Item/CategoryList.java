/*
 * Holds a category's id, name and image value, all set once in the constructor and then only read.
 */
package com.pelvitor.eventapp.Item;

public class CategoryList {

    private String cid, category_name, category_image;

    public CategoryList(String cid, String category_name, String category_image) {
        this.cid = cid;
        this.category_name = category_name;
        this.category_image = category_image;
    }

    public String getCid() {
        return cid;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_image() {
        return category_image;
    }
}
