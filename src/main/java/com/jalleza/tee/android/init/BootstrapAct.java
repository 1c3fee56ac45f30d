/*
 * First-run guide screen that shows four drawable pages in a ViewPager with a circle indicator,
 * filled by BootstrapAdapter. When the button on the last page reports back through onEntrust, the
 * first-time flag is stored in the "tee" preferences, this screen closes and the home screen
 * opens. WelcomeAct reads that flag to choose between this guide and home.
 */
package com.jalleza.tee.android.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.util.android.base.SharePreferencesUtil;
import com.jalleza.util.android.widget.CirclePageIndicator;
import com.jalleza.util.android.widget.adapter.BasePagerAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;

import java.util.ArrayList;
import java.util.List;

public class BootstrapAct extends Activity implements OnEntrustListener {
	public static final String FIRST_TIME_SIGN = "first_time";
	@AutoInject(R.id.show_vp)
	private ViewPager showVp;
	@AutoInject(R.id.dot_ll)
	private CirclePageIndicator indicator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_bootstrap);
		List<Integer> list = new ArrayList<Integer>(4);
		list.add(R.drawable.bootstrap_1_icon);
		list.add(R.drawable.bootstrap_2_icon);
		list.add(R.drawable.bootstrap_3_icon);
		list.add(R.drawable.bootstrap_4_icon);
		BasePagerAdapter<Integer> adapter = new BootstrapAdapter(this, list);
		showVp.setAdapter(adapter);
		indicator.setViewPager(showVp);
	}
	@Override
	protected boolean isNeedCustomTitle() {
		return false;
	}
	@Override
	public String getTitleStr() {
		return null;
	}
	@Override
	public IBinder getBinder() {
		return null;
	}
	@Override
	public void onEntrust(Object... params) {
		try {
			// If this write throws, the flag stays unset and the guide will show again on the next
			// launch, but the move to home still happens.
			SharePreferencesUtil.put("tee", FIRST_TIME_SIGN, true);
		} catch (SharePreferencesUtil.NotSupportTypeException e) {
		}
		finish();
		startActivity(new Intent(this, HomeAct.class));
	}
}
