/*
 * Sends JSON or multipart POST requests to REST endpoints under the cloud base URL from
 * Constants.SERV_CUST_URL, then returns or dispatches the replies. getDataSendByThread queues a
 * task on one executor shared by every instance. That task waits, builds a GetdataSendPacket from
 * the stored id, retries the POST until a reply is parsed, and hands the result to the
 * PacketProcessor given to the constructor. Every other method blocks the calling thread, builds a
 * fresh OkHttpClient per call, and returns either the parsed GetdataResponsePacket or the raw
 * response body, letting exceptions reach the caller.
 */
package com.telrerel.puppy.common;

import android.util.Log;

import com.google.gson.Gson;
import com.telrerel.puppy.bean.GetdataResponsePacket;
import com.telrerel.puppy.bean.GetdataSendPacket;
import com.telrerel.puppy.bean.PacketProcessor;
import com.telrerel.puppy.setting.IdleNameSettingActivity;
import com.telrerel.puppy.setting.MachineNameSettingActivity;
import com.telrerel.puppy.setting.PlatformNameSettingActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SSLHttps {

    /**
     * Static, so tasks from all instances run one after another in submission order. A wait or
     * retry loop in one task delays every task queued behind it.
     */
    private final static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Upper bound on attempts in getDataSend, counting the first one; only an IOException leads to
     * another attempt.
     */
    private final static int TRY_TIME = 10;

    private String          id;
    /**
     * Gets process() with the packet data on a successful reply or fail() on an unsuccessful one,
     * called on the executor thread rather than the caller's.
     */
    private PacketProcessor packetProcessor;

    public SSLHttps(String id, PacketProcessor processor) {
        this.id = id;
        this.packetProcessor = processor;
    }

    /**
     * waitMis is the delay in milliseconds before the request starts, and on the single executor
     * thread it also holds back later tasks. An interrupt during the wait is only printed, and the
     * request still goes ahead.
     */
    public void getDataSendByThread(final String type, final List<String> paths, final int waitMis){
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(waitMis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getDataSend(type, paths);
            }
        });
    }

    /**
     * Attempts stop once any reply is parsed, whether the server reports success or not, so a
     * server-side failure calls fail() once and is not retried. With TRY_TIME 10, three
     * IOExceptions followed by a reply leave tryCount at 4. Ten IOExceptions in a row end the loop
     * without calling process() or fail().
     */
    private void getDataSend(String type, List<String> paths) {
        GetdataSendPacket packet = new GetdataSendPacket(id, type);
        // Each path goes into the packet through addPath; an empty list adds none.
        for( String path : paths )
            packet.addPath(path);
        Gson g = new Gson();
        String paramsJsonStr = g.toJson(packet);

        int tryCount = 0;
        boolean isSuccess = false;
        do {
            // A new client and request are built on every attempt, always carrying the same JSON
            // string.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json")
                    .url(Constants.SERV_CUST_URL.getCloudURL() + "rest/api/data/get")
                    .post(RequestBody.create(MediaType.parse("application/json"), paramsJsonStr))
                    .build();
            try {
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                GetdataResponsePacket getdataResponsePacket = g.fromJson(res, GetdataResponsePacket.class);
                if( getdataResponsePacket.isSuccess() )
                    packetProcessor.process(getdataResponsePacket.getPacketData());
                else
                    packetProcessor.fail();
                // Reached only after process() or fail() has returned, so either answer ends the
                // loop.
                isSuccess = true;
            } catch( IOException e ) {
                Log.w("GetData", e);
                try {
                    // Pause of 500 ms before the next attempt, so ten failures take at least about
                    // five seconds.
                    Thread.sleep(500);
                } catch( InterruptedException ie ) {
                    ie.printStackTrace();
                }
            }
            tryCount++;
            Log.w("tryCount", tryCount+"");
        } while( !isSuccess && TRY_TIME > tryCount );
    }

    /**
     * Synchronous form of the data fetch: the caller builds the packet, and IOExceptions propagate
     * without any retry.
     */
    public GetdataResponsePacket getData(GetdataSendPacket packet) throws Exception {
        Gson g = new Gson();
        String paramsJsonStr = g.toJson(packet);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(Constants.SERV_CUST_URL.getCloudURL() + "rest/api/data/get")
                .post(RequestBody.create(MediaType.parse("application/json"), paramsJsonStr))
                .build();
        Response response = client.newCall(request).execute();
        String res = response.body().string();

        return g.fromJson(res, GetdataResponsePacket.class);
    }

    /**
     * Posts the packet as UTF-8 JSON and returns the response body unparsed, leaving its
     * interpretation to the caller.
     */
    public String changeMachineName(MachineNameSettingActivity.MachineUpdateDataPacket packet) throws Exception {
        Gson g = new Gson();
        String paramsJsonStr = g.toJson(packet);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(Constants.SERV_CUST_URL.getCloudURL() + "rest/api/fah/changemachinename")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJsonStr))
                .build();
        Response response = client.newCall(request).execute();
        String res = response.body().string();
        return res;
    }

    /**
     * Same request shape as changeMachineName, but aimed at the data/save endpoint.
     */
    public String save(IdleNameSettingActivity.SaveDataPacket packet) throws Exception {
        Gson g = new Gson();
        String paramsJsonStr = g.toJson(packet);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(Constants.SERV_CUST_URL.getCloudURL() + "rest/api/data/save")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJsonStr))
                .build();
        Response response = client.newCall(request).execute();
        String res = response.body().string();
        return res;
    }

    public String changePlatformName(PlatformNameSettingActivity.PlatformUpdateDataPacket packet) throws Exception {
        Gson g = new Gson();
        String paramsJsonStr = g.toJson(packet);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(Constants.SERV_CUST_URL.getCloudURL() + "rest/api/fah/changeplatformname")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJsonStr))
                .build();
        Response response = client.newCall(request).execute();
        String res = response.body().string();
        return res;
    }

    /**
     * Sends credentials as multipart form fields rather than JSON; the id parameter is independent
     * of the id field.
     */
    public String platformLogin(String id, String password) throws Exception {
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("id", id)
                .addFormDataPart("password", password)
                .build();
        Request request = new Request.Builder()
                .url(Constants.SERV_CUST_URL.getCloudURL() + "rest/api/fah/platformlogin")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String res = response.body().string();
        return res;
    }

    public String changePassword(String id, String password, String newPassword) throws Exception {
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("id", id)
                .addFormDataPart("password", password)
                .addFormDataPart("newPassword", newPassword)
                .build();
        Request request = new Request.Builder()
                .url(Constants.SERV_CUST_URL.getCloudURL() + "rest/api/fah/changepassword")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String res = response.body().string();
        return res;
    }

    /**
     * Adds a code form field to id and password and posts to userlogin rather than platformlogin.
     */
    public String login(String id, String password, String code) throws Exception {

        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("id", id)
                .addFormDataPart("password", password)
                .addFormDataPart("code", code)
                .build();
        Request request = new Request.Builder()
                .url(Constants.SERV_CUST_URL.getCloudURL() + "rest/api/fah/userlogin")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        String res = response.body().string();
        return res;
    }

}
