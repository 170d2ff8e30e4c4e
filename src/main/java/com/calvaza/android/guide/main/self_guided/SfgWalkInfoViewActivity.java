package com.calvaza.android.guide.main.self_guided;

import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;

/**
 * Walk info screen for sightseeing walks; the base class does all the work, text size included.
 */
public class SfgWalkInfoViewActivity extends WalkInfoViewBaseActivity {

}
