/*
 * Receives fetched work-idle-time data, possibly null, together with the query that produced it.
 */
package com.telrerel.puppy.common.AsyncTask;

import com.telrerel.puppy.bean.QueryParam;
import com.telrerel.puppy.bean.ServCustData;

public interface GetWorkIdleTimeCallback {
    void processWorkIdleTime(ServCustData servCustData, QueryParam queryParam);
}
