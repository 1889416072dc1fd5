package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of a list: {"total", "data"}.
 */
public class NewsResponse {

    @JsonProperty("total")
    private int total;

    @JsonProperty("data")
    private List<NewsModel> data;

    public NewsResponse() {
    }

    public int getTotal() {
        return total;
    }

    public List<NewsModel> getData() {
        return data;
    }
}
