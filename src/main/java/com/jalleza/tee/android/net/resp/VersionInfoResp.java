/*
 * Serializable bean for one app version: versionCode and versionName, the update text, a
 * minVersionCode, the package file name and a guestType state. It has no logic; the no-arg
 * constructor and getter/setter pairs let it be filled field by field.
 */
package com.jalleza.tee.android.net.resp;

import java.io.Serializable;

/**
 * Answer of versionInfo; also the version_info row of the local DB.
 */
public class VersionInfoResp implements Serializable {

    /**
     * Plain int that reads 0 until set; nothing in this class checks that minVersionCode is not
     * above versionCode.
     */
    private int versionCode;

    private String versionName;

    private String updateDesc;

    private int minVersionCode;

    /**
     * APK file name under /guests/.
     */
    private String packageUrl;

    /**
     * Sent 2; stored 1 = version skipped, 2 = prompt again.
     */
    private int guestType;

    public VersionInfoResp() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public void setMinVersionCode(int minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public int getGuestType() {
        return guestType;
    }

    public void setGuestType(int guestType) {
        this.guestType = guestType;
    }
}
