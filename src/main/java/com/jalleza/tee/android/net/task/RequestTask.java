/*
 * Sends one JSON POST per task through a Spring RestTemplate and turns the reply into a
 * ResponseBean for the IHttpCallBack passed at construction. doInBackground logs the request and
 * posts the request params with the appkey header. On a 200 it caches the raw response body under
 * a key built from URL, optcode and request body, then maps responseBody onto the request's
 * response class as one object or a list. Every failure becomes a ResponseBean whose header
 * carries a DictitemConstants error code and a localized description, so callers read the header
 * rather than catch exceptions. jsonToMap is a separate helper that flattens a JSON object into a
 * form map.
 */
package com.jalleza.tee.android.net.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Application;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.net.cache.NetworkCache;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.net.framework.bean.BaseRequest;
import com.jalleza.util.android.net.framework.bean.BaseResponse;
import com.jalleza.util.android.net.framework.interfac.IHttpCallBack;
import com.jalleza.util.android.net.framework.json.GsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Extends RequestTaskTest but replaces its doInBackground completely, so the asset-backed reply
 * there never runs for this class or its subclasses unless one calls super.
 */
public class RequestTask extends RequestTaskTest {

    private static final String      TAG                 = RequestTask.class.getName();

    public RequestTask(IHttpCallBack callback){
        super(callback);
    }

    @Override
    protected BaseResponse doInBackground(BaseRequest... params) {
        // params[0] must be a RequestBean; only the first request is sent and any further ones are
        // ignored.
        RequestBean request = (RequestBean) params[0];
        LogUtil.i(TAG, request.getUrl());
        LogUtil.i(TAG, GsonUtil.toJson(request.getRequestParams()));
        // Jackson comes first, so it both writes the request params and reads the ResponseBean;
        // the Gson and String converters are reached only for types or media types Jackson
        // declines.
        List<HttpMessageConverter<?>> messageConverts = new ArrayList<HttpMessageConverter<?>>();
        messageConverts.add(new MappingJackson2HttpMessageConverter());
        messageConverts.add(new GsonHttpMessageConverter());
        messageConverts.add(new StringHttpMessageConverter());
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.setMessageConverters(messageConverts);
        // 追加httpcomponents支持
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        restTemplate.setRequestFactory(requestFactory);
        HttpHeaders header = new HttpHeaders();
        header.setContentType(MediaType.APPLICATION_JSON);
        header.setContentEncoding(ContentCodingType.parseCodingType("UTF-8"));
        header.add("appkey", Config.APPKEY);
        // The request params object itself is the body, and the JSON content type makes Jackson,
        // the first converter able to write it, serialize it.
        HttpEntity<Object> formEntity = new HttpEntity<Object>(request.getRequestParams(), header);
        ResponseBean result = new ResponseBean();
        try {
            ResponseEntity<ResponseBean> response = restTemplate.exchange(request.getUrl(), HttpMethod.POST,
                    formEntity, ResponseBean.class);
            HttpStatus statusCode = response.getStatusCode();
            // Non-200 branches fill in this header. On 200 the parsed body replaces result, and
            // this header is reused only if parsing fails.
            ResponseBean.ResponseHeader reponseHeader = new ResponseBean.ResponseHeader();
            result.setResponseHeader(reponseHeader);
            switch (statusCode.value()) {
                case 200:// 请求成功
                    try {
                        result = response.getBody();
                        if (Config.IS_DEBUG) {
                            LogUtil.i(TAG, GsonUtil.toJson(result));
                        }
                        // The cache entry is written before the fit check below, so it holds the
                        // raw body even when that check then rejects it.
                        if (result != null && result.getResponseBody() != null) {
                            // 添加缓存
                            try {
                                NetworkCache networkCache = new NetworkCache();
                                // Key is URL, optcode and request-body JSON joined without
                                // separators, so two requests share an entry only when all three
                                // match; this cast requires the params to be a ParamsBean.
                                networkCache.setParams(request.getUrl()
                                        + ((ParamsBean) request.getRequestParams()).getRequestHeader().getOptcode()
                                        + GsonUtil.toJson(((ParamsBean) request.getRequestParams()).getRequestBody()));
                                networkCache.setResponse(result.getResponseBody().toString());
                                DataBaseHelper.getInstance().insert("addCache", networkCache);
                            } catch (Exception e) {
                                // A failed cache write must not drop the answer parsed below.
                                LogUtil.e(TAG, e.toString());
                            }
                        }
                        if (result != null && result.getResponseBody() != null && request.getResponseClazz() != null) {
                            // A JSON array is mapped element by element into a raw List of the
                            // response class, and any other node is mapped as one object; each
                            // element is turned back into text because GsonUtil works on strings.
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
                                // A null body passes only when responseBody is a JSON null node,
                                // and one element GsonUtil answers null for is enough to fail a
                                // list; the throw lands in the catch below and becomes ERROR_JSON.
                                throw new IllegalStateException("responseBody does not fit " + request.getResponseClazz());
                            }
                        }
                    } catch (Exception e) {
                        // A fresh bean drops any partly mapped body, so the caller sees only the
                        // error header, the same reponseHeader object made above.
                        result = new ResponseBean();
                        result.setResponseHeader(reponseHeader);
                        reponseHeader.setRspcode(DictitemConstants.ERROR_JSON);
                        reponseHeader.setRspdesc(Application.getInstance().getString(R.string.data_parse_fail_tips));
                    }
                    break;
                case 404: // 没找到
                    reponseHeader.setRspcode(DictitemConstants.ERROR_URL);
                    reponseHeader.setRspdesc(Application.getInstance().getString(R.string.network_error_tips));
                    break;
                default:
                    // Any status other than 200 and 404 that reaches this switch is reported as a
                    // socket error.
                    reponseHeader.setRspcode(DictitemConstants.ERROR_SOCKET);
                    reponseHeader.setRspdesc(Application.getInstance().getString(R.string.network_error_tips));
                    break;
            }
        } catch (RestClientException e) {
            // Connection failures and any status the template's error handler rejects arrive here;
            // result is still the empty bean made before the call, so it only needs a header.
            LogUtil.e(TAG, e.toString());
            result.setResponseHeader(new ResponseBean.ResponseHeader());
            result.getResponseHeader().setRspcode(DictitemConstants.ERROR_SOCKET);
            result.getResponseHeader().setRspdesc(Application.getInstance().getString(R.string.network_error_tips));
        }
        return result;
    }

    /**
     * Converts a JSON object into a LinkedMultiValueMap with one String value per key, taken
     * through optString, so nested objects or arrays arrive as their JSON text. Malformed input is
     * logged and null is returned.
     */
    public MultiValueMap<String, Object> jsonToMap(String json) {
        MultiValueMap<String, Object> params = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            // The map is created only after parsing succeeds, which is why a parse failure returns
            // null rather than an empty map.
            params = new LinkedMultiValueMap<String, Object>();
            Iterator<String> it = jsonObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                params.add(key, jsonObj.optString(key, ""));
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
        }
        return params;
    }
}
