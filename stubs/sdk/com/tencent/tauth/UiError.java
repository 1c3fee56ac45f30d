/*
 * Stand-in for the Tencent Open SDK (QQ) class com.tencent.tauth.UiError. The app reads nothing
 * from it, and the stand-in never reports an error.
 */
package com.tencent.tauth;

/**
 * Unlike the real UiError, this carries no error code, message or detail.
 */
public class UiError {
}
