package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of a list: {"total", "data"}.
 */
public class PatientResponse {

    @JsonProperty("total")
    private int total;

    @JsonProperty("data")
    private List<PatientData> data;

    public PatientResponse() {
    }

    public List<PatientData> getData() {
        return data;
    }
}
