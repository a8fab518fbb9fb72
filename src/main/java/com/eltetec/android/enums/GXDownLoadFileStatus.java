/*
 * States a file download can be in, including paused and failed.
 */
package com.eltetec.android.enums;

public enum GXDownLoadFileStatus {
   init,

   Receiving,

   Received,

   ReceiveFailed,
   
   Pause,
   
   NeedDownloadFromOtherIm;
}
