package com.velreren.shifang;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Animation time moves on by 1 ms each time it is read. Robolectric runs the looper with its clock
 * stopped, and the pull-to-refresh header's scroller posts itself until its time has passed.
 */
@Implements(AnimationUtils.class)
public class AnimationClock {

    private static long drift;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        // The pre-increment makes two reads in one looper turn still differ.
        return SystemClock.uptimeMillis() + ++drift;
    }
}
