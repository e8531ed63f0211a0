/*
 * Hooks that PageEditHandler calls once it has switched the menu for edit, save or cancel.
 */
package com.telrerel.puppy.common;

public interface EditActionCallback {
    void afterEditClick();

    void afterSaveClick();

    void afterCancelClick();
}
