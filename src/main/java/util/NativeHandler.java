/*
 * Binds static methods to code in the native library native-lib, which is loaded when the class is
 * initialized.
 */
package util;

import android.content.Context;

public class NativeHandler
{
	public Context mContext = null;

	static {
		// This must run before any native call can resolve; if the library cannot be found,
		// loading throws UnsatisfiedLinkError.
		System.loadLibrary("native-lib");
	}

	static public native int SetCode(byte c, byte bFlag);
	static public native String parseMOT(Context context, byte[] resultMessage);
	static public native String getIDCode(Context context, String key, int random);
    static public native String DecryptServerData(Context context, String value);
    static public native int EncMessage(Context context, byte[] str, int size);
    static public native int DecMessage(Context context, byte[] str, int size);
}
