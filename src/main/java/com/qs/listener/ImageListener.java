/*
 * Callbacks for capturing or picking an image for a category, or reloading.
 */
package com.qs.listener;

import com.qs.model.CategoryData;

public interface ImageListener {
    void onCapture(CategoryData categoryData);

    void onGallary(CategoryData categoryData);

    void onReload();
}
