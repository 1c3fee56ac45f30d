/*
 * Starts the app: the inherited start-up runs first, then the process-wide image loader gets a
 * default configuration unless it already has one. The two overrides tell the base class which
 * config resource to read and which BaseConfig subclass to fill from it.
 */
package com.jalleza.tee.android.base;

import com.jalleza.util.android.base.BaseApplication;
import com.jalleza.util.android.base.BaseConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: loads res/raw/config into {@link Config} (through BaseApplication) and
 * sets up Universal Image Loader, which throws on displayImage until it is initialised.
 * The static getInstance() is the inherited BaseApplication.getInstance().
 */
public class Application extends BaseApplication {

	@Override
	public void onCreate() {
		// Runs first so the base class's own set-up is done before the image loader is touched.
		super.onCreate();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	@Override
	protected String getConfigFileName() {
		return "config";
	}

	@Override
	protected Class<? extends BaseConfig> getConfigClass() {
		return Config.class;
	}
}
