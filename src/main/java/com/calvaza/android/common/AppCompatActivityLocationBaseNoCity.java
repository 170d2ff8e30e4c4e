/*
 * Skips the current-city restore while keeping location tracking, by clearing cityRequired before
 * super.onCreate.
 */
package com.calvaza.android.common;

import android.os.Bundle;

public class AppCompatActivityLocationBaseNoCity extends AppCompatActivityLocationBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        cityRequired = false;
        super.onCreate(savedInstanceState);
    }
}
