/*
 * Stand-in for the Umeng social share SDK class
 * com.umeng.socialize.controller.listener.SocializeListeners (only the share listener).
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    private SocializeListeners() {
    }

    public interface SnsPostListener {

        void onStart();

        /** stCode 200 means the share was sent. */
        void onComplete(SHARE_MEDIA media, int stCode, SocializeEntity entity);
    }
}
