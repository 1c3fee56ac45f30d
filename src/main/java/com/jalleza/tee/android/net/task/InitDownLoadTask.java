/*
 * Copies a file bundled in the app's assets, named by the request URL, into FileUtil.CACHE_PATH.
 * It follows the same storage check, response codes, partial-file cleanup and listener call as
 * DownLoadTask. It overrides doInBackground without calling super, so changes to the parent's copy
 * logic do not reach this class.
 */
package com.jalleza.tee.android.net.task;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Application;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.util.android.base.BaseApplication;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.net.framework.bean.BaseRequest;
import com.jalleza.util.android.net.framework.bean.BaseResponse;
import com.jalleza.util.android.net.framework.interfac.IHttpCallBack;
import com.jalleza.util.android.system.SystemManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InitDownLoadTask extends DownLoadTask {
    private static final String TAG = InitDownLoadTask.class.getSimpleName();

    public InitDownLoadTask(IHttpCallBack httpCallBack, DownLoadFinishListener listener) {
        super(httpCallBack, listener);
    }

    @Override
    protected BaseResponse doInBackground(BaseRequest... params) {
        ResponseBean result = new ResponseBean();
        ResponseBean.ResponseHeader responseHead = new ResponseBean.ResponseHeader();
        result.setResponseHeader(responseHead);
        responseHead.setRspcode(DictitemConstants.SUCCESS);
        responseHead.setRspdesc("success");

        // This line sits outside the try, so a missing or non-RequestBean first argument throws
        // instead of producing an error response.
        RequestBean request = (RequestBean)params[0];
        FileOutputStream outputStream = null;
        InputStream assetStream = null;
        File tempFile = null;
        try {
            // As in the parent, the no-storage case notifies the listener and returns before any
            // file is created, so there is nothing to delete.
            if (!SystemManager.hasSdCard()) {
                responseHead.setRspcode(-200);
                responseHead.setRspdesc(Application.getInstance().getString(R.string.no_sd_tips));
                result.setBody("");
                if (null != listener) {
                    listener.downLoadFinish(result);
                }
                return result;
            }

            File dirs = new File(FileUtil.CACHE_PATH);
            if (!dirs.exists()) {
                dirs.mkdirs();
            }
            // The cached file takes its name from the request body's toString, while
            // request.getUrl() serves as the asset path instead of a network address.
            tempFile = new File(dirs, ((ParamsBean)request.getRequestParams()).getRequestBody().toString());
            outputStream = new FileOutputStream(tempFile);
            
            // 从assets中复制到缓存目录
            assetStream = new BufferedInputStream(
                    FileUtil.getAssertInputStream(BaseApplication.getInstance(), request.getUrl()));
            byte[] buff = new byte[8 * 1024];
            int len = 0;

            // Each read returns at most 8192 bytes, so a 10000-byte asset needs at least two reads
            // before read returns -1.
            while (-1 != (len = assetStream.read(buff))) {
                outputStream.write(buff, 0, len);
            }

            result.setBody(tempFile.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (RuntimeException e) {
            // Also catches runtime failures, such as a failed cast or a null body, so they end in
            // the error branch below.
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            FileUtil.closeQuietly(outputStream);
            FileUtil.closeQuietly(assetStream);
        }
        // A copy that did not complete is an error, and its partial file is removed.
        if (result.getBody() == null) {
            responseHead.setRspcode(DictitemConstants.ERROR_SOCKET);
            responseHead.setRspdesc(Application.getInstance().getString(R.string.network_error_tips));
            if (tempFile != null) {
                tempFile.delete();
            }
        }
        if (null != listener) {
            listener.downLoadFinish(result);
        }
        return result;

    }
}
