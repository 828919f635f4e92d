/*
 * Plays the animation from the shake animation resource on the given view, loading it fresh on
 * each call.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.caldetec.android.sportshappy.R;

public class AnimationHelper {

    public static void playShakeAnimation(Context context, View viewToShake){
        viewToShake.startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.shake)
        );
    }
}
