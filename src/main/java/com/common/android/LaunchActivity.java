package com.common.android;

import android.app.Activity;

/**
 * The activity that the game engine's activity extends.
 */
public class LaunchActivity extends Activity {
}
