/*
 * Uploads one picture as a multipart form POST and converts the reply into a ResponseBean, with
 * the same status branches as RequestTask. The form has two parts: the file whose path is in the
 * UploadPicReq request body, under "uploadPic", and the full request params as JSON text, under
 * "json". The reply is mapped onto the request's response class as an object or a list, with no
 * cache write. Failures become error headers with fixed English descriptions instead of string
 * resources.
 */
package com.jalleza.tee.android.net.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.net.req.UploadPicReq;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.net.framework.bean.BaseRequest;
import com.jalleza.util.android.net.framework.bean.BaseResponse;
import com.jalleza.util.android.net.framework.interfac.IHttpCallBack;
import com.jalleza.util.android.net.framework.json.GsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Overrides doInBackground without calling super, so neither RequestTask's JSON post nor the asset
 * path runs; only the constructor chain and jsonToMap are inherited.
 */
public class UploadPicTask extends RequestTask {

    private static final String TAG = UploadPicTask.class.getName();

    public UploadPicTask(IHttpCallBack callback){
        super(callback);
    }

    @Override
    protected BaseResponse doInBackground(BaseRequest... params) {
        // The request params must also be a ParamsBean whose request body is an UploadPicReq;
        // those casts sit outside the try, so a mismatch escapes this method instead of becoming
        // an error header.
        RequestBean request = (RequestBean) params[0];
        List<String> ignoreList = new ArrayList<String>();
        ignoreList.add("uploadPic");
        // The "uploadPic" name is passed in the ignore list handed to GsonUtil for this log line
        // only.
        LogUtil.i(this, GsonUtil.toJson(request.getRequestParams(), true, ignoreList));
        List<HttpMessageConverter<?>> messageConverts = new ArrayList<HttpMessageConverter<?>>();
        messageConverts.add(new MappingJackson2HttpMessageConverter());
        messageConverts.add(new GsonHttpMessageConverter());
        messageConverts.add(new StringHttpMessageConverter());
        // FormHttpMessageConverter is the only converter here that writes a MultiValueMap as
        // multipart/form-data, so it serializes the request, part by part; Jackson still reads the
        // reply.
        messageConverts.add(new FormHttpMessageConverter());
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.setMessageConverters(messageConverts);
        // 追加httpcomponents支持
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        restTemplate.setRequestFactory(requestFactory);
        HttpHeaders header = new HttpHeaders();
        header.setContentType(MediaType.MULTIPART_FORM_DATA);
        header.setContentEncoding(ContentCodingType.parseCodingType("UTF-8"));
        header.add("appkey", Config.APPKEY);
        // The body starts as an empty map and is filled through getBody() below; the entity holds
        // that same map, so the parts added later are the ones sent.
        HttpEntity<MultiValueMap<String, Object>> formEntity = new HttpEntity<MultiValueMap<String, Object>>(
                new LinkedMultiValueMap<String, Object>(), header);
        // The file is only wrapped here, not read; it is opened when exchange writes the body, so
        // a missing or unreadable path surfaces during the call.
        formEntity.getBody().add(
                "uploadPic",
                new FileSystemResource(new File(((UploadPicReq) ((ParamsBean) request.getRequestParams())
                        .getRequestBody()).getUploadPic())));
        // The json part is the whole params bean, uploadPic path string included, written with the
        // one-argument toJson and no ignore list.
        formEntity.getBody().add("json", GsonUtil.toJson(request.getRequestParams()));
        ResponseBean result = new ResponseBean();
        try {
            ResponseEntity<ResponseBean> response = restTemplate.exchange(request.getUrl(), HttpMethod.POST,
                    formEntity, ResponseBean.class);
            HttpStatus statusCode = response.getStatusCode();
            // Header shared by the non-200 branches and the parse-failure branch; on success the
            // parsed body's own header takes its place.
            ResponseBean.ResponseHeader reponseHeader = new ResponseBean.ResponseHeader();
            result.setResponseHeader(reponseHeader);
            switch (statusCode.value()) {
                case 200: // 请求成功
                    try {
                        result = response.getBody();
                        if (result != null && result.getResponseBody() != null && request.getResponseClazz() != null) {
                            if (result.getResponseBody().isArray()) {
                                Iterator<JsonNode> it = result.getResponseBody().elements();
                                List tmplist = new ArrayList();
                                while (it.hasNext()) {
                                    tmplist.add(GsonUtil.fromJson(it.next().toString(), request.getResponseClazz()));
                                }
                                result.setBody(tmplist);
                            } else {
                                result.setBody(GsonUtil
                                        .fromJson(result.getResponseBody().toString(), request.getResponseClazz()));
                            }
                            // GsonUtil answers null for JSON that does not fit the class.
                            if (result.getBody() == null && !result.getResponseBody().isNull()
                                    || result.getBody() instanceof List && ((List) result.getBody()).contains(null)) {
                                // Same fit rule as RequestTask: a null body passes only for a JSON
                                // null responseBody, and a list holding any null element fails,
                                // which the catch turns into ERROR_JSON.
                                throw new IllegalStateException("responseBody does not fit " + request.getResponseClazz());
                            }
                        }
                    } catch (Exception e) {
                        // Rebuilding result keeps any partly mapped body from reaching the
                        // callback.
                        result = new ResponseBean();
                        result.setResponseHeader(reponseHeader);
                        reponseHeader.setRspcode(DictitemConstants.ERROR_JSON);
                        reponseHeader.setRspdesc("Json Error!");
                    }
                    break;
                case 404: // 没找到
                    reponseHeader.setRspcode(DictitemConstants.ERROR_URL);
                    reponseHeader.setRspdesc("Url error!");
                    break;
                default:
                    reponseHeader.setRspcode(DictitemConstants.ERROR_SOCKET);
                    reponseHeader.setRspdesc("Network error!");
                    break;
            }
        } catch (RestClientException e) {
            // Transport failures and statuses rejected by the template's error handler end here as
            // ERROR_SOCKET on the empty bean created before the call.
            LogUtil.e(TAG, e.toString());
            result.setResponseHeader(new ResponseBean.ResponseHeader());
            result.getResponseHeader().setRspcode(DictitemConstants.ERROR_SOCKET);
            result.getResponseHeader().setRspdesc("Network error!");
        }
        return result;
    }
}
