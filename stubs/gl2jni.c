/*
 * Stand-in for the native engine, libgl2jni.so. It is not the engine: it exports every native
 * that GL2JNILib declares and reports each call as one line on Java's System.out, such as
 * "GL2JNILib.keyDown(4)". A byte[] argument is shown as UTF-8 text up to its first 0 byte, with
 * control characters as \xNN. The natives that return a value return null or 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define NATIVE(type, name, ...) \
    JNIEXPORT type JNICALL Java_com_pelreza_app_GL2JNILib_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)

/* Kinds: i int, f float, z boolean, s String, b byte[], o any other object. */
static void report(JNIEnv *env, const char *name, const char *kinds, ...)
{
    char line[8192];
    size_t n = snprintf(line, sizeof line, "GL2JNILib.%s(", name);
    va_list args;
    va_start(args, kinds);
    for (const char *k = kinds; *k && n < sizeof line - 64; k++) {
        if (k != kinds)
            n += snprintf(line + n, sizeof line - n, ", ");
        if (*k == 'i') {
            n += snprintf(line + n, sizeof line - n, "%d", va_arg(args, int));
        } else if (*k == 'f') {
            n += snprintf(line + n, sizeof line - n, "%g", va_arg(args, double));
        } else if (*k == 'z') {
            n += snprintf(line + n, sizeof line - n, "%s", va_arg(args, int) ? "true" : "false");
        } else if (*k == 's') {
            jstring s = va_arg(args, jstring);
            const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
            n += snprintf(line + n, sizeof line - n, "%s", chars ? chars : "null");
            if (chars)
                (*env)->ReleaseStringUTFChars(env, s, chars);
        } else if (*k == 'b') {
            jbyteArray a = va_arg(args, jbyteArray);
            if (!a) {
                n += snprintf(line + n, sizeof line - n, "null");
                continue;
            }
            jsize len = (*env)->GetArrayLength(env, a);
            jbyte *bytes = (*env)->GetByteArrayElements(env, a, NULL);
            for (jsize i = 0; i < len && bytes[i] && n < sizeof line - 64; i++) {
                unsigned char c = (unsigned char)bytes[i];
                if (c < 0x20)
                    n += snprintf(line + n, sizeof line - n, "\\x%02x", c);
                else
                    line[n++] = c;
            }
            (*env)->ReleaseByteArrayElements(env, a, bytes, JNI_ABORT);
        } else {
            jobject o = va_arg(args, jobject);
            n += snprintf(line + n, sizeof line - n, "%s", o ? "object" : "null");
        }
    }
    va_end(args);
    n += snprintf(line + n, sizeof line - n, ")");

    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *)line);
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobject text = (*env)->NewObject(env, stringClass,
        (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V"),
        bytes, (*env)->NewStringUTF(env, "UTF-8"));
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, systemClass,
        (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;"));
    jclass printClass = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, printClass, "println", "(Ljava/lang/String;)V"), text);
}

NATIVE(void, boot, jint width, jint height) { report(env, "boot", "ii", width, height); }
NATIVE(void, touchesBegin, jint x, jint y) { report(env, "touchesBegin", "ii", x, y); }
NATIVE(void, touchesMoved, jint x, jint y) { report(env, "touchesMoved", "ii", x, y); }
NATIVE(void, touchesEnded, jint x, jint y) { report(env, "touchesEnded", "ii", x, y); }
NATIVE(void, Pinch, jint x, jint y, jint force) { report(env, "Pinch", "iii", x, y, force); }
NATIVE(void, Swipe, jint x, jint y) { report(env, "Swipe", "ii", x, y); }
NATIVE(void, OnResume) { report(env, "OnResume", ""); }
NATIVE(void, reshape, jint width, jint height) { report(env, "reshape", "ii", width, height); }
NATIVE(void, draw) { report(env, "draw", ""); }
NATIVE(void, update) { report(env, "update", ""); }
NATIVE(void, PurchaseIAPEvent, jstring productId, jstring orderId) { report(env, "PurchaseIAPEvent", "ss", productId, orderId); }
NATIVE(void, ReceivedNotification, jbyteArray json) { report(env, "ReceivedNotification", "b", json); }
NATIVE(void, AskNotificationPermissionCallback, jboolean result) { report(env, "AskNotificationPermissionCallback", "z", result); }
NATIVE(void, GameCenterSignedIn, jstring str) { report(env, "GameCenterSignedIn", "s", str); }
NATIVE(void, SetScoreRetrievalStatus, jstring str) { report(env, "SetScoreRetrievalStatus", "s", str); }
NATIVE(void, AddGCScore, jint rank, jstring str, jstring str2) { report(env, "AddGCScore", "iss", rank, str, str2); }
NATIVE(void, AddFileToList, jstring name, jboolean isDirectory) { report(env, "AddFileToList", "sz", name, isDirectory); }
NATIVE(void, PickedImage, jbyteArray image) { report(env, "PickedImage", "b", image); }
NATIVE(void, TextWindowDone, jbyteArray text) { report(env, "TextWindowDone", "b", text); }
NATIVE(void, UpdateProductInfo, jstring productId, jstring title, jstring price, jstring description)
{
    report(env, "UpdateProductInfo", "ssss", productId, title, price, description);
}
NATIVE(void, CanMakePayments, jboolean yes) { report(env, "CanMakePayments", "z", yes); }
NATIVE(void, SaveData) { report(env, "SaveData", ""); }
NATIVE(void, VideoCompleted) { report(env, "VideoCompleted", ""); }
NATIVE(void, SetAssetManager, jobject mgr, jobject activity) { report(env, "SetAssetManager", "oo", mgr, activity); }
NATIVE(void, BackPressed) { report(env, "BackPressed", ""); }
NATIVE(void, keyDown, jint kc) { report(env, "keyDown", "i", kc); }
NATIVE(void, keyUp, jint kc) { report(env, "keyUp", "i", kc); }
NATIVE(void, ProcessAccelerometer, jfloat x, jfloat y, jfloat z) { report(env, "ProcessAccelerometer", "fff", x, y, z); }
NATIVE(void, KeyboardChangedText, jbyteArray s, jint pos) { report(env, "KeyboardChangedText", "bi", s, pos); }
NATIVE(void, OnPause) { report(env, "OnPause", ""); }
NATIVE(void, ReduceTextureUsage) { report(env, "ReduceTextureUsage", ""); }
NATIVE(void, FreeSound) { report(env, "FreeSound", ""); }
NATIVE(void, RestoreSound) { report(env, "RestoreSound", ""); }
NATIVE(void, WebAddResponseHeader, jint id, jstring name, jstring value) { report(env, "WebAddResponseHeader", "iss", id, name, value); }
NATIVE(void, WebDoCallback, jint id, jint result) { report(env, "WebDoCallback", "ii", id, result); }
NATIVE(jstring, WebGetContentType, jint id) { report(env, "WebGetContentType", "i", id); return NULL; }
NATIVE(jstring, WebGetHeader, jint id, jint num, jboolean value) { report(env, "WebGetHeader", "iiz", id, num, value); return NULL; }
NATIVE(jint, WebGetHeaderCount, jint id) { report(env, "WebGetHeaderCount", "i", id); return 0; }
NATIVE(jbyteArray, WebGetRequestData, jint id) { report(env, "WebGetRequestData", "i", id); return NULL; }
NATIVE(void, WebSetBytesReceived, jint id, jint val) { report(env, "WebSetBytesReceived", "ii", id, val); }
NATIVE(void, WebSetBytesSent, jint id, jint val) { report(env, "WebSetBytesSent", "ii", id, val); }
NATIVE(void, WebSetResponseData, jint id, jbyteArray data) { report(env, "WebSetResponseData", "ib", id, data); }
NATIVE(void, WebSetStatusCode, jint id, jint val) { report(env, "WebSetStatusCode", "ii", id, val); }
NATIVE(void, WebViewFinished) { report(env, "WebViewFinished", ""); }
NATIVE(void, SetDeviceTypeToTablet, jboolean val) { report(env, "SetDeviceTypeToTablet", "z", val); }
NATIVE(void, UpdatePushToken, jstring token) { report(env, "UpdatePushToken", "s", token); }
NATIVE(void, Shutdown) { report(env, "Shutdown", ""); }
NATIVE(void, isIAPDollars, jboolean yes) { report(env, "isIAPDollars", "z", yes); }
NATIVE(void, OnStart) { report(env, "OnStart", ""); }
NATIVE(void, OnStop) { report(env, "OnStop", ""); }
NATIVE(void, reload) { report(env, "reload", ""); }
NATIVE(void, OnDestroy) { report(env, "OnDestroy", ""); }
