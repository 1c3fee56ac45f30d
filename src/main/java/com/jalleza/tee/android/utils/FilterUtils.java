/*
 * Keeps a lazily loaded static list of filters, each with its items, read from the database. It
 * also turns stored file names into bitmaps for display. getAllFilter loads the list on first use
 * or when it is empty, and reloadFilters refreshes it only if it was loaded. The bitmap helpers
 * look in a cache keyed by file name first, decode from FILTER_INFO_PATH on a miss and cache the
 * result. getInitFilter reads a bundled JSON array from assets into a map keyed by filter id.
 */
package com.jalleza.tee.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jalleza.tee.android.base.Application;
import com.jalleza.tee.android.bean.FilterInfo;
import com.jalleza.tee.android.bean.FilterItem;
import com.jalleza.tee.android.widget.MiddleRadioButton;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.img.BitmapUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.net.framework.json.GsonUtil;
import com.jalleza.util.android.string.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterUtils {
	private static final String TAG = FilterUtils.class.getSimpleName();

	private FilterUtils() {
	}

	/**
	 * Reloading replaces this reference, so callers holding the old list keep the old data.
	 */
	private static List<FilterInfo> infos;

	public static List<FilterInfo> getAllFilter() {
		// An empty list is reloaded too, so with no stored filters every call queries the database
		// again.
		if (infos == null || infos.isEmpty()) {
			infos = initFilterInfos();
		}
		return infos;
	}

	/**
	 * Reloads only when a list is already loaded, as TeeUtils.reloadTees does.
	 */
	static void reloadFilters() {
		if (infos != null) {
			infos = initFilterInfos();
		}
	}

	private static List<FilterInfo> initFilterInfos() {
		List<FilterInfo> infos = (List<FilterInfo>) DataBaseHelper.getInstance().select(
				"getAllFilterInfo", null);
		// One extra query per filter fetches its items.
		for (FilterInfo info : infos) {
			info.setItems((List<FilterItem>) DataBaseHelper.getInstance()
					.select("getAllFilterItem", info.getFilterId()));
		}
		// Filters without items are dropped; i-- keeps the shifted next entry from being skipped.
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i) == null || infos.get(i).getItems() == null
					|| infos.get(i).getItems().size() == 0) {
				infos.remove(i);
				i--;
			}
		}
		return infos;
	}

	public static void showFilterEff(ImageView showImg, FilterInfo info,
			FilterItem item) {
		if (info == null || item == null
				|| !StringUtil.isNotEmpty(item.getEffectPic())) {
			showImg.setImageBitmap(null);
			return;// 空显示
		}
		// The file name is the cache key, so each effect image is decoded from disk only on a
		// cache miss.
		Bitmap bit = BitmapUtil.getInstance().getBitMap(item.getEffectPic());
		if (bit == null) {
			bit = BitmapFactory.decodeFile(InfoUtil.FILTER_INFO_PATH
					+ item.getEffectPic());
			BitmapUtil.getInstance().addBitmap(item.getEffectPic(), bit);
		}
		showImg.setImageBitmap(bit);
	}

	public static void showFilterTypeIcon(MiddleRadioButton btn,
			FilterInfo info) {
		// Clears the default radio drawable. The icon is a PNG named after the zip, for example
		// "a.zip" to "a.png"; if decoding fails, no icon is set.
		btn.setButtonDrawable(android.R.color.transparent);
		Bitmap bit = BitmapFactory.decodeFile(InfoUtil.FILTER_INFO_PATH
				+ info.getFilterUrl().replace(".zip", ".png"));
		if (bit != null) {
			btn.setMiddleButtonDrawable(new BitmapDrawable(Application
					.getInstance().getResources(), bit));
		}
	}

	public static Bitmap loadFilter(FilterItem item) {
		Bitmap bitMap = null;
		if (item == null || !StringUtil.isNotEmpty(item.getFilterPic())) {// 无特效
			return null;
		}
		bitMap = BitmapUtil.getInstance().getBitMap(item.getFilterPic());
		if (bitMap == null) {
			bitMap = BitmapFactory.decodeFile(InfoUtil.FILTER_INFO_PATH
					+ item.getFilterPic());
			BitmapUtil.getInstance().addBitmap(item.getFilterPic(), bitMap);
		}
		return bitMap;
	}

	/**
	 * Later entries with the same id replace earlier ones. If the array itself fails to parse, the
	 * error is logged and an empty map is returned.
	 */
	public static Map<Integer, FilterInfo> getInitFilter() {
		Map<Integer, FilterInfo> result = new HashMap<Integer, FilterInfo>();
		String tmp = FileUtil.getAssertContent("filter/filter.json");
		try {
			JSONArray array = new JSONArray(tmp);
			for (int i = 0; i < array.length(); i++) {
				FilterInfo info = GsonUtil.fromJson(array.optJSONObject(i)
						.toString(), FilterInfo.class);
				if (info != null) {
					result.put(info.getFilterId(), info);
				}
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getLocalizedMessage(), e);
		}
		return result;
	}
}
