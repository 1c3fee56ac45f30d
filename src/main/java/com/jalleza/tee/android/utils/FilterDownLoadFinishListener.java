/*
 * Handles one finished filter package download and, as an HTTP callback, tracks completion of a
 * shared batch. downLoadFinish moves the downloaded file into the zip directory and unpacks it
 * into the filter directory. It then reads the package's XML, keeps only items whose images exist
 * inside that directory, and replaces the filter's database rows. responseCallBack removes this
 * filter from the shared list; the call that leaves the list empty notifies the callback and
 * reloads FilterUtils' cached filters. isInside guards every path derived from package data.
 */
package com.jalleza.tee.android.utils;

import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.FilterInfo;
import com.jalleza.tee.android.bean.FilterItem;
import com.jalleza.tee.android.net.task.DownLoadTask;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.file.CompressionUtil;
import com.jalleza.util.android.net.framework.bean.BaseResponse;
import com.jalleza.util.android.net.framework.interfac.IHttpCallBack;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

class FilterDownLoadFinishListener implements DownLoadTask.DownLoadFinishListener,IHttpCallBack {
	/**
	 * Shared by all listeners of one batch; each removes only its own info, so emptiness marks the
	 * whole batch as done.
	 */
	private List<FilterInfo> infos;
	private FilterInfo info;
	private OnEntrustListener callBack;
	
	protected FilterDownLoadFinishListener(List<FilterInfo> infos,FilterInfo info,OnEntrustListener callBack) {
		this.callBack = callBack;
		this.info = info;
		this.infos = infos;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalleza.tee.android.net.task.
	 * DownLoadTask.DownLoadFinishListener#downLoadFinish
	 * (com.jalleza.util.android.net.framework.bean.BaseResponse)
	 */
	@Override
	public void downLoadFinish(BaseResponse resp) {
		if (info != null) {
			// The response body is the path of the downloaded temporary file; a null path leaves
			// files and rows untouched.
			String path = (String) ((ResponseBean) resp).getBody();
			if (path != null) {
				File tmp = new File(path);
				// Example: filterUrl "a.zip" targets FILTER_INFO_ZIP_PATH/a.zip and expects
				// FILTER_INFO_PATH/a.xml after unpacking.
				File targetFile = new File(InfoUtil.FILTER_INFO_ZIP_PATH,info
						.getFilterUrl());
				File xml = new File(InfoUtil.FILTER_INFO_PATH, info
						.getFilterUrl().replace(".zip", ".xml"));
				// A name that resolves outside either base, such as one containing "../", stops
				// here before any file is moved or unpacked.
				if (!isInside(InfoUtil.FILTER_INFO_ZIP_PATH, targetFile)
						|| !isInside(InfoUtil.FILTER_INFO_PATH, xml)) {
					return;
				}
				if (!targetFile.getParentFile().exists()) {
					targetFile.getParentFile().mkdirs();
				}
				// Unpacks only when the rename succeeds. Without a package in place there is
				// nothing to import, and the stored rows stay.
				if (tmp.exists() && tmp.renameTo(targetFile)) {
					CompressionUtil.DecompressZip(targetFile.getAbsolutePath(),
							InfoUtil.FILTER_INFO_PATH);
				} else {
					return;
				}
				List<FilterItem> items = InfoUtil.getFilterFromXml(xml);
				String infoBase = InfoUtil.FILTER_INFO_PATH;
				// After a removal the next item shifts down to index i, so i-- keeps it from being
				// skipped.
				for (int i = 0; i < items.size(); i++) {// 验证filter资源是否完整
					// Each item takes its parent's filter id, which links the item rows to the
					// filter row.
					items.get(i).setFilterId(info.getFilterId());
					File effectFile = new File(InfoUtil.FILTER_INFO_PATH, items.get(i)
							.getEffectPic());
					File filterFile = new File(InfoUtil.FILTER_INFO_PATH, items
							.get(i).getFilterPic());
					if (!isInside(infoBase, effectFile) || !effectFile.exists()
							|| !isInside(infoBase, filterFile)
							|| !filterFile.exists()) {
						items.remove(i);
						i--;
					}
				}
				// Old rows go first. When no valid item remains, the filter is not re-added and so
				// drops out of the stored filters.
				DataBaseHelper.getInstance().delete("deleteFilterItem",
						info.getFilterId());
				DataBaseHelper.getInstance().delete("deleteFilter", info);
				if (!items.isEmpty()) {
					DataBaseHelper.getInstance().insert("addFilterItem", items);
					DataBaseHelper.getInstance().insert("addFilter", info);
				}
				// Only the XML is removed after import; the zip stays in the zip directory.
				xml.delete();
			}
		}
	}

	/**
	 * Canonical paths resolve "..". The added separator stops "/x/filter" from matching
	 * "/x/filter2/a". An IOException counts as outside.
	 */
	private static boolean isInside(String base, File target) {
		try {
			String basePath = new File(base).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see com.jalleza.util.android.net.framework.interfac.IHttpCallBack#requestCallBack()
	 */
	@Override
	public void requestCallBack() {
	}

	/* (non-Javadoc)
	 * @see com.jalleza.util.android.net.framework.interfac.IHttpCallBack#processCallBack(java.lang.Object[])
	 */
	@Override
	public void processCallBack(Object... process) {
	}

	/* (non-Javadoc)
	 * @see com.jalleza.util.android.net.framework.interfac.IHttpCallBack#responseCallBack(java.lang.Object)
	 */
	@Override
	public void responseCallBack(Object response) {
		// As for tees: the listener that empties the shared list reports and reloads the filters.
		infos.remove(info);
		if (infos.isEmpty()) {
			if (callBack != null) {
				callBack.onEntrust();
			}
			FilterUtils.reloadFilters();
		}
	}
}
