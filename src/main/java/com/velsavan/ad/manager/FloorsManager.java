package com.velsavan.ad.manager;

import android.app.Activity;

/**
 * The eCPM floors of the partners; this version keeps none beyond the config's adunit eCPMs.
 */
public class FloorsManager {
    public FloorsManager(Activity activity) {
    }
}
