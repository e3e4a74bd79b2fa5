/*
 * Abstract scheduler for native code: each subclass picks the thread and timing of post, then
 * calls nativePost with the same pointer.
 */
package com.valdevia.business.jni;

public abstract class IThread {

    public abstract void post(long ptr, long delayedMills);

    public native void nativePost(long ptr);

}
