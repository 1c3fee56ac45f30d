/*
 * Caches server data in the local database and keeps downloaded tee and filter packages in step
 * with the server. The user, work and relation updates each delete the old rows and then insert
 * fresh ones, and the relation rows they rebuild all carry one shared timestamp. The tee and
 * filter updates compare each entry's attach time with the last stored time, or with the bundled
 * initial set on a first run. They start one asynchronous download per chosen entry, and for tees,
 * TeeDownLoadFinishListener unpacks each finished package. The XML readers turn an unpacked item
 * list into beans.
 */
package com.jalleza.tee.android.utils;

import android.content.Intent;

import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.bean.FilterInfo;
import com.jalleza.tee.android.bean.FilterItem;
import com.jalleza.tee.android.bean.RelationInfo;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.net.task.DownLoadTask;
import com.jalleza.tee.android.net.task.InitDownLoadTask;
import com.jalleza.tee.android.user.OtherCenterAct;
import com.jalleza.tee.android.user.UserCenterAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.system.SystemManager;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class InfoUtil {

	/**
	 * Root folder for unpacked tee packages; the zip files themselves go in its zip subfolder.
	 */
	public static final String TEE_INFO_PATH = FileUtil.FILE_ROOT + "teeinfo/";

	public static final String TEE_INFO_ZIP_PATH = TEE_INFO_PATH + "zip/";

	public static final String FILTER_INFO_PATH = FileUtil.FILE_ROOT + "filterinfo/";

	public static final String FILTER_INFO_ZIP_PATH = FILTER_INFO_PATH + "zip/";

	private static final String TAG = InfoUtil.class.getSimpleName();

	/**
	 * Replaces all relations of the given type for a user: it deletes by (userId, workType) first,
	 * then, for a non-null list, refreshes the work rows and inserts one relation per work. A null
	 * list only clears the relations.
	 */
	public static synchronized void updateUserWork(int userId, String workType, List<WorkInfo> workList) {
		DataBaseHelper.getInstance().delete("deleteWorkByRelation", new RelationInfo(userId, 0, workType, null));
		if (workList != null) {
			updateWorkInfo(workList);
			List<RelationInfo> rList = new ArrayList<RelationInfo>(workList.size());
			final Date now = new Date();
			for (WorkInfo tmp : workList) {
				rList.add(new RelationInfo(userId, tmp.getWorkId(), workType, now));
			}
			DataBaseHelper.getInstance().insert("addWorkRelation", rList);
		}

	}

	/**
	 * Deleting and then inserting acts as an upsert, so works that are already cached are replaced
	 * rather than duplicated.
	 */
	public static synchronized void updateWorkInfo(List<WorkInfo> workList) {
		DataBaseHelper.getInstance().delete("deleteWorkInfo", workList);
		DataBaseHelper.getInstance().insert("addWorkInfoCache", workList);

	}

	/**
	 * Exactly one of fromid and toid must be positive. For example, (5, 0) stores whom user 5
	 * follows and (0, 5) stores user 5's fans, while (5, 7), (0, 0) or a null list do nothing.
	 */
	public static synchronized void updateUserRelation(int fromid, int toid, List<UserInfo> userList) {
		if ((1 <= fromid || 1 <= toid) && (fromid <= 0 || toid <= 0) && userList != null) {
			if (fromid > 0) {
				// With a positive fromid, the list holds the users fromid follows, so each new
				// relation points from fromid to a listed user.
				DataBaseHelper.getInstance().delete("deleteFocus", fromid);
				updateUserInfo(userList);
				List<RelationInfo> rList = new ArrayList<RelationInfo>(userList.size());
				final Date now = new Date();
				for (UserInfo tmp : userList) {
					rList.add(new RelationInfo(fromid, tmp.getUserId(), null, now));
				}
				DataBaseHelper.getInstance().insert("addRelation", rList);
			} else {
				// Otherwise the list holds toid's fans, so each relation points from the listed
				// user to toid.
				DataBaseHelper.getInstance().delete("deleteFans", toid);
				updateUserInfo(userList);
				List<RelationInfo> rList = new ArrayList<RelationInfo>(userList.size());
				final Date now = new Date();
				for (UserInfo tmp : userList) {
					rList.add(new RelationInfo(tmp.getUserId(), toid, null, now));
				}
				DataBaseHelper.getInstance().insert("addRelation", rList);
			}
		}
	}

	public static synchronized void updateUserInfo(List<UserInfo> userList) {
		DataBaseHelper.getInstance().delete("deleteUser", userList);
		DataBaseHelper.getInstance().insert("addUserInfo", userList);
	}

	/**
	 * The own profile, where the logged-in id equals info's, opens UserCenterAct without extras.
	 * Any other user, or any user when nobody is logged in, opens OtherCenterAct with info stored
	 * under UserInfo's simple class name. info must be non-null.
	 */
	public static void jumpToUserCenter(final UserInfo info, final Activity act, final int requestCode) {
		if (LoginInfoUtil.getLoginInfo() != null && LoginInfoUtil.getLoginInfo().getUserId() == info.getUserId()) {
			final Intent i = new Intent(act, UserCenterAct.class);
			act.startActivityForResult(i, requestCode);
		} else {
			final Intent i = new Intent(act, OtherCenterAct.class);
			i.putExtra(UserInfo.class.getSimpleName(), info);
			act.startActivityForResult(i, requestCode);
		}

	}

	/**
	 * A null or empty list returns before the database is touched.
	 */
	public static synchronized void updateTeeInfo(List<TeeInfo> teeInfos, final OnEntrustListener callback) {
		if (teeInfos == null || teeInfos.isEmpty()) {
			return;
		}
		// The last time is read before the update below, so the comparisons in the loop see the
		// state from before this batch.
		final Date lastTime = (Date) DataBaseHelper.getInstance().selectOne("getLastTime", null);
		DataBaseHelper.getInstance().update("updateTeeInfo", teeInfos);
		// Holds every entry that gets a download, and each listener removes its entry when its
		// request answers. It is synchronized because the tasks answer on other threads.
		List<TeeInfo> tmpList = Collections.synchronizedList(new ArrayList<TeeInfo>());
		Map<String, TeeInfo> initInfos = null;
		// No stored time means a first run, so the bundled packages, keyed by tee identity, are
		// consulted.
		if (lastTime == null) {
			initInfos = TeeUtils.getInitTees();
		}
		for (TeeInfo tmp : teeInfos) {
			final TeeDownLoadFinishListener l = new TeeDownLoadFinishListener(tmpList, tmp, callback);
			DownLoadTask task = null;
			final RequestBean req = new RequestBean(new ParamsBean(tmp.getAttachUrl()), String.class);
			// On a first run every entry is downloaded, either from the server through UrlResolver
			// or, when the bundled package is at least as new, from the bundled "tee/" path
			// through InitDownLoadTask.
			if (lastTime == null) {
				tmpList.add(tmp);
				final TeeInfo info = initInfos.get(tmp.getTeeIdentity());
				// use the bundled package unless the server's one is newer
				if (info == null || DateUtil.formatDateTime(tmp.getAttachTime()).after(DateUtil.formatDateTime(info.getAttachTime()))) {
					req.setUrl(UrlResolver.getAttachpath(tmp.getAttachUrl()));
					task = new DownLoadTask(l, l);
				} else {
					req.setUrl("tee/" + info.getAttachUrl());
					task = new InitDownLoadTask(l, l);
				}
			} else if (DateUtil.formatDateTime(tmp.getAttachTime()).after(lastTime)) {
				// On later runs, only entries whose attach time is after the last stored time are
				// fetched; the others get no task and never join tmpList.
				tmpList.add(tmp);
				req.setUrl(UrlResolver.getAttachpath(tmp.getAttachUrl()));
				task = new DownLoadTask(l, l);
			}

			if (task != null) {
				// From Honeycomb on, the task runs on Config.UNLIMIT_EXECUTOR; older platforms use
				// plain execute.
				if (SystemManager.isAboveHoneycomb()) {
					task.executeOnExecutor(Config.UNLIMIT_EXECUTOR, req);
				} else {
					task.execute(req);
				}
			}
		}
	}

	/**
	 * Follows the same flow as updateTeeInfo for filters, except that bundled filters are keyed by
	 * filter id, bundled files sit under "filter/", and FilterDownLoadFinishListener handles the
	 * completions.
	 */
	public static synchronized void updateFilterInfo(List<FilterInfo> filters, final OnEntrustListener callBack) {
		if (filters == null || filters.isEmpty()) {
			return;
		}
		final Date lastTime = (Date) DataBaseHelper.getInstance().selectOne("getLastUpdateTime", null);
		DataBaseHelper.getInstance().update("updateFilterInfo", filters);
		List<FilterInfo> tmpList = Collections.synchronizedList(new ArrayList<FilterInfo>());
		Map<Integer, FilterInfo> initInfos = null;
		if (lastTime == null) {
			initInfos = FilterUtils.getInitFilter();
		}
		for (FilterInfo tmp : filters) {
			final FilterDownLoadFinishListener l = new FilterDownLoadFinishListener(tmpList, tmp, callBack);
			final RequestBean req = new RequestBean(new ParamsBean(tmp.getFilterUrl()), String.class);
			DownLoadTask task = null;
			if (lastTime == null) {
				tmpList.add(tmp);
				final FilterInfo info = initInfos.get(tmp.getFilterId());
				// Equal times keep the bundled file; only a strictly newer server time goes to the
				// network.
				if (info == null || DateUtil.formatDateTime(tmp.getAttachTime()).after(DateUtil.formatDateTime(info.getAttachTime()))) {
					req.setUrl(UrlResolver.getAttachpath(tmp.getFilterUrl()));
					task = new DownLoadTask(l, l);
				} else {
					req.setUrl("filter/" + info.getFilterUrl());
					task = new InitDownLoadTask(l, l);
				}
			} else if (DateUtil.formatDateTime(tmp.getAttachTime()).after(lastTime)) {
				tmpList.add(tmp);
				req.setUrl(UrlResolver.getAttachpath(tmp.getFilterUrl()));
				task = new DownLoadTask(l, l);
			}

			if (task != null) {
				if (SystemManager.isAboveHoneycomb()) {
					task.executeOnExecutor(Config.UNLIMIT_EXECUTOR, req);
				} else {
					task.execute(req);
				}
			}

		}
	}

	/**
	 * The string is treated as a file path, not as XML text.
	 */
	public static List<TeeItem> getTeeItemFromXml(final String xml) {
		return getTeeItemFromXml(new File(xml));
	}

	/**
	 * Reads the item elements under the root into TeeItems. It returns an empty list, not null,
	 * when the file is missing or reading or parsing fails.
	 */
	public static List<TeeItem> getTeeItemFromXml(final File file) {
		List<TeeItem> tees = new ArrayList<TeeItem>();
		if (file != null && file.exists() && file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				final SAXReader reader = createReader();
				final Document doc = reader.read(in);
				final Element root = doc.getRootElement();
				final List<Element> content = root.elements("item");
				for (Element tmp : content) {
					// Within an item, a missing or unparsable colorValue is logged and skips only
					// that item; the rest are still read.
					try {
						TeeItem info = new TeeItem();
						info.setColor(tmp.attributeValue("color"));
						info.setIcon(tmp.attributeValue("icon"));
						String colorValue = tmp.attributeValue("colorValue");
						if (colorValue == null) {
							LogUtil.e(TAG, "item without colorValue: " + info.getIcon());
							continue;
						}
						// Strips "0x" and parses as hex through Long, so values above 0x7FFFFFFF
						// still parse; intValue keeps the low 32 bits. For example, "0xFF336699"
						// becomes the ARGB int -13408615.
						info.setColorValue(Long.valueOf(colorValue.replace("0x", ""), 16).intValue());
						tees.add(info);
					} catch (NumberFormatException e) {
						LogUtil.e(TAG, e.getMessage(), e);
					}
				}
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			} catch (DocumentException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			} finally {
				// Closes the stream on every path, including after a parse error.
				FileUtil.closeQuietly(in);
			}

		}
		return tees;
	}

	public static List<FilterItem> getFilterFromXml(final String xml) {
		return getFilterFromXml(new File(xml));
	}

	/**
	 * Reads filters the same way: each item's effect and filter attributes, with absent ones left
	 * null and no item skipped.
	 */
	public static List<FilterItem> getFilterFromXml(final File file) {
		List<FilterItem> filters = new ArrayList<FilterItem>();
		if (file != null && file.exists() && file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				final SAXReader reader = createReader();
				final Document doc = reader.read(in);
				final Element root = doc.getRootElement();
				final List<Element> content = root.elements("item");
				for (Element tmp : content) {
					FilterItem info = new FilterItem();
					info.setEffectPic(tmp.attributeValue("effect"));
					info.setFilterPic(tmp.attributeValue("filter"));
					filters.add(info);
				}
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			} catch (DocumentException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			} finally {
				FileUtil.closeQuietly(in);
			}

		}
		return filters;
	}

	// external entities resolve to nothing, so downloaded XML cannot pull in other resources
	private static SAXReader createReader() {
		final SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}

}
