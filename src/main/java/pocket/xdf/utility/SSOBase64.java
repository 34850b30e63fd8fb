/*
 * Base64-encodes bytes with Android's DEFAULT flags, which insert line breaks.
 */
package pocket.xdf.utility;

import android.util.Base64;

/**
 * Base64 for the single sign-on tokens (Utils.AES128Encrypt).
 */
public class SSOBase64 {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.DEFAULT);
	}
}
