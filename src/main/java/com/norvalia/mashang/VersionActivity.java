/*
 * On creation it reads the installed app's versionCode and compares it with serverCode, which is
 * fixed at 10. When the versions are equal, any existing dialog is dismissed. When 10 is greater,
 * it builds a CustomDialog with an upgrade title and text, an empty confirm handler and a cancel
 * button that dismisses it.
 */
package com.norvalia.mashang;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import view.customimg.CustomDialog;

public class VersionActivity extends Activity{
    CustomDialog versiondialog;
    int versionCode;
    int serverCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If the lookup throws, versionCode stays 0, so the comparison takes the upgrade branch.
        try {
            versionCode=getVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("---- verision catch","---");
        }
        requestCode();
    }

    private void requestCode(){
        serverCode=10;
        // A versionCode above 10 matches neither branch, so nothing happens.
        if (versionCode==serverCode){
            if (versiondialog != null) {
                versiondialog.dismiss();
            }

        }else if (serverCode>versionCode){
            versiondialog = new CustomDialog(VersionActivity.this,VersionActivity.this);
            versiondialog.setTitle("版本升级");
            versiondialog.setContent("检测到最新版本，请及时更新");
            versiondialog.setPositiveBtn("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            versiondialog.setNegativeBtn("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    versiondialog.dismiss();
                }
            });

        }
    }
    /**
     * 获取软件版本号
     * @return 当前应用的版本号
     * @throws Exception
     */
    private int getVersionCode() throws Exception {
        PackageManager packageManager=getPackageManager();
        // Flags 0 asks for the package's basic info, which includes versionCode.
        PackageInfo packageInfo=packageManager.getPackageInfo(getPackageName(), 0);
        return packageInfo.versionCode;
    }
}
