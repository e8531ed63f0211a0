/*
 * Fetches work-idle-time data off the main thread and hands it to a callback on the main thread.
 * doInBackground builds a request packet from the id and the query's machine date path and sends
 * it through SSLHttps. onPostExecute then passes the packet data, or null when the request threw,
 * to the callback along with the original QueryParam.
 */
package com.telrerel.puppy.common.AsyncTask;

import android.os.AsyncTask;

import com.telrerel.puppy.bean.GetdataResponsePacket;
import com.telrerel.puppy.bean.GetdataSendPacket;
import com.telrerel.puppy.bean.QueryParam;
import com.telrerel.puppy.common.SSLHttps;

public class GetWorkIdleTimeDataTask extends AsyncTask<String, Void, GetdataResponsePacket> {

    private String id;
    private GetWorkIdleTimeCallback getWorkIdleTimeCallback;
    /**
     * Handed back unchanged to the callback so the receiver can tell which query a response
     * belongs to.
     */
    private QueryParam queryParam;

    public GetWorkIdleTimeDataTask(String id, GetWorkIdleTimeCallback getWorkIdleTimeCallback, QueryParam queryParam) {
        this.id = id;
        this.getWorkIdleTimeCallback = getWorkIdleTimeCallback;
        this.queryParam = queryParam;
    }

    @Override
    protected GetdataResponsePacket doInBackground(String... params) {
        GetdataSendPacket packet = new GetdataSendPacket(this.id, "puppy_work_idle");
        packet.addPath(queryParam.getMachineDatePath());
        GetdataResponsePacket getdataResponsePacket = null;
        try {
            // Any exception leaves the result null, which onPostExecute turns into null data
            // instead of an error.
            getdataResponsePacket = new SSLHttps("", null).getData(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getdataResponsePacket;
    }

    @Override
    protected void onPostExecute(GetdataResponsePacket result) {
        getWorkIdleTimeCallback.processWorkIdleTime(result == null ? null : result.getPacketData(), this.queryParam);
    }
}
