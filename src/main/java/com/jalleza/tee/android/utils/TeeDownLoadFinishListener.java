/*
 * Handles the end of one tee package download: it moves the downloaded file into the zip folder,
 * unpacks it, reads its XML item list and replaces that tee's items and info row in the database.
 * Paths built from the attach URL are checked to stay under the tee folders before any file is
 * moved. responseCallBack removes the tee from the list it shares with the other listeners of the
 * same InfoUtil.updateTeeInfo batch. The listener that empties that list fires the callback and
 * reloads the tees.
 */
package com.jalleza.tee.android.utils;

import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.net.task.DownLoadTask;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.file.CompressionUtil;
import com.jalleza.util.android.net.framework.bean.BaseResponse;
import com.jalleza.util.android.net.framework.interfac.IHttpCallBack;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

class TeeDownLoadFinishListener implements DownLoadTask.DownLoadFinishListener, IHttpCallBack {

	/**
	 * Pending list shared by every listener of one update batch.
	 */
	private List<TeeInfo> infos;

	private TeeInfo info;

	private OnEntrustListener callBack;

	protected TeeDownLoadFinishListener(final List<TeeInfo> infos, final TeeInfo info, final OnEntrustListener callBack) {
		this.info = info;
		this.infos = infos;
		this.callBack = callBack;
	}

	@Override
	public void downLoadFinish(final BaseResponse resp) {
		if(info == null) return;
		// The body is the local path of the downloaded temporary file; a null path ends here
		// before any file or row changes.
		final String path = (String) ((ResponseBean) resp).getBody();
		if (path == null) {
			return;
		}
		final File tmp = new File(path);
		// For example, the attach URL "a/b.zip" maps to zip/a/b.zip, with the unpacked list at
		// a/b.xml under the tee folder.
		final File targetFile = new File(InfoUtil.TEE_INFO_ZIP_PATH, info.getAttachUrl());
		final File xml = new File(InfoUtil.TEE_INFO_PATH, info.getAttachUrl().replace(".zip", ".xml"));
		// A URL whose ".." segments lead out of either folder stops here.
		if (!isWithin(new File(InfoUtil.TEE_INFO_ZIP_PATH), targetFile) || !isWithin(new File(InfoUtil.TEE_INFO_PATH), xml)) {
			return;
		}
		if (!targetFile.getParentFile().exists()) {
			targetFile.getParentFile().mkdirs();
		}
		// Without a package moved into place there is nothing to import, and the stored items stay.
		if (!tmp.exists() || !tmp.renameTo(targetFile)) {
			return;
		}
		// Unpacks into the tee folder itself, where the xml path above expects the item list.
		CompressionUtil.DecompressZip(targetFile.getAbsolutePath(), InfoUtil.TEE_INFO_PATH);
		final List<TeeItem> datas = InfoUtil.getTeeItemFromXml(xml);
		for (TeeItem tmpItem : datas) {
			tmpItem.setTeeId(info.getTeeId());
		}
		final DataBaseHelper h = DataBaseHelper.getInstance();
		// The items, stamped with this tee's id, replace the old ones, and then the info row is
		// replaced. The xml is removed after import, while the zip stays.
		h.delete("deleteTeeItem", info.getTeeId());
		h.insert("addTeeItem", datas);
		h.delete("deleteTeeInfo", info);
		h.insert("addTeeInfo", info);
		xml.delete();

	}

	/**
	 * Compares canonical paths with a trailing separator, so a sibling such as "teeinfo2" does not
	 * count as inside "teeinfo". A path that cannot be resolved counts as outside.
	 */
	private static boolean isWithin(final File base, final File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void requestCallBack() {

	}

	@Override
	public void processCallBack(Object... process) {

	}

	@Override
	public void responseCallBack(Object response) {
		// When this removal empties the shared list, the callback, if any, is notified and the
		// tees are reloaded.
		infos.remove(info);
		if (infos.isEmpty()) {
			if (callBack != null) {
				callBack.onEntrust();
			}
			TeeUtils.reloadTees();
		}
	}

}
