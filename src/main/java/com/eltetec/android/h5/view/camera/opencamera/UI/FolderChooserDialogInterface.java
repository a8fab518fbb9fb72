/*
 * Callback contract a folder chooser dialog uses to report that it was dismissed.
 */
package com.eltetec.android.h5.view.camera.opencamera.UI;

public interface FolderChooserDialogInterface {
    void onDismiss();
}
