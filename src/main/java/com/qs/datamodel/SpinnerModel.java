package com.qs.datamodel;

/**
 * One spinner row: the code sent to the server and the label shown.
 */
public class SpinnerModel {

    private String key;
    private String value;

    public SpinnerModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
