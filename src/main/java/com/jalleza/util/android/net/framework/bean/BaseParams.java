/*
 * Empty serializable base type for the parameters a BaseRequest returns.
 */
package com.jalleza.util.android.net.framework.bean;

import java.io.Serializable;

public abstract class BaseParams implements Serializable {

}
