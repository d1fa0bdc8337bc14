/* native-lib: util.NativeHandler's natives. Only DecryptServerData has callers: it turns the AES key
 * that the login answer carries ("key", the key's bytes written as hexadecimal digits) back into the
 * key text that AESModel takes. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int hex_value(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

JNIEXPORT jstring JNICALL
Java_util_NativeHandler_DecryptServerData(JNIEnv *env, jclass clazz, jobject context, jstring value) {
    if (value == NULL) return NULL;
    const char *hex = (*env)->GetStringUTFChars(env, value, NULL);
    size_t length = strlen(hex) / 2;
    char *text = malloc(length + 1);
    size_t n = 0;
    for (; n < length; n++) {
        int high = hex_value(hex[2 * n]), low = hex_value(hex[2 * n + 1]);
        if (high < 0 || low < 0) break;
        text[n] = (char) (high * 16 + low);
    }
    text[n] = '\0';
    (*env)->ReleaseStringUTFChars(env, value, hex);
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}
