/*
 * Static URL settings loaded from a properties stream. init hands the stream to BaseConfig and
 * then reads each key, passing the field's current value as the fallback. Most entries are
 * relative paths joined to baseUrl, so BASE_URL is read first. init must run before any of these
 * fields are used, because until then they are all empty.
 */
package com.jalleza.tee.android.base;

import com.jalleza.util.android.base.BaseConfig;

import java.io.InputStream;

public class Config extends BaseConfig{
	private Config(){};
	public static String BASE_URL = "";
	public static String URL = "";
	public static String UPLOAD_URL = "";
	public static String TEST_RESPONSE_PATH = "";
	public static String IMG_URL_HEADER = "";
	public static String ATTACH_URL_HEADER = "";
	public static String TEE_PIC_URL_HEADER = "";
	public static String ALI_PAY_URL = "";
	public static String ALI_PAY_TEST_URL = "";
	public static String BILL_NOTIFY_URL = "";
	
	public static void init(InputStream is) {
		BaseConfig.init(is);
		BASE_URL = getProperties("baseUrl", BASE_URL);
		URL = BASE_URL + getProperties("url", URL);
		UPLOAD_URL = BASE_URL + getProperties("uploadUrl", UPLOAD_URL);
		TEST_RESPONSE_PATH = getProperties("testRequestPath", TEST_RESPONSE_PATH);
		IMG_URL_HEADER = BASE_URL + getProperties("imageUrlHeader", IMG_URL_HEADER);
		ATTACH_URL_HEADER = BASE_URL + getProperties("attachUrlHeader", ATTACH_URL_HEADER);
		TEE_PIC_URL_HEADER = BASE_URL + getProperties("teePicUrl", TEE_PIC_URL_HEADER);
		ALI_PAY_URL = BASE_URL + getProperties("aliPayUrl", ALI_PAY_URL);
		ALI_PAY_TEST_URL = getProperties("aliPayTestUrl", ALI_PAY_TEST_URL);
		BILL_NOTIFY_URL = BASE_URL + getProperties("billNotifyUrl", BILL_NOTIFY_URL);
	}
	
}
