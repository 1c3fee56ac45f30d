package com.jalleza.util.android.base;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.system.IntentUtil;
import com.jalleza.util.android.widget.CustomTitleHelper;
import com.jalleza.util.android.widget.annotation.AutoInject;

import java.lang.reflect.Field;

/**
 * <h1><b>Base Activity<b></h1>
 * <ul>
 * {@link #initAfterOnCreate()}设置清空标题栏<br>
 * {@link #initAfterSetView()}设置自定义标题栏<br>
 * {@link #getTitleLayoutId()}想要使用什么样的自定义标题栏，指定标题栏id<br>
 * {@link #isNeedCustomTitle()}是否需要自定义标题栏<br>
 * {@link #setCustomTitle()}自定义标题栏处理<br>
 * {@link #hideKeyBoard(IBinder)}隐藏软键盘<br>
 * {@link #autoInject()}自动注入
 * </ul>
 */
public abstract class BaseActivity extends FragmentActivity {

	private static final String TAG = BaseActivity.class.getName();

	/** 标题帮助类 **/
	protected CustomTitleHelper mTitleHelper;

	/**
	 * <p>设置自定义标题栏，需要配合getTitleLayoutId中返回的id</p><br>
	 * <p>其中标题栏组件声明如下</p><br>
	 * <tt><li>
	 * <p>@AutoInject(R.id.titleContainer)</p>
	 * <p>protected RelativeLayout mTitleContainer;</p>
	 * </li></tt><br>
	 * <tt><li>
	 * <p>@AutoInject(R.id.titleLeftButton)</p>
	 * <p>protected Button mLeftButton;</p>
	 * </li></tt><br>
	 * <tt><li>
	 * <p>@AutoInject(R.id.titleRightButton)</p>
	 * <p>protected Button mRightButton;</p>
	 * </li></tt>
	 */
	protected void setCustomTitle() {
		mTitleHelper = new CustomTitleHelper(this);
	}

	/**
	 * <p>是否使用自定义标题栏，即是否要去除框架自带的标题栏</p>
	 * <br>
	 * @return
	 */
	protected abstract boolean isNeedCustomTitle();

	/**
	 * <p>如果需要自定义标题栏，则返回标题栏的layout</p>
	 * <br>
	 * @return
	 */
	protected abstract int getTitleLayoutId();

	/**
	 * <p>The kit need the activity record to do sth important</p>
	 * <br>
	 * @param savedInstancedState
	 */
	@Override
	protected void onCreate(Bundle savedInstancedState) {
		super.onCreate(savedInstancedState);
		initAfterOnCreate();
	}

	private void initAfterOnCreate() {
		if (isNeedCustomTitle()) {
			// Window features must be requested before any content is set, so this runs in
			// onCreate ahead of any setContentView call.
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		// Every created activity is recorded here; finish() removes it again.
		IntentUtil.getInstance().addActivityRecord(this);
	}

	/**
	 * <p>The kit need the activity record to do sth important</p>
	 */
	@Override
	public void finish() {
		IntentUtil.getInstance().removeActiviyRecord(this);
		super.finish();
	}

	@Override
	public final void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initAfterSetView();
	}

	@Override
	public final void setContentView(View view) {
		super.setContentView(view);
		initAfterSetView();
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initAfterSetView();
	}

	private void initAfterSetView() {
		// The custom title is applied only when one was requested and a positive layout id is
		// given; a subclass returning 0 keeps the empty title area.
		if (isNeedCustomTitle() && getTitleLayoutId() > 0) {
			// Assign the custom title on every screen
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, getTitleLayoutId());
			// 设置自定义的标题
			setCustomTitle();
		}
		// Injection must follow setContentView, because findViewById only finds views in the
		// inflated content.
		autoInject();
	}

	private void autoInject() {
		Class<?> clazz = null;
		Field[] fields = null;
		try {
			// Walks from the runtime class up to and including BaseActivity; FragmentActivity and
			// its parents are never scanned.
			do {
				if (null == clazz)
					clazz = this.getClass();
				else clazz = clazz.getSuperclass();
				fields = clazz.getDeclaredFields();
				for (Field f : fields) {
					AutoInject a = f.getAnnotation(AutoInject.class);
					if (a != null) {
						int id = a.value();
						f.setAccessible(true);
						// An id that is not in the layout leaves the field null.
						f.set(this, findViewById(id));
					}
				}
			} while (clazz != BaseActivity.class);
		} catch (Exception e) {
			// Any failure stops injection of all remaining fields and classes and is only logged.
			LogUtil.e(TAG, e.toString(), e);
		}
	}

	protected void hideKeyBoard(IBinder binder) {
		// A null binder does nothing.
		if (null != binder) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(binder, 0);
		}
	}

}
