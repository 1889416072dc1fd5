/*
 * Activity that only passes creation on to AppCompatActivity, with no layout set and the saved
 * state left unread.
 */
package com.draverio.library;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
