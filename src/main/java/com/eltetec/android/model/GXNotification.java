/*
 * Empty class with no fields or methods.
 */
package com.eltetec.android.model;

public class GXNotification {
}
