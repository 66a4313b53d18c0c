/*
 * Stand-in for the Umeng push SDK's alias callback, which is not served.
 */
package com.umeng.message.api;

public interface UPushAliasCallback {
    void onMessage(boolean success, String message);
}
