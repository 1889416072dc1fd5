package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Envelope with a payload: {"statusCode", "message", "data"}.
 */
public class Response<T> extends StatusResponse {

    @JsonProperty("data")
    private T data;

    public Response() {
    }

    public T getData() {
        return data;
    }
}
