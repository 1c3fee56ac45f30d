/*
 * Answers a request from a bundled asset instead of the network: doInBackground reads the file
 * named after the request's optcode with a ".req" suffix under Config.TEST_RESPONSE_PATH. It
 * parses that file with Jackson into a ResponseBean and maps responseBody onto the request's
 * response class. It extends BaseRequestTask, which holds the callback, and is the class
 * RequestTask overrides.
 */
package com.jalleza.tee.android.net.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.net.framework.BaseRequestTask;
import com.jalleza.util.android.net.framework.bean.BaseRequest;
import com.jalleza.util.android.net.framework.bean.BaseResponse;
import com.jalleza.util.android.net.framework.interfac.IHttpCallBack;
import com.jalleza.util.android.net.framework.json.GsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestTaskTest extends BaseRequestTask {

    public RequestTaskTest(IHttpCallBack callback){
        super(callback);
    }

    @Override
    protected BaseResponse doInBackground(BaseRequest... params) {
        RequestBean request = (RequestBean) params[0];
        LogUtil.i(this, GsonUtil.toJson(request.getRequestParams()));
        // Requires the request params to be a ParamsBean; for optcode "A1" the asset read is
        // TEST_RESPONSE_PATH + "/A1.req".
        String json = FileUtil.getAssertContent(Config.TEST_RESPONSE_PATH + "/"
                + ((ParamsBean) request.getRequestParams()).getRequestHeader().getOptcode() + ".req");
        LogUtil.i(this, json);
        ResponseBean result = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            result = mapper.readValue(json, ResponseBean.class);
            // Arrays become a raw List with one mapped element per entry; anything else is mapped
            // as a single object.
            if (result != null && result.getResponseBody() != null && request.getResponseClazz() != null) {
                if (result.getResponseBody().isArray()) {
                    Iterator<JsonNode> it = result.getResponseBody().elements();
                    List tmplist = new ArrayList();
                    while (it.hasNext()) {
                        tmplist.add(GsonUtil.fromJson(it.next().toString(), request.getResponseClazz()));
                    }
                    result.setBody(tmplist);
                } else {
                    result.setBody(GsonUtil.fromJson(result.getResponseBody().toString(), request.getResponseClazz()));
                }
            }
        } catch (Exception e) {
            LogUtil.e(this, e.toString());
            // Any failure, from an unreadable asset to JSON that does not parse, returns null
            // rather than an error-coded bean, so callers on this path get no header to read.
            result = null;
        }
        return result;
    }
}
