package com.gm.xmj.vivo.permission.requestresult;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.gm.xmj.vivo.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理权限申请结果，全部授权时返回true，否则提示用户被拒绝的权限
 */
public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {

    /**
     * Lazily created singleton; creation is unsynchronized, so it relies on being called from one
     * thread such as the UI thread.
     */
    private static RequestPermissionsResultSetApp requestPermissionsResult;

    public static RequestPermissionsResultSetApp getInstance(){
        if (requestPermissionsResult==null){
            requestPermissionsResult=new RequestPermissionsResultSetApp();
        }
        return requestPermissionsResult;
    }


    @Override
    public boolean doRequestPermissionsResult(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array (a cancelled or interrupted request) counts as not granted.
        boolean granted=grantResults.length>0;
        //判断是否获取了权限
        for(int result:grantResults){
            if (result!= PackageManager.PERMISSION_GRANTED){
                granted=false;
                break;
            }
        }
        if (granted) {
            //权限全部获取成功
            return true;
        } else {
            final List<String> permissionRefuse=new ArrayList<>();
            for(int i=0;i<permissions.length;i++){
                // A denied permission for which no rationale should be shown is treated as refused
                // with "don't ask again", so only settings can restore it.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])){
                    permissionRefuse.add(permissions[i]);
                }
            }

            // When every denied permission can still be asked for again, no dialog is shown and
            // the caller just gets false.
            if (permissionRefuse.size()>0){
                //权限获取失败，弹窗提示被拒绝的权限
                SetPermissions.openAppDetails(activity, PermissionUtils.getInstance().getPermissionNames(permissionRefuse));
            }
            return false;
        }
    }
}
