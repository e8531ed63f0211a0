/*
 * Holds a machine list plus filter and sort options for a device query; getMachines applies them
 * on each call to build a new filtered, sorted list, leaving the stored list in its own order.
 */
package com.telrerel.puppy.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QueryDeviceListParam {

	private List<Machine> machines;
	private String filter;
	private Boolean orderById = false;
	private String zoneId;
	/**
	 * Has no default, so it must be set before getMachines sorts two or more machines, or unboxing
	 * the null throws NullPointerException.
	 */
	private Boolean orderBySeqPositive;

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setOrderBySeqPositive(Boolean orderBySeqPositive) { this.orderBySeqPositive = orderBySeqPositive; }

	public Boolean getOrderById() {
		return orderById;
	}

	public Boolean getOrderBySeqPositive() { return orderBySeqPositive; }

	public void setOrderById(Boolean orderById) {
		this.orderById = orderById;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getFilter() {
		return filter;
	}

	public void setMachines(List<Machine> machines) {
		this.machines = machines;
	}

	public List<Machine> getMachines() {
		List<Machine> filterMachines = new ArrayList<>();
		// The filter is a case-insensitive substring match on the name, e.g. "cnc" keeps "CNC-01";
		// null or empty keeps every machine.
		if(filter == null || filter.isEmpty()) {
			filterMachines.addAll(machines);
		} else {
			for(Machine machine : machines) {
				if(machine.getName().toLowerCase().contains(filter.toLowerCase())) {
					filterMachines.add(machine);
				}
			}
		}
		// Sorts by id or by name with String.compareTo, ascending when orderBySeqPositive is true
		// and reversed otherwise; the order is lexicographic, so "M10" comes before "M2".
		if(orderById) {
			Collections.sort(filterMachines, new Comparator<Machine>() {
				@Override
				public int compare(Machine o1, Machine o2) {
					return orderBySeqPositive ?
							o1.getId().compareTo(o2.getId()) : o2.getId().compareTo(o1.getId());
				}
			});
		} else {
			Collections.sort(filterMachines, new Comparator<Machine>() {
				@Override
				public int compare(Machine o1, Machine o2) {
					return orderBySeqPositive ?
								o1.getName().compareTo(o2.getName()) : o2.getName().compareTo(o1.getName());
				}
			});
		}

		return filterMachines;
	}

}
