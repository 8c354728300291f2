/*
 * Stand-in for the maker's native library "base" behind NetWorkHelper. It decodes nothing:
 * log() gives its text back, so requests go out as they are; log1() gives replies ("{" or "[")
 * back as they are and answers any other text, one of the code's hidden addresses, with the
 * system property base.server, "/" and the text unchanged (the text alone when it is unset).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_com_calbetor_lib_base_NetWorkHelper_log(JNIEnv *env, jclass cls, jstring text) {
    return text;
}

JNIEXPORT jstring JNICALL Java_com_calbetor_lib_base_NetWorkHelper_log1(JNIEnv *env, jclass cls, jstring text) {
    if (text == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    if (chars[0] == '{' || chars[0] == '[') {
        (*env)->ReleaseStringUTFChars(env, text, chars);
        return text;
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jstring server = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
                                                              (*env)->NewStringUTF(env, "base.server"));
    if (server == NULL) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
        return text;
    }
    const char *base = (*env)->GetStringUTFChars(env, server, NULL);
    char *url = malloc(strlen(base) + strlen(chars) + 2);
    strcpy(url, base);
    strcat(url, "/");
    strcat(url, chars);
    jstring result = (*env)->NewStringUTF(env, url);
    free(url);
    (*env)->ReleaseStringUTFChars(env, server, base);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return result;
}
