/*
 * Declares JNI entry points for order checks, encryption, key-based encoding, order init and
 * config lookup. Calling any of them before the native code is linked throws UnsatisfiedLinkError;
 * BasaltMain loads "basalt" before calling nativeOrderInit.
 */
package com.valdevia.business.jni;

public class AppServer {
    public static native void orderCheckV1();
    public static native void orderCheckV2();
    public static native void orderCheck();
    public static native String amapEncodeV2(String text, String key);
    public static native String amapDecodeV2(String base64OrAsciiText, String key);

    public static native String encrypt(String text);
    public static native byte[] encryptBytes(byte[] bytes);

    public static native String decrypt(String text);
    public static native byte[] decryptBytes(byte[] bytes);

    /**
     * Receives the OrderConfig that BasaltMain.init builds, typed as Object.
     */
    public static native void nativeOrderInit(Object object);

    public static native String nativeGetConfigValue(int key);
}
