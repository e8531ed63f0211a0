/*
 * Machine record with an id, a name, a platform id and a property string holding a JSON object.
 * The property string is parsed lazily into a string map the first time getCellId or getBrand
 * runs. Key "1" supplies the cell id and key "2" the brand, and "---" is shown when either is
 * absent.
 */
package com.telrerel.puppy.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class Machine {

    private String id;
    private String name;
    private String platformId;
    private String property;
    private Map<String, String> propertyMap;

    /**
     * Placeholder machine whose identifiers all read "---". Its property is null, so getCellId and
     * getBrand also return "---".
     */
    public static Machine getDefaultMachine(){
        Machine m = new Machine();
        m.id = "---";
        m.name = "---";
        m.platformId = "---";
        return m;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getPlatformId() {
        return platformId;
    }

    /**
     * Parses property as a JSON object into a map from string to string. If the result is null,
     * propertyMap stays null and the next getter parses again.
     */
    private void reflectPropertyMap(){
        Gson gson = new Gson();
        propertyMap = gson.fromJson(property, new TypeToken<Map<String, String>>(){}.getType());
    }

    public String getCellId(){
        if(propertyMap == null) reflectPropertyMap();
        // Example: with property {"1":"C3","2":"X"}, this returns "C3". Without key "1", or with
        // no parsed map, it returns "---".
        return propertyMap != null && propertyMap.containsKey("1") ? propertyMap.get("1") : "---";
    }

    public String getBrand(){
        if(propertyMap == null) reflectPropertyMap();
        return propertyMap != null && propertyMap.containsKey("2") ? propertyMap.get("2") : "---";
    }
}
