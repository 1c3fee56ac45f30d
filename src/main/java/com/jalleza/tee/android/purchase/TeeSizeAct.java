/*
 * Plain screen that shows the tee size guide layout under its own title; the purchase options
 * screen opens it from its size row, and it keeps no state.
 */
package com.jalleza.tee.android.purchase;

import android.os.Bundle;
import android.os.IBinder;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;

/**
 * T恤 尺寸辅导界面
 *
 */
public class TeeSizeAct extends Activity {
	
	@Override
	protected void onCreate(Bundle data) {
		super.onCreate(data);

		setContentView(R.layout.act_tee_size);
	}

    @Override
    public String getTitleStr() {
        return getString(R.string.tee_size_title);
    }

	@Override
	public IBinder getBinder() {
		return null;
	}
}
