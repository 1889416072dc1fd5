package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of a list: {"total", "data"}.
 */
public class KhamBenhResponse {

    @JsonProperty("total")
    private int total;

    @JsonProperty("data")
    private List<KhamBenhData> data;

    public KhamBenhResponse() {
    }

    public List<KhamBenhData> getData() {
        return data;
    }
}
