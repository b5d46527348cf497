/*
 * Application entry point that initializes the GM SDK and Bugly crash reporting once per process.
 */
package com.gm.xmj.vivo;

import android.app.Application;

import com.gm88.gmcore.GM;
import com.tencent.bugly.crashreport.CrashReport;

public class OverSeaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GM.initApplication(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
