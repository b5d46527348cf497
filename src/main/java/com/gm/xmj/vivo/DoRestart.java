/*
 * Callback run when the loading dialog's restart view is tapped.
 */
package com.gm.xmj.vivo;

public interface DoRestart {
    void doRes();
}
