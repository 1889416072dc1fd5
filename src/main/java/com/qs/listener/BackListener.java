/*
 * Callback a screen registers to take over back presses.
 */
package com.qs.listener;

public interface BackListener {

    void onBack();
}
