/*
 * Sums and compares the open times of one part's operations, reports the status of the op matching
 * current_op, and lists the ops still open. Every numeric method parses the ops' string fields
 * with Integer.parseInt, so a non-numeric status or time throws NumberFormatException.
 */
package com.telrerel.puppy.bean;

import com.telrerel.puppy.common.Util;

import java.util.List;

public class PartData {
	
	private String qty;
	private String current_op;
	private String ng_record; 
	private List<Ops> ops;
	
	/**
	 * True only when the summed open time, passed through Util.seconds2hour, is positive and
	 * exceeds remainingWorkHour.
	 */
	public boolean isRedText(double remainingWorkHour) {
		double hour = Util.seconds2hour(totalNotEndTime());
		return hour > 0 && hour > remainingWorkHour;
	}
	
	public String findCurrentOpStatus() {
		for(Ops o : ops) {
			if(o.getOp_id().equals(current_op)) {
				return o.getStatus_id();
			}
		}
		return "---";
	}
	
	/**
	 * Only ops whose status parses below 5 count; statuses 3 and 5 with times 100 and 200 give
	 * 100.
	 */
	public int totalNotEndTime() {
		int total = 0;
		for(Ops o : ops) {
			if(Integer.parseInt(o.getStatus_id()) < 5) 
				total += Integer.parseInt(o.getNot_end_time());
		}
		return total;
	}
	
	public int estimateEndTime() {
		int max = 0;
		for(Ops o : ops) {
			max = Math.max(Integer.parseInt(o.getNot_end_time()), max);
		}
		return max;
	}
	
	/**
	 * Joins with '-' the ids of ops whose not_end_time is not the string "0", e.g. A "0", B "30",
	 * C "10" give "B-C"; with none open and a zero total it returns the completion text.
	 */
	public String remainingOp() {
		StringBuilder sb = new StringBuilder();
		for(Ops o : ops) { 
			if(o.getNot_end_time().equals("0")) { 
				continue;
			}
			if(sb.toString().length() != 0) sb.append("-");
			sb.append(o.getOp_id());
		}
		return sb.toString().length() == 0 && totalNotEndTime() == 0 ? 
						(totalNotEndTime() == 0 ? "已完工并移交组装" : "---") : sb.toString();
	}

	public String getQty() {
		return qty;
	}

	public String getCurrent_op() {
		return current_op;
	}

	public String getNg_record() {
		return ng_record;
	}

	public List<Ops> getOps() {
		return ops;
	}
	
}
