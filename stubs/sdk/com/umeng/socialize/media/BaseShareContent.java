/*
 * Stand-in base for the Umeng social share SDK content classes (QQShareContent,
 * QZoneShareContent, SinaShareContent, WeiXinShareContent, CircleShareContent): keeps what the
 * app sets and names the platform the content is for.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent implements UMediaObject {

    private final SHARE_MEDIA platform;

    private UMImage shareImage;

    private String shareContent;

    /**
     * Title, target URL and app web site are kept but nothing reads them, so a written share holds
     * only the text and image.
     */
    private String title;

    private String targetUrl;

    private String appWebSite;

    protected BaseShareContent(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return platform;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }

    public UMImage getShareImage() {
        return shareImage;
    }

    public void setShareContent(String text) {
        shareContent = text;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void setAppWebSite(String url) {
        appWebSite = url;
    }
}
