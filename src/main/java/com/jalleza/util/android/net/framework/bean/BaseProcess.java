/*
 * Empty serializable base type for the progress values a BaseRequestTask publishes.
 */
package com.jalleza.util.android.net.framework.bean;

import java.io.Serializable;

public abstract class BaseProcess implements Serializable {

}
