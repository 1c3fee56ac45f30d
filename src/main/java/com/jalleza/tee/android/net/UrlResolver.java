package com.jalleza.tee.android.net;

import com.jalleza.tee.android.base.Config;
import com.jalleza.util.android.string.StringUtil;

/**
 * 解析url工具
 * 
 */
public class UrlResolver {

    /**
     * Private so the class is used only through its static methods.
     */
    private UrlResolver() {

    }

    public static String resolveImage(String url) {
        if (StringUtil.isNotEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = Config.IMG_URL_HEADER + "/" + url;
            }
        } else {
            url = "";
        }
        return url;
    }

    public static String getAttachpath(String attachPath) {
        if (StringUtil.isNotEmpty(attachPath)) {
            return Config.ATTACH_URL_HEADER + "/" + attachPath;
        }
        return "";
    }

    public static String getTeePicPath(String imgPath) {
        if (StringUtil.isNotEmpty(imgPath)) {
            return Config.TEE_PIC_URL_HEADER + "/" + imgPath;
        }
        return "";
    }

    public static String getUpdatePath(String downLoadPath) {
        if (StringUtil.isNotEmpty(downLoadPath)) {
            return Config.BASE_URL + "/guests/" + downLoadPath;
        }
        return "";
    }
}
