/*
 * Shows a list of tee templates and hands the one the user taps back to the activity that started
 * it. The list comes from the "TeeInfo"-keyed extra or saved state when a bundle is present, and
 * otherwise from TeeUtils.getAllTees(). The list is saved across recreation under the same key. A
 * tap returns the chosen TeeInfo with RESULT_OK and closes the screen.
 */
package com.jalleza.tee.android.design;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.search.CommSearchAct;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.widget.adapter.BaseAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * 显示模板列表界面
 */
public class TeeTemplateChooseAct extends CommSearchAct implements
		AdapterView.OnItemClickListener {

	private BaseAdapter adapter;

	private List<TeeInfo> infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData(getIntent().getExtras());
	}

	/**
	 * 初始化数据
	 */
	private void initData(Bundle savedInstanceState) {
		// A non-null bundle is the intent extras on first creation or the saved state on restore.
		// If it lacks the key, infos ends up null rather than falling back to all tees.
		if (savedInstanceState != null) {
			infos = (List<TeeInfo>) savedInstanceState.get(TeeInfo.class
					.getSimpleName());
		} else {
			infos = TeeUtils.getAllTees();
		}

		// The adapter is built once and keeps the list it was given.
		if (adapter == null) {
			adapter = new TeeTypeAdapter(this, infos);
			showLv.setAdapter(adapter);
		}

		showLv.setOnItemClickListener(this);

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (infos != null) {
			outState.putSerializable(TeeInfo.class.getSimpleName(),
					(Serializable) infos);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		initData(savedInstanceState);
	}

	@Override
	protected void initView() {
		searchBarLl.setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		super.initListener();

		showLv.setOnItemClickListener(this);
	}

	@Override
	public String getTitleStr() {
		return getResources().getString(R.string.tee_template_title);
	}

	@Override
	public IBinder getBinder() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes infos directly, so the row order must match the list order.
		TeeInfo info = infos.get(position);

		Intent intent = new Intent();
		// The caller reads the choice under the same simple-name key used for saving state.
		intent.putExtra(TeeInfo.class.getSimpleName(), info);
		setResult(RESULT_OK, intent);
		finish();
	}
}
