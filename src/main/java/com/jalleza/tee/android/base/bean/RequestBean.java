/*
 * Describes one network request for the framework: the parameters to send, the class the response
 * is parsed into, the target URL and the task class that runs it. The URL and task class start as
 * the values Config gives at construction, and the setters can replace them.
 */
package com.jalleza.tee.android.base.bean;

import com.jalleza.tee.android.base.Config;
import com.jalleza.util.android.net.framework.BaseRequestTask;
import com.jalleza.util.android.net.framework.bean.BaseParams;
import com.jalleza.util.android.net.framework.bean.BaseRequest;

/**
 * 请求数据对象
 */
public class RequestBean implements BaseRequest {

    /**
     * 请求url
     */
    private String url;

    private BaseParams params;

    /**
     * A raw Class exactly as passed in; no type ties it to the parameters.
     */
    private Class responseClass;

    private Class<? extends BaseRequestTask> taskClazz;

    /**
     * 构造函数
     * 
     * @param bean
     *            请求参数
     * @param entryClass
     *            返回结果类
     */
    public RequestBean(BaseParams bean, Class entryClass) {
        this.params = bean;
        this.responseClass = entryClass;
        // Copies the current references, so a later change to Config.URL does not reach instances
        // already built.
        this.url = Config.URL;
        this.taskClazz = Config.getRequestTask();
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Class<? extends BaseRequestTask> getRequestTask() {
        return taskClazz;
    }

    public void setRequestTask(Class<? extends BaseRequestTask> taskClazz) {
        this.taskClazz = taskClazz;
    }

    @Override
    public BaseParams getRequestParams() {
        return params;
    }

    @Override
    public Class getResponseClazz() {
        return responseClass;
    }

}
