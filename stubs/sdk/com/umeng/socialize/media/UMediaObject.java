// Stand-in for the Umeng share SDK (not served): the media attached to a share.
package com.umeng.socialize.media;

public interface UMediaObject {
}
