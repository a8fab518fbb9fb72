/*
 * Marker type with no methods; its implementers are Serializable through it.
 */
package com.eltetec.android.model;

import java.io.Serializable;

public interface GXMsgAttachment extends Serializable{
}
