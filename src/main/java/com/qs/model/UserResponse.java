package com.qs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The signed-in user as login answers it. It is also kept in preferences as this JSON and read
 * back, so every key written here is also read.
 */
public class UserResponse {

    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("email")
    private String email;

    @JsonProperty("phone")
    private String phone;

    @JsonProperty("address")
    private String address;

    /**
     * "doctor", "patient" or "other".
     */
    @JsonProperty("type")
    private String type;

    /**
     * Specialty code, the same key the requests send (Service.SPECIALIST).
     */
    @JsonProperty("chuyenkhoa")
    private String chuyenKhoa;

    /**
     * Path relative to the image host.
     */
    @JsonProperty("avatar")
    private String avatar;

    /**
     * Sent as is in the Authorization header.
     */
    @JsonProperty("api_token")
    private String apiToken;

    public UserResponse() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public String getChuyenKhoa() {
        return chuyenKhoa;
    }

    public void setChuyenKhoa(String chuyenKhoa) {
        this.chuyenKhoa = chuyenKhoa;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getApiToken() {
        return apiToken;
    }
}
