/*
 * Stand-in for the Umeng social share SDK type com.umeng.socialize.media.UMediaObject.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMediaObject {

    SHARE_MEDIA getTargetPlatform();
}
