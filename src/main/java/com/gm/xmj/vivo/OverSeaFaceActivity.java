/*
 * Splash activity that registers itself in BaseActivity, shows a tappable image and asks for
 * storage and phone-state permissions. When the permission helper reports success, right away or
 * through onRequestPermissionsResult, it opens the game activity after one second and finishes
 * itself. If permissions are refused, it shows a toast and stays on the splash until the user taps
 * the image to ask again.
 */
package com.gm.xmj.vivo;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.gm.xmj.vivo.permission.PermissionUtils;
import com.gm.xmj.vivo.permission.request.IRequestPermissions;
import com.gm.xmj.vivo.permission.request.RequestPermissions;
import com.gm.xmj.vivo.permission.requestresult.IRequestPermissionsResult;
import com.gm.xmj.vivo.permission.requestresult.RequestPermissionsResultSetApp;

/**
 * 欢迎界面
 */

public class OverSeaFaceActivity extends BaseActivity {

    IRequestPermissions requestPermissions = RequestPermissions.getInstance();
    IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setFaceActivity(this);
        setContentView(R.layout.demo_activity);
        imageView = findViewById(R.id.img_main);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image tap only repeats the request; any outcome is handled in
                // onRequestPermissionsResult.
                if (!requestPermissions()) {
                    return;
                }
            }
        });
        // On false, onCreate stops here and the launch waits for onRequestPermissionsResult.
        if (!requestPermissions()) {
            return;
        }
        startLogin();
    }


    private void startLogin() {

        Handler handler = new Handler();
        // Finishing after starting the game activity removes the splash from the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OverSeaFaceActivity.this, OverSeaGameActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    private boolean requestPermissions() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        return requestPermissions.requestPermissions(OverSeaFaceActivity.this, permissions, PermissionUtils.ResultCode1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, so every permission result passes through the same
        // helper.
        if (requestPermissionsResult.doRequestPermissionsResult(OverSeaFaceActivity.this, permissions, grantResults)) {
            startLogin();
        } else {
            Toast.makeText(OverSeaFaceActivity.this, "请给APP授权，否则功能无法正常使用！", Toast.LENGTH_LONG).show();
        }
    }


    private void toast(String str) {
        Toast.makeText(OverSeaFaceActivity.this, str, Toast.LENGTH_SHORT).show();
    }

}
