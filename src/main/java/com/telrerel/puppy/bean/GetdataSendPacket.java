/*
 * Builds a data request made of an id, a data type and a list of path strings, then serializes the
 * whole object to JSON with Gson. The private field names path, id and type become the JSON keys.
 */
package com.telrerel.puppy.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GetdataSendPacket {

    // 用戶端請求資料路徑
    private List<String> path;

    // REST API identity ID
    private String id;

    // 資料類型
    private String type;

    /**
     * The path list starts empty. addPath appends entries in call order and keeps duplicates.
     */
    public GetdataSendPacket(String id, String type) {
        this.path = new ArrayList<String>();
        this.id = id;
        this.type = type;
    }

    public void addPath(String path){
        this.path.add(path);
    }

    /**
     * Gson reads the private fields directly, so renaming a field changes the JSON key sent.
     */
    public String toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this, GetdataSendPacket.class);
        return json;
    }


}
