package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One scoring sheet, shown as its image.
 */
public class ScoresModel {

    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    /**
     * Path relative to the image host.
     */
    @JsonProperty("image")
    private String image;

    public ScoresModel() {
    }

    public String getImage() {
        return image;
    }
}
