/*
 * States of one plugin download: in progress, succeeded or failed.
 */
package com.eltetec.android.utils;

public enum PluginDownStatus {
    DOWNLOADING, SUCCESS, FAIL
}
