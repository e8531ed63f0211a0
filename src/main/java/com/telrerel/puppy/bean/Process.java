/*
 * Plain holder of a process's status, remaining and not-done times and part list, exposed as
 * strings through getters only.
 */
package com.telrerel.puppy.bean;

import java.util.List;

public class Process {
	private String status_id;
	private String time_left;
	private String not_done_time;
	private List<String> parts;
	
	public List<String> getParts() {
		return parts;
	}
	public String getTime_left() {
		return time_left;
	}
	public String getNot_done_time() {
		return not_done_time;
	}
	public String getStatus_id() {
		return status_id;
	}
	
}
