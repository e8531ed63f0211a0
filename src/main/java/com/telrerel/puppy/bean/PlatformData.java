/*
 * Holds one platform's identity, app set, expiration date and machine list, with lookup of a
 * machine by id through a lazily built map; collection getters return read-only views.
 */
package com.telrerel.puppy.bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 与 android 本地储存结构对应
 *
 */
public class PlatformData {
	private String name;
	private String id;
	private String cusId;
	private Set<String> apps;
	private String expirationDate;
	private List<Machine> machines;
	private Map<String, Machine> machineMap;

	public String getExpirationDate() {
		// A null or an empty expiration date both come back as an empty string.
		return expirationDate != null && !expirationDate.equals("")?expirationDate:"";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCusId() {
		return cusId;
	}

	public List<Machine> getMachines() {
		// Callers still reach the live Machine objects, so calling setName on them renames
		// machines of this platform.
		return Collections.unmodifiableList(machines);
	}

	private void createMachineMap() {
		machineMap = new HashMap<>();
		if(machines != null)
			for(Machine m : machines) {
				machineMap.put(m.getId(), m);
			}
	}

	/**
	 * The map is built on the first call and not rebuilt, so machines added to the list later are
	 * not found; an unknown id yields Machine.getDefaultMachine().
	 */
	public Machine getMachine(String machineId) {
		if(machineMap == null) {
			createMachineMap();
		}
		if(machineMap.containsKey(machineId))
			return machineMap.get(machineId);
		else
			return Machine.getDefaultMachine();
	}

	public Set<String> getApps() {
		return Collections.unmodifiableSet(apps);
	}

	public void updateMachineName(List<Map<String, String>> machineNameMaps) {
		for (Machine machine : machines)
			for (Map<String, String> machineNameMap : machineNameMaps)
				if (machine.getId().equals(machineNameMap.get("id"))) {}
	}

}
