/*
 * Callback contract through which a token string is handed to an implementer.
 */
package com.draverio.listener;

public interface TokenListener {
     void onReceived(String token);
}
