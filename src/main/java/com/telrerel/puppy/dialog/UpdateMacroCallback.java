/*
 * Receives the macro code once the update reply reports success.
 */
package com.telrerel.puppy.dialog;

public interface UpdateMacroCallback {
    public void onUpdate(String macroCode);
}
