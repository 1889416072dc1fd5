package com.qs.datamodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Push payload: {"type": "tin_tuc" | "benh_nhan", "id", "message", "name"}.
 */
public class GcmModel {

    @JsonProperty("type")
    private String type;

    /**
     * News or patient id, as text.
     */
    @JsonProperty("id")
    private String id;

    /**
     * "add_benh_nhan", "update_benh_nhan" or "delete_benh_nhan", also the name of the string shown.
     */
    @JsonProperty("message")
    private String message;

    /**
     * Patient name, for a deleted patient.
     */
    @JsonProperty("name")
    private String name;

    public GcmModel() {
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }
}
