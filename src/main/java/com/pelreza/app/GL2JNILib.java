/*
 * Declares the Java entry points into the native library gl2jni, which the static initializer
 * loads when the class is first initialized. Every member is a static native method, so callers
 * need no instance and each C function receives a jclass as its second argument. Arguments cross
 * as JNI types: String as jstring, byte[] as jbyteArray, boolean as jboolean and int as jint.
 */
package com.pelreza.app;

import android.app.Activity;
import android.content.res.AssetManager;

/**
 * Bridge to the native engine. Each method binds to the exported symbol
 * Java_com_pelreza_app_GL2JNILib_<name>. Renaming this class, its package or any method
 * breaks that binding, and the call throws UnsatisfiedLinkError.
 */
public class GL2JNILib {

	/**
	 * None of these names is overloaded, so each binds through the short symbol form. Adding an
	 * overload would require the signature-suffixed symbol, and any underscore in a name is
	 * encoded as _1.
	 */
	public static native void boot(int width, int height);
	public static native void touchesBegin(int x, int y);
	public static native void touchesMoved(int x, int y);
	public static native void touchesEnded(int x, int y);
	public static native void Pinch(int x, int y, int force);
	public static native void Swipe(int x, int y);
	public static native void OnResume();
	public static native void reshape(int width, int height);
	public static native void draw();
	public static native void update();
	public static native void PurchaseIAPEvent(String productId, String orderId);
	public static native void ReceivedNotification(byte[] json);
	public static native void AskNotificationPermissionCallback(boolean result);
	public static native void GameCenterSignedIn(String str);
	public static native void SetScoreRetrievalStatus(String str);
	public static native void AddGCScore(int rank, String str, String str2);
	public static native void AddFileToList(String name, boolean isDirectory);
	public static native void PickedImage(byte[] image);
	public static native void TextWindowDone(byte[] text);
	public static native void UpdateProductInfo(String productId, String title, String price, String description);
	public static native void CanMakePayments(boolean yes);
	public static native void SaveData();
	public static native void VideoCompleted();
	public static native void SetAssetManager(AssetManager mgr, Activity activity);
	public static native void BackPressed();
	public static native void keyDown(int kc);
	public static native void keyUp(int kc);
	public static native void ProcessAccelerometer(float x, float y, float z);
	public static native void KeyboardChangedText(byte[] s, int pos);
	public static native void OnPause();
	public static native void ReduceTextureUsage();
	public static native void FreeSound();
	public static native void RestoreSound();
	public static native void WebAddResponseHeader(int id, String name, String value);
	public static native void WebDoCallback(int id, int result);
	/**
	 * Only the WebGet* methods return values, produced on the native side for the given id. The
	 * WebSet* and WebAdd* calls push values in under that same id.
	 */
	public static native String WebGetContentType(int id);
	public static native String WebGetHeader(int id, int num, boolean value);
	public static native int WebGetHeaderCount(int id);
	public static native byte[] WebGetRequestData(int id);
	public static native void WebSetBytesReceived(int id, int val);
	public static native void WebSetBytesSent(int id, int val);
	public static native void WebSetResponseData(int id, byte[] data);
	public static native void WebSetStatusCode(int id, int val);
	public static native void WebViewFinished();
	public static native void SetDeviceTypeToTablet(boolean val);
	public static native void UpdatePushToken(String token);
	public static native void Shutdown();
	public static native void isIAPDollars(boolean yes);
	public static native void OnStart();
	public static native void OnStop();
	public static native void reload();
	public static native void OnDestroy();
    static {
        // Resolves to libgl2jni.so for the device ABI. If loading fails, class initialization
        // throws UnsatisfiedLinkError, and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("gl2jni");
    }
}
