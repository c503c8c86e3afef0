/*
 * Stand-in for the game's native library "game", which can't be had here. It implements
 * QihooSDKUtils' three natives and logs each call with its arguments through android.util.Log,
 * tag "game", so that a run sees what the game received.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void log_call(JNIEnv *env, const char *message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"),
                                (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_com_zenvanix_sdk_qihoo_QihooSDKUtils_nativeonGotAuthorizationCode(
        JNIEnv *env, jclass cls, jstring code, jint nError) {
    const char *chars = (*env)->GetStringUTFChars(env, code, NULL);
    char message[64 + strlen(chars)];
    snprintf(message, sizeof message, "nativeonGotAuthorizationCode code=%s nError=%d",
             chars, (int) nError);
    (*env)->ReleaseStringUTFChars(env, code, chars);
    log_call(env, message);
}

JNIEXPORT void JNICALL Java_com_zenvanix_sdk_qihoo_QihooSDKUtils_nativeonQuitGame(
        JNIEnv *env, jclass cls, jint nError) {
    char message[64];
    snprintf(message, sizeof message, "nativeonQuitGame nError=%d", (int) nError);
    log_call(env, message);
}

JNIEXPORT void JNICALL Java_com_zenvanix_sdk_qihoo_QihooSDKUtils_nativeonGotPayCode(
        JNIEnv *env, jclass cls, jint result) {
    char message[64];
    snprintf(message, sizeof message, "nativeonGotPayCode result=%d", (int) result);
    log_call(env, message);
}
