/*
 * A generic page envelope that Jackson fills from JSON; each subclass fixes T, so the element type
 * is known when deserializing.
 */
package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of a list: {"total", "data"}.
 */
public class PageResponse<T> {

    @JsonProperty("total")
    private int total;

    @JsonProperty("data")
    private List<T> data;

    public int getTotal() {
        return total;
    }

    public List<T> getData() {
        return data;
    }
}
