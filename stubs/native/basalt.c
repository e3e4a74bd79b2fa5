/*
 * Stand-in for the native library "basalt" (the order library behind com.valdevia.business.jni).
 * Only the natives that Java calls: nativeOrderInit keeps the OrderConfig, nativePost reports each
 * run task to the config's order-event manager, nativeConvertSvgToBitmap is a plain renderer.
 */
#include <jni.h>
#include <stdio.h>

static jobject orderConfig; /* global ref to the OrderConfig of the last nativeOrderInit */

JNIEXPORT void JNICALL
Java_com_valdevia_business_jni_AppServer_nativeOrderInit(JNIEnv *env, jclass clazz, jobject config) {
    jobject old = orderConfig;
    orderConfig = config ? (*env)->NewGlobalRef(env, config) : NULL;
    if (old) (*env)->DeleteGlobalRef(env, old);
}

/* Tells the order-event manager ("nativePost", ptr, current thread name) that task ptr ran. */
JNIEXPORT void JNICALL
Java_com_valdevia_business_jni_IThread_nativePost(JNIEnv *env, jobject self, jlong ptr) {
    jobject config = orderConfig;
    if (!config) return;
    jclass cc = (*env)->GetObjectClass(env, config);
    jobject mgr = (*env)->CallObjectMethod(env, config,
            (*env)->GetMethodID(env, cc, "getOrderOnlineEventMgr", "()Ljava/lang/Object;"));
    if (!mgr || (*env)->ExceptionCheck(env)) return;
    jclass tc = (*env)->FindClass(env, "java/lang/Thread");
    jobject thread = (*env)->CallStaticObjectMethod(env, tc,
            (*env)->GetStaticMethodID(env, tc, "currentThread", "()Ljava/lang/Thread;"));
    jobject name = (*env)->CallObjectMethod(env, thread,
            (*env)->GetMethodID(env, tc, "getName", "()Ljava/lang/String;"));
    char text[24];
    snprintf(text, sizeof text, "%lld", (long long) ptr);
    jmethodID post = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, mgr), "postOrderEvent",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, mgr, post, (*env)->NewStringUTF(env, "nativePost"),
            (*env)->NewStringUTF(env, text), name);
}

/* A renderer: draws no SVG, gives a plain 32x32 ARGB_8888 bitmap of the colour. */
JNIEXPORT jobject JNICALL
Java_com_valdevia_business_jni_SvgConvert_nativeConvertSvgToBitmap(JNIEnv *env, jclass clazz,
        jbyteArray buffer, jint size, jint color) {
    jclass cfc = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, cfc,
            (*env)->GetStaticFieldID(env, cfc, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
    jobject bitmap = (*env)->CallStaticObjectMethod(env, bc, (*env)->GetStaticMethodID(env, bc,
            "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), 32, 32, argb);
    if (!bitmap || (*env)->ExceptionCheck(env)) return NULL;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "eraseColor", "(I)V"), color);
    return bitmap;
}
