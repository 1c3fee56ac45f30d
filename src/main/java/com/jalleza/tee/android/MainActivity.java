/*
 * A screen that shows the activity_main layout under the shared title bar titled "Test"; showImg
 * is filled from R.id.show_img through the AutoInject annotation.
 */
package com.jalleza.tee.android;

import android.os.Bundle;
import android.os.IBinder;
import android.widget.ImageView;

import com.jalleza.tee.android.base.Activity;
import com.jalleza.util.android.widget.annotation.AutoInject;

public class MainActivity extends Activity {
	@AutoInject(R.id.show_img)
	private ImageView showImg;
	@Override
	protected boolean isNeedCustomTitle() {
		return true;
	}
	@Override
	protected int getTitleLayoutId() {
		return R.layout.layout_comm_title;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

	@Override
	public String getTitleStr() {
		return "Test";
	}

	@Override
	public IBinder getBinder() {
		
		// With a null binder, the base finish() skips hiding the keyboard, and hideKeyBoard()
		// passes null on to the base class.
		return null;
	}
}
