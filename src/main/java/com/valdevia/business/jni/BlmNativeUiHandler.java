/*
 * Runs native tasks on the Android main thread: post delays a call to nativePost(ptr) through a
 * static Handler bound to the main looper.
 */
package com.valdevia.business.jni;

import android.os.Handler;
import android.os.Looper;

public class BlmNativeUiHandler extends IThread{
    private final static Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    @Override
    public void post(final long ptr, long delayedMills){
        // The task waits in the queue behind other pending main-thread messages.
        UI_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                nativePost(ptr);
            }
        }, delayedMills);
    }

}
