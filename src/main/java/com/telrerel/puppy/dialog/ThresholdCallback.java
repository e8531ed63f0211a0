/*
 * Hook the threshold dialog calls after saving, just before it dismisses.
 */
package com.telrerel.puppy.dialog;

public interface ThresholdCallback {
    void reRender();
}
