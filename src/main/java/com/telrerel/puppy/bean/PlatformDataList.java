/*
 * Wraps the platform list kept as Gson JSON in Android SharedPreferences, offering lookups by
 * index or platform id, renaming of platforms and machines, and iteration. Lookups scan the list
 * in order, so with duplicate ids the first match wins. Both rename methods change the loaded
 * objects in memory and then rewrite the whole list to preferences, so the stored JSON is rebuilt
 * entirely from this instance.
 */
package com.telrerel.puppy.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 平台资料清单, 对应到 android 本地储存资料
 *
 */
public class PlatformDataList implements Iterable<PlatformData> {
	
	private List<PlatformData> platformDataList;

	public PlatformDataList(List<PlatformData> platformDataList) {
		this.platformDataList = platformDataList;
	}

	/**
	 * The JSON must be an object whose platformDataList field holds the platforms, the same shape
	 * updatePlatformSharedPref writes.
	 */
	public static PlatformDataList unmarshalSharedPref(String sharedPrefJson) {
		Gson gson = new Gson();
		return gson.fromJson(sharedPrefJson, PlatformDataList.class);
	}

	public PlatformData getPlatformDataByIndex(int index) {
		return platformDataList.get(index);
	}

	public List<String> getPlatformIdList() {
		List<String> result = new ArrayList<String>();
		for (PlatformData platformData : platformDataList) {
			result.add(platformData.getId());
		}
		return result;
	}

	/**
	 * Returns -1 when no platform has the id.
	 */
	public int indexByPlatformId(String id){
		for(int i = 0; i < platformDataList.size(); i++){
			if(platformDataList.get(i).getId().equals(id))
				return i;
		}
		return -1;
	}
	
	public List<String> getPlatformNameList() {
		List<String> result = new ArrayList<String>();
		for (PlatformData platformData : platformDataList) {
			result.add(platformData.getName());
		}
		return result;
	}
	
	/**
	 * Returns an empty string when no platform has the id.
	 */
	public String getPlatformNameById(String id){
		for(PlatformData platformData : platformDataList){
			if(platformData.getId().equals(id))
				return platformData.getName();
		}
		return "";
	}

	public List<Machine> getMachinesListByPlatformId(String platformId) {
		for (PlatformData platformData : platformDataList)
			if (platformData.getId().equals(platformId))
				return platformData.getMachines();
		return Collections.emptyList();
	}

	/**
	 * Builds a fresh map on each call; machines sharing an id keep the last one, and an unknown
	 * platform gives an empty map.
	 */
	public Map<String, Machine> getMachinesMapByPlatformId(String platformId) {
		Map<String, Machine> result = new HashMap<>();
		for (Machine machine : getMachinesListByPlatformId(platformId))
			result.put(machine.getId(), machine);
		return result;
	}

	public Set<String> getAppsByPlatformId(String platformId) {
		for (PlatformData platformData : platformDataList)
			if (platformData.getId().equals(platformId))
				return platformData.getApps();
		return Collections.emptySet();
	}

	/**
	 * For each platform the first info map with a matching id sets the name, and the break leaves
	 * only the inner loop. Preferences are rewritten even when nothing matched, and the result is
	 * the commit outcome.
	 */
	public boolean updatePlatformName(Context context, List<Map<String, String>> platformInfoMaps) {
		for (PlatformData platformData : platformDataList)
			for (Map<String, String> platformInfoMap : platformInfoMaps)
				if (platformData.getId().equals(platformInfoMap.get("id"))) {
					platformData.setName(platformInfoMap.get("name"));
					break;
				}
		return updatePlatformSharedPref(context);
	}

	public boolean updateMachineName(Context context,
			String platformId,
			List<Map<String, String>> machineInfoMaps) {
		// Only the first platform with platformId is touched, as the outer break shows; the
		// read-only machine list still allows setName on its elements.
		for (PlatformData platformData : platformDataList)
			if (platformData.getId().equals(platformId)) {
				for (Machine machine : platformData.getMachines())
					for (Map<String, String> machineInfoMap : machineInfoMaps)
						if (machine.getId().equals(machineInfoMap.get("id"))) {
							machine.setName(machineInfoMap.get("name"));
							break;
						}
				break;
			}
		return updatePlatformSharedPref(context);
	}

	private boolean updatePlatformSharedPref(Context context) {
		// Stores the JSON of this whole object under the key platformDatas; commit writes
		// synchronously and returns whether it succeeded.
		SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Gson gson = new Gson();
		String newJson = gson.toJson(this, PlatformDataList.class);
		editor.putString("platformDatas", newJson);
		return editor.commit();
	}

	@Override
	public Iterator<PlatformData> iterator() {
		return new Iterator<PlatformData>() {

			// The size is captured when the iterator is created, so it reflects the list at that
			// moment.
			int currentIndex = 0, size = platformDataList.size();

			@Override
			public boolean hasNext() {
				return currentIndex < size;
			}

			@Override
			public PlatformData next() {
				return platformDataList.get(currentIndex++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

		};
	}

}
