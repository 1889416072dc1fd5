package com.qs.model.modelsyncdata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.qs.database.Category;

import java.util.List;

/**
 * Answer to the upload of a local patient: its server id and its categories, each with the local
 * MaCategory and the server's NewMaCategory (Category's own bean names).
 */
public class BenhNhanModel {

    @JsonProperty("id")
    private int id;

    @JsonProperty("categories")
    private List<Category> categories;

    public BenhNhanModel() {
    }

    public int getId() {
        return id;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
