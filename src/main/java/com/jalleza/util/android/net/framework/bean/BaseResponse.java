/*
 * Empty serializable base type for the result a BaseRequestTask delivers.
 */
package com.jalleza.util.android.net.framework.bean;

import java.io.Serializable;

public abstract class BaseResponse implements Serializable {

}
