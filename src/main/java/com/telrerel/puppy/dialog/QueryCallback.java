/*
 * Receives the QueryParam built when a query dialog's button is pressed.
 */
package com.telrerel.puppy.dialog;

import com.telrerel.puppy.bean.QueryParam;

public interface QueryCallback {
    void query(QueryParam queryParam);
}
