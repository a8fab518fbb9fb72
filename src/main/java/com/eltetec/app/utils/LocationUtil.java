/*
 * Shows a stored location to the user from an Activity. openGPSSet offers a dialog that leads to
 * the system location settings. showMap opens the location in the first installed external map app
 * it checks for, and falls back to the in-app ShowLocationActivity when neither app is installed
 * or launching fails. Coordinates are kept as integers and turned into decimal values only when
 * building the external URIs; exsysMap passes them unconverted.
 */
package com.eltetec.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.eltetec.android.h5.view.widgets.CustomDialog;
import com.eltetec.app.R;
import com.eltetec.app.widget.location.ShowLocationActivity;

public class LocationUtil {
    /**
     * Coordinates are scaled by one million: showMap divides by 1000000.0, so 31500000 becomes
     * 31.5.
     */
    private int latitude;
    private int longitude;
    private String address;
    private Activity activity;

    /**
     * Leaves coordinates at 0 and address null; showMap would use those values.
     */
    public LocationUtil(Activity activity) {
        this.activity = activity;
    }

    public LocationUtil(Activity activity, int latitude, int longitude, String address) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    /**
     * 提示打开位置开关，并跳转到系统位置设置
     */
    public void openGPSSet() {
        CustomDialog instructionDialog = new CustomDialog(activity,
                "温馨提示",
                "必须打开位置开关才能开始签到，请您在设置中打开位置开关！",
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Falls back to the general settings screen when no activity handles
                            // the location settings action. A second failure is ignored, so the
                            // click may do nothing.
                            intent.setAction(Settings.ACTION_SETTINGS);
                            try {
                                activity.startActivity(intent);
                            } catch (Exception e1) {

                            }
                        }
                    }
                });
        instructionDialog.showD();
    }


    /**
     * 显示位置和导航
     */
    public void showMap() {
        String sysName = activity.getResources().getString(R.string.app_name);
        try {
            /**
             * 1.百度地图（已安装）---只拼接位置参数
             * 2.高德地图（已安装）---高德接口(点)
             * 3.未安装以上地图---应用内地图
             */
            if (isInstallByread("com.baidu.BaiduMap")) {//百度地图客户端
                StringBuffer loc = new StringBuffer();
                loc.append("intent://map/marker?location=");
                // Coordinates go in unconverted, as latitude then longitude.
                loc.append(latitude / 1000000.0).append(",").append(longitude / 1000000.0);
                loc.append("&title=位置&content=");
                loc.append(address);
                loc.append("&src=" + sysName + "|" + sysName);//第三方应用唯一标识
                loc.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                // Intent.parseUri reads the intent: string and takes the scheme and target package
                // from its #Intent fragment.
                activity.startActivity(Intent.parseUri(loc.toString(), 0));
            } else if (isInstallByread("com.autonavi.minimap")) {//高德地图客户端
                // This branch converts the coordinates with bd_decrypt before building the URI;
                // index 0 is latitude and index 1 is longitude.
                double[] l = bd_decrypt(latitude / 1000000.0, longitude / 1000000.0);
                StringBuffer stringBuffer = new StringBuffer();
                Intent intent = new Intent("android.intent.action.VIEW");
                stringBuffer.append("androidamap://viewMap?sourceApplication=" + sysName + "&poiname=");
                stringBuffer.append(address);
                stringBuffer.append("&lat=");
                stringBuffer.append(l[0]);
                stringBuffer.append("&lon=");
                stringBuffer.append(l[1]);
                stringBuffer.append("&dev=0");

                //将功能Scheme以URI的方式传入data
                Uri uri = Uri.parse(stringBuffer.toString());
                intent.setData(uri);

                intent.setPackage("com.autonavi.minimap");//启动高德
                //启动该页面即可
                activity.startActivity(intent);
            } else {
                exsysMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
            exsysMap();
        }
    }

    /**
     * 百度坐标(bd09)转换为高德地图使用的坐标
     */
    double[] bd_decrypt(double bd_lat, double bd_lon) {
        double x_pi = 52.35987755982988;
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * 应用内地图显示位置
     */
    public void exsysMap() {
        try {
            Intent intent = new Intent(activity, ShowLocationActivity.class);
            // The scaled integers are sent as int extras under "lat" and "lon", not the decimal
            // values used by the external map apps.
            intent.putExtra("lat", latitude);
            intent.putExtra("lon", longitude);
            intent.putExtra("address", address);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断应用是否已经安装在手机上
     *
     * @param packagepathname 应用包名
     */
    public boolean isInstallByread(String packagepathname) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception becomes false.
            activity.getPackageManager().getPackageInfo(packagepathname, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
