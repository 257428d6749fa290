/*
 * Stand-in for the native key library libJniUtils.so that
 * cn.alletia.nga.common.net.dto.secure.JniUtils loads. The real library ships inside the
 * game's APK and can't be had here; this one gives a 16-character AES key and IV, as Aes needs.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_cn_alletia_nga_common_net_dto_secure_JniUtils_AWRYIOFDSGU(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "k3Vq8ZpLw2Nf7RtB");
}

JNIEXPORT jstring JNICALL
Java_cn_alletia_nga_common_net_dto_secure_JniUtils_NJDHJSOYELDN(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "Hx4Jm9Cs1Ye6Ua0D");
}
