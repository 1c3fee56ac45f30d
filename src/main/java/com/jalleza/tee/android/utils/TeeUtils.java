/*
 * Loads tee definitions from the database, keeps them in a static list sorted by id, and looks up
 * tees and their items by id or by identity string. The display helpers fill an ImageView from one
 * of three sources, tried in order: the BitmapUtil memory cache, a PNG file under
 * InfoUtil.TEE_INFO_PATH, and a download through ImageLoader from UrlResolver.getTeePicPath.
 * Identity lookups store their result pairs in clothCache, and reloadTees empties that cache along
 * with the list. getInitTees builds a separate identity-keyed map from the bundled tee/tee.json
 * asset.
 */
package com.jalleza.tee.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.img.BitmapUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.net.framework.json.GsonUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TeeUtils {
	private static final String TAG = TeeUtils.class.getSimpleName();
	
	/**
	 * Loaded on first use by getAllTees, null until then, and replaced as a whole by reloadTees.
	 */
	private static List<TeeInfo> infos;
	/**
	 * Maps a full tee identity to a two-slot array of its TeeInfo and TeeItem; the item slot may
	 * be null.
	 */
	private static HashMap<String, Object[]> clothCache = new HashMap<String, Object[]>();

	protected static void reloadTees() {
		clothCache.clear();
		// If the list was never loaded, nothing is queried here and the next getAllTees call loads
		// it.
		if(infos != null) {
			synchronized (infos) {
				infos = initTeeInfos();
			}
		}
	}
	
	public static List<TeeInfo> getAllTees() {
		// An empty list counts as not loaded, so a database with no tees is queried again on every
		// call.
		if(infos == null || infos.isEmpty()) {
			infos = initTeeInfos();
		}
		
		return infos;
	}
	/**
	 * Linear scan of the list that returns the first entry with this id, or null if none matches.
	 */
	public static TeeInfo getTeeInfo(int id) {
		List<TeeInfo> tmpList = getAllTees();
		TeeInfo info;
		for(Iterator<TeeInfo> it = tmpList.iterator();it.hasNext();) {
			info = it.next();
			if(info.getTeeId() == id) {
				return info;
			}
		}
		return null;
	}
	public static TeeInfo getTeeInfo(TeeInfo info) {
		// Returns the list's own instance with the same id, not the argument, or null for a null
		// argument or an unknown id.
		return info != null ? getTeeInfo(info.getTeeId()) : null;
	}
	
	private static List<TeeInfo> initTeeInfos() {
		// One query loads all tees, then one more query per tee attaches its items, so N tees cost
		// N + 1 queries.
		List<TeeInfo> infos = (List<TeeInfo>) DataBaseHelper.getInstance().select("getAllTeeInfo", null);
		//TODO: should not in query, but db helper not support.
		for(TeeInfo tmp : infos) {
			tmp.setItems((List<TeeItem>) DataBaseHelper.getInstance().select("getAllTeeItemById", tmp.getTeeId()));
		}
		// Sorts ascending by id, so ids 3, 1, 2 come out as 1, 2, 3.
		Collections.sort(infos, new Comparator<TeeInfo>() {
			@Override
			public int compare(TeeInfo lhs, TeeInfo rhs) {
				return lhs.getTeeId() - rhs.getTeeId();
			}
			
		});
		return infos;
	}
	
	public static void showTeeTypeIcon(ImageView showImg, TeeInfo info) {
		if(info == null || !StringUtil.isNotEmpty(info.getTeeIdentity())) {
			showImg.setImageBitmap(null);
			return;
		}
		// The memory cache is keyed by the bare identity here, while the file name and URL add
		// .png.
		Bitmap bit = BitmapUtil.getInstance().getBitMap(info.getTeeIdentity());
		if(bit == null) {
			bit = BitmapFactory.decodeFile(InfoUtil.TEE_INFO_PATH 
					+ info.getTeeIdentity() +".png");
			BitmapUtil.getInstance().addBitmap(info.getTeeIdentity(), bit);
		}
		
		if(bit == null) {
			// Clears the view so an old picture is not left showing while ImageLoader fetches the
			// remote copy.
			showImg.setImageResource(0);
			ImageLoader.getInstance().displayImage(UrlResolver.getTeePicPath(info.getTeeIdentity() +".png"), showImg);
		} else {
			showImg.setImageBitmap(bit);
		}
	}
	
	/**
	 * Uses the same three-step lookup keyed by the item's icon, which already carries its
	 * extension. The listener gets true once a bitmap is shown, and false for missing input or for
	 * a failed or cancelled download.
	 */
	public static void showTee(ImageView showImg, TeeInfo info, TeeItem item, final OnEntrustListener l) {
		if(info == null || !StringUtil.isNotEmpty(info.getTeeIdentity())
				|| item == null || !StringUtil.isNotEmpty(item.getIcon())) {
			showImg.setImageBitmap(null);
			if(l != null) {
				l.onEntrust(false);
			}
			return;
		}
		Bitmap bit = BitmapUtil.getInstance().getBitMap(item.getIcon());
		if(bit == null) {
		bit = BitmapFactory.decodeFile(InfoUtil.TEE_INFO_PATH + item.getIcon());
		
		BitmapUtil.getInstance().addBitmap(item.getIcon(), bit);
		}
		if(bit == null) {
			showImg.setImageResource(0);
			final String icon = item.getIcon();
			ImageLoader.getInstance()
				.displayImage(UrlResolver.getTeePicPath(
								item.getIcon()), 
								showImg,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String s, View view) {
									}
									@Override
									public void onLoadingFailed(String s, View view, FailReason failReason) {
										if(l != null) {
											l.onEntrust(false);
										}
									}
									@Override
									public void onLoadingComplete(String s, View view, Bitmap bitmap) {
										// Caches the downloaded bitmap under the icon name, so the
										// next call finds it in memory and skips the network.
										BitmapUtil.getInstance().addBitmap(icon, bitmap);
										if(l != null) {
											l.onEntrust(true);
										}
									}
									@Override
									public void onLoadingCancelled(String s, View view) {
										if(l != null) {
											l.onEntrust(false);
										}
									}
								});
			} else {
				showImg.setImageBitmap(bit);
			if(l != null) {
				l.onEntrust(true);
			}
		}
	}
	
	public static Bitmap loadTee(TeeItem item) {
		return item != null ? loadTee(item.getIcon()) : null;
	}
	/**
	 * Blocking form of the same lookup: loadImageSync holds the calling thread until the download
	 * ends. Returns null for an empty icon or when every source fails.
	 */
	private static Bitmap loadTee(String icon) {
		Bitmap bit = null;
		if(StringUtil.isNotEmpty(icon)) {
			bit = BitmapUtil.getInstance().getBitMap(icon);
			if(bit == null) {
				bit = BitmapFactory.decodeFile(InfoUtil.TEE_INFO_PATH + icon);
				BitmapUtil.getInstance().addBitmap(icon, bit);
			}
			if(bit == null) {
				bit = ImageLoader.getInstance().loadImageSync(UrlResolver.getTeePicPath(icon));
				BitmapUtil.getInstance().addBitmap(icon, bit);
			}
		}
		
		return bit;
	}
	
	public static Bitmap loadTee(WorkInfo workInfo) {
		return workInfo != null && StringUtil.isNotEmpty(workInfo.getTeeIdentity()) ? loadTee(workInfo.getTeeIdentity() + ".png") : null;
	}
	
	public static void showWorkTee(ImageView clothBg, WorkInfo workInfo) {
		// A null work becomes an empty identity, which shows the clothes_bg placeholder.
		showWorkTee(clothBg, workInfo == null ? "" : workInfo.getTeeIdentity()); 
	}
	public static void showWorkTee(ImageView clothBg, String teeIdentity) {
		if(StringUtil.isNotEmpty(teeIdentity)) {
			Bitmap bit = BitmapUtil.getInstance().getBitMap(teeIdentity + ".png");
			if(bit == null) {
				bit = BitmapFactory.decodeFile(InfoUtil.TEE_INFO_PATH 
					+ teeIdentity +".png");
			}
			if(bit == null) {
				clothBg.setImageResource(R.drawable.clothes_bg);
				ImageLoader.getInstance().displayImage(UrlResolver.getTeePicPath(teeIdentity +".png"), clothBg);
			} else {
				clothBg.setImageBitmap(bit);
			}
			// Only bitmaps found in memory or decoded from disk are cached; a picture downloaded
			// by displayImage is not stored here.
			if(bit != null) {
				BitmapUtil.getInstance().addBitmap(teeIdentity + ".png", bit);
			}
		} else {
			clothBg.setImageResource(R.drawable.clothes_bg);
		}
	}
	
	/**
	 * tee identity = tee info identity + '_' + suffix; item icon = tee identity + .png
	 * 利用缓存优化. 
	 * @param teeIdentity
	 * @return object[0] is teeInfo ,object[1] is teeItem 
	 */
	public static Object[] getTeeInfoByIdentity(String teeIdentity) {
		Object[] objs = null;
		if(StringUtil.isNotEmpty(teeIdentity)) {
			// Entries stay until reloadTees clears them.
			objs = clothCache.get(teeIdentity);
			if(objs != null) {
				return objs;
			}
			List<TeeInfo> tees = getAllTees();
			// The info identity is everything before the last underscore, so "abc_red" gives "abc"
			// and the item sought is "abc_red.png". With no underscore, lastIndexOf returns -1 and
			// substring throws.
			String infoIdentity = teeIdentity.substring(0, teeIdentity.lastIndexOf('_'));
			for(TeeInfo teeInfo : tees) {
				if(teeInfo != null && teeInfo.getTeeIdentity().equals(infoIdentity)) {
					for(TeeItem teeItem : teeInfo.getItems()) {
						if(teeItem.getIcon().equals(teeIdentity + ".png")) {
							objs = new Object[] {teeInfo, teeItem};
							break;
						}
					}
					// A matching tee with no matching item still yields a cached pair whose item
					// is null.
					if(objs == null) {
						objs = new Object[] {teeInfo, null};
					}
					clothCache.put(teeIdentity, objs);
					return objs;
				}
			}
		}

		// Misses are not cached, so an unknown identity rescans the list each time; callers get
		// two null slots rather than null.
		return new Object[2];
	}
	
	protected static Map<String, TeeInfo> getInitTees() {
		Map<String, TeeInfo> result = new HashMap<String, TeeInfo>();
		TeeInfo info;
		// Each array element goes through Gson into a TeeInfo keyed by identity, and a later
		// duplicate identity replaces an earlier one.
		String tmp = FileUtil.getAssertContent("tee/tee.json");
		try {
			JSONArray array = new JSONArray(tmp);
			for(int i=0;i<array.length();i++) {
				info = GsonUtil.fromJson(array.optJSONObject(i).toString(), TeeInfo.class);
				if(info != null) {
					result.put(info.getTeeIdentity(), info);
				}
			}
		} catch (JSONException e) {
			// On a parse error, the entries read before it are still returned, possibly none.
			LogUtil.e(TAG, e.getLocalizedMessage(), e);
		}
		
		return result;
	}
}
