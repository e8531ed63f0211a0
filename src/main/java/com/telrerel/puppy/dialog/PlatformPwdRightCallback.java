/*
 * Receives the item id once a platform password has been accepted.
 */
package com.telrerel.puppy.dialog;

public interface PlatformPwdRightCallback {
    void checkPwdOk(long itemId);
}
