/*
 * Receives the platform ID the user just saved as current.
 */
package com.telrerel.puppy.dialog;

public interface ChangePlatformCallback {
    void onChange(String platformId);
}
