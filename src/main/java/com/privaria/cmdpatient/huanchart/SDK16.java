/*
 * Calls View.postOnAnimation, an API 16 method, which runs the runnable on the next animation
 * frame.
 */
package com.privaria.cmdpatient.huanchart;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View target, Runnable runnable) {
        target.postOnAnimation(runnable);
    }
}
