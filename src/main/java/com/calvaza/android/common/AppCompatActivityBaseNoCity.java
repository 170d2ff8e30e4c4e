/*
 * Skips the current-city restore by clearing cityRequired before the base onCreate reads it.
 */
package com.calvaza.android.common;

import android.os.Bundle;

public class AppCompatActivityBaseNoCity extends AppCompatActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        cityRequired = false;
        super.onCreate(savedInstanceState);
    }
}
