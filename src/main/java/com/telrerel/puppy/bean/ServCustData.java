/*
 * Holds a typed tabular report whose header maps each column name to its index in the rows of
 * data.
 */
package com.telrerel.puppy.bean;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ServCustData {
	private String id;
	private String type;
	private String version;
	private Map<String, Integer> header;
	private List<List<String>> data;
	
	public String getId() {
		return id;
	}
	
	public String getType() {
		return type;
	}
	
	public String getVersion() {
		return version;
	}
	
	/**
	 * A name absent from the header throws RuntimeException rather than returning a sentinel
	 * index.
	 */
	public int getColumnIndex(String headerName) {
		if(!header.containsKey(headerName)) 
			throw new RuntimeException("沒有 " + headerName + " 這個 header 啦!!");
		else
			return header.get(headerName);
	}
	
	/**
	 * Callers get a read-only view of the rows.
	 */
	public List<List<String>> getData(){
		return Collections.unmodifiableList(data);
	}
	
}
