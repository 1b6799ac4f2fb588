/*
 * native-lib: SplashActivity's BannerAd() and InterstitialAd().
 * The encrypted ad unit ids are not shipped with this project, so both return an empty string;
 * the activities then take their "no ad unit" path.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_app_create_stickers_SplashActivity_BannerAd(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_app_create_stickers_SplashActivity_InterstitialAd(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
