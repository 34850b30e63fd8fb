// Stand-in for the WeChat SDK (not served): the WeChat entry the app pays through.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	/** Hands a request to WeChat; false when it was not sent. */
	boolean sendReq(PayReq req);
}
