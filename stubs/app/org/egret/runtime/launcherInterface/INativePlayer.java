/*
 * Stand-in for the Egret runtime's player interface (an engine, not rebuilt here): the callback
 * type of the script interfaces.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
