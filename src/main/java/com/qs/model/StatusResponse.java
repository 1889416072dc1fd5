package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Envelope of every server answer: {"statusCode", "message"}; Response adds "data".
 */
public class StatusResponse {

    @JsonProperty("statusCode")
    private boolean statusCode;

    @JsonProperty("message")
    private String message;

    public StatusResponse() {
    }

    public boolean isStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
