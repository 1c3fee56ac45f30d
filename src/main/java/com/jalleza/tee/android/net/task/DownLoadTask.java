/*
 * Streams the resource at a request's URL into a file under FileUtil.CACHE_PATH. The outcome is
 * reported in a ResponseBean whose body is that file's absolute path. The response starts as
 * success and is downgraded when external storage is missing or the copy fails. Either way, the
 * optional listener gets the same object that doInBackground returns.
 */
package com.jalleza.tee.android.net.task;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Application;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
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
import java.net.URL;

public class DownLoadTask extends RequestTask {
    private static final String TAG = DownLoadTask.class.getSimpleName();

    protected DownLoadFinishListener listener = null;

    public DownLoadTask(IHttpCallBack httpCallBack, DownLoadFinishListener listener) {
        super(httpCallBack);
        this.listener = listener;
    }

    @Override
    protected BaseResponse doInBackground(BaseRequest... params) {
        ResponseBean result = new ResponseBean();
        ResponseBean.ResponseHeader responseHead = new ResponseBean.ResponseHeader();
        result.setResponseHeader(responseHead);
        responseHead.setRspcode(DictitemConstants.SUCCESS);
        responseHead.setRspdesc("success");

        RequestBean request = (RequestBean)params[0];
        FileOutputStream outputStream = null;
        InputStream urlStream = null;
        File tempFile = null;
        try {
            // Without storage, the method returns early with body "" after calling the listener
            // here, so the socket-error handling below is skipped for this case.
            if (!SystemManager.hasSdCard()) {
                responseHead.setRspcode(-200);
                responseHead.setRspdesc(Application.getInstance().getString(R.string.no_sd_tips));
                result.setBody("");
                if (null != listener) {
                    listener.downLoadFinish(result);
                }
                return result;
            }

            URL url = new URL(request.getUrl());
            File dirs = new File(FileUtil.CACHE_PATH);
            if (!dirs.exists()) {
                dirs.mkdirs();
            }
            // 请求体作为缓存文件名
            tempFile = new File(dirs, ((ParamsBean)request.getRequestParams()).getRequestBody().toString());
            outputStream = new FileOutputStream(tempFile);
            
            urlStream = new BufferedInputStream(url.openStream());
            byte[] buff = new byte[8 * 1024];
            int len = 0;

            // Copies at most 8192 bytes per read until read returns -1; a 20000-byte resource
            // takes at least three reads.
            while (-1 != (len = urlStream.read(buff))) {
                outputStream.write(buff, 0, len);
            }

            // Reached only after the loop finishes, so any exception skips it and the error branch
            // below takes over.
            result.setBody(tempFile.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            // Runs on every path, including the early storage return, and closes whichever streams
            // were opened.
            FileUtil.closeQuietly(outputStream);
            FileUtil.closeQuietly(urlStream);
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

    public interface DownLoadFinishListener {
        void downLoadFinish(BaseResponse response);
    }
}
