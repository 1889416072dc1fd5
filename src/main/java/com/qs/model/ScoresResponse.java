package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of a list: {"total", "data"}.
 */
public class ScoresResponse {

    @JsonProperty("total")
    private int total;

    @JsonProperty("data")
    private List<ScoresModel> data;

    public ScoresResponse() {
    }

    public int getTotal() {
        return total;
    }

    public List<ScoresModel> getData() {
        return data;
    }
}
