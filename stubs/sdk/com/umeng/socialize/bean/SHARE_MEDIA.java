// Stand-in for the Umeng share SDK (not served): the share targets the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
