/*
 * Request codes for startActivityForResult, matched later in GxPageMgr.onPageActivityResult.
 */
package com.eltetec.app.ui.constants;

public class GxPageRequestCode {
    public final static int SETTING = 10001;
    public final static int SCAN = 3334;
    public final static int ADD_FRIEND = 10003;
}
