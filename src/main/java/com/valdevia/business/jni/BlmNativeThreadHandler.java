/*
 * Runs native tasks on one background thread. post schedules nativePost(ptr) after the delay on a
 * static single-thread executor, so tasks from every instance run one at a time.
 */
package com.valdevia.business.jni;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BlmNativeThreadHandler extends IThread{
    private final static ScheduledExecutorService SINGLE_THREAD = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void post(final long ptr, long delayedMills){
       // A delay of zero or less runs the task as soon as the thread is free.
       SINGLE_THREAD.schedule(new Runnable() {
            @Override
            public void run() {
                nativePost(ptr);
            }
        },delayedMills, TimeUnit.MILLISECONDS);
    }

}
