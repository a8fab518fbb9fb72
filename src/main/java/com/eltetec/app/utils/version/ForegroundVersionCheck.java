/*
 * User-facing update path. check starts a Foregaound task, and when that task finds a newer build,
 * handle records its versionCode in the shared VERSION_CHECK preferences and opens
 * VersionDescriptionDialogActivity with the update details.
 */
package com.eltetec.app.utils.version;

import android.content.Context;
import android.content.Intent;

public class ForegroundVersionCheck extends AbstractVersionCheck {


    public ForegroundVersionCheck(Context context) {
        super(context);

    }

    public void check() {
        new checkVerAsy(VersionCheckType.Foregaound).execute();
    }

    public void check(boolean showToast) {
        new checkVerAsy(VersionCheckType.Foregaound, showToast).execute();
    }

    @Override
    protected boolean accept(VersionCheckType versionCheckType) {
        return VersionCheckType.Foregaound == versionCheckType;
    }

    @Override
    protected void handle(String serviceFileName, String serviceVersion, int serviceCode, int serviceFileSize) {

        // Writes the same CODE key that BackgroundVersionCheck compares when deciding whether its
        // stored APK still belongs to this build.
        getSharedPreferencesUtil().put(CODE, serviceCode);

        showNewVersionNotification(serviceFileName, serviceVersion, serviceCode, serviceFileSize);
        showNewVersionActivity(serviceFileName, serviceVersion, serviceCode, serviceFileSize);

    }

    private void showNewVersionActivity(String serviceFileName, String serviceVersion, int serviceCode, int serviceFileSize) {

        Intent intent = new Intent();
        // NEW_TASK is needed because the activity is started from the application context, which
        // has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getContext(), VersionDescriptionDialogActivity.class);
        setIntentExtra(intent, serviceFileName, serviceVersion, serviceCode, serviceFileSize);
        getContext().getApplicationContext().startActivity(intent);

    }
}
