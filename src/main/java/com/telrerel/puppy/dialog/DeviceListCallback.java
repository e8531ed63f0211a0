/*
 * Receives the parameters for a device list query to run.
 */
package com.telrerel.puppy.dialog;

import com.telrerel.puppy.bean.QueryDeviceListParam;

public interface DeviceListCallback {
    void query(QueryDeviceListParam queryDeviceListParam);
}
