/*
 * Callbacks that deliver the file path of a taken or picked picture.
 */
package com.qs.listener;

public interface OnImageListener {

    void onTakePicture(String filePath);

    void onSelectPicture(String filePath);
}
