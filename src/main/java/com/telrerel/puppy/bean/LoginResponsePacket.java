package com.telrerel.puppy.bean;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LoginResponsePacket {

    private int number;
    private List<PlatformData> data;

    /**
     * @return response status number
     */
    public int getNumber() {
        return number;
    }

    /**
     * @return all platform data as an unmodifiable list
     */
    public List<PlatformData> getPlatformData(){
        // Throws NullPointerException if data was never set, for example when it is missing from
        // the JSON.
        return Collections.unmodifiableList(data);
    }

    /**
     * @return platform data list serialized as JSON
     */
    public String getPlatformDatasJson(){
        Gson gson = new Gson();
        String json = gson.toJson(new PlatformDataList(data));
        return json;
    }

    /**
     * @return first Platform ID, or an empty string if there is none
     */
    public String getFirstPlatformId() {
        // Only the first entry is read; a null data list throws NullPointerException here.
        Iterator<PlatformData> iterator = data.iterator();
        String platformId;
        if (iterator.hasNext()) {
            PlatformData platformData = iterator.next();
            platformId = platformData.getId();
        } else {
            platformId = "";
        }
        return platformId;
    }

    /**
     * @return first Platform authority's expiration date, or an empty string if there is none
     */
    public String getFirstPlatformExpirationDate(){
        // Reads only the first entry, the same way getFirstPlatformId does.
        Iterator<PlatformData> iterator = data.iterator();
        String expirationDate;
        if (iterator.hasNext()) {
            PlatformData platformData = iterator.next();
            expirationDate = platformData.getExpirationDate();
        } else {
            expirationDate = "";
        }
        return expirationDate;
    }
}
