/*
 * About screen that shows the app name, a space and the version name from SystemManager. versionTv
 * has only its @AutoInject id and is used after setContentView; getBinder returns null because the
 * screen has no input field.
 */
package com.jalleza.tee.android.user;

import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.util.android.system.SystemManager;
import com.jalleza.util.android.widget.annotation.AutoInject;

public class AboutUsAct extends Activity {

	@AutoInject(R.id.version_tv)
	private TextView				versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_us);
		versionTv.setText(getString(R.string.app_name) + " " + SystemManager.getAppVersionName());
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.about_us);
	}

	@Override
	public IBinder getBinder() {
		return null;
	}

}
