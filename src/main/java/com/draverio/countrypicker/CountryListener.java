/*
 * Callback receiving the name and code of a chosen country.
 */
package com.draverio.countrypicker;

public interface CountryListener {
    void onSelected(String countryName, String countryCode);
}
