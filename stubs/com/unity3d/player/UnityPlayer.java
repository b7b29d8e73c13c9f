// Stand-in for Unity's engine player (the engine is not rebuilt): a plain view in the activity
// and the current-activity holder that the Java side reads.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        setBackgroundColor(Color.BLACK);
        currentActivity = activity;
    }

    public void quit() {
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }
}
