/*
 * Each call creates a new main-thread or background handler and returns it as Object.
 */
package com.valdevia.business.jni;

public class NativeHandlerFactory {

    public Object createUiHandler() {
        return new BlmNativeUiHandler();
    }

    public Object createThreadHandler(){
        return new BlmNativeThreadHandler();
    }
}
