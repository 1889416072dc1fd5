package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One news item; passed between screens in Bundles and Intents.
 */
public class NewsModel implements Serializable {

    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    /**
     * HTML.
     */
    @JsonProperty("description")
    private String description;

    /**
     * Path relative to the image host; may be empty.
     */
    @JsonProperty("image")
    private String image;

    @JsonProperty("created_at")
    private String createdAt;

    public NewsModel() {
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
