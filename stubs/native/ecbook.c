/*
 * Stand-in for the native library libecbook.so, which cannot be had here. It gives
 * com.ralsadex.pustaka.lib.LibCore its getUrl: the replacement server's address for an API key,
 * built from the system property "ecbook.base" (set in the run configuration) with the key
 * number as the path, e.g. <base>/50101. crypt is not written: nothing calls it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_ralsadex_pustaka_lib_LibCore_getUrl(JNIEnv *env, jobject self, jobject context, jint key)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring base = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "ecbook.base"));
    if (base == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, base, NULL);
    char url[1024];
    snprintf(url, sizeof url, "%s/%d", chars, (int) key);
    (*env)->ReleaseStringUTFChars(env, base, chars);
    return (*env)->NewStringUTF(env, url);
}
