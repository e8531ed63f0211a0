/*
 * Turns the rows of a ServCustData report of type puppy_work_idle into per-product, per-work
 * records and derives part and time ratios from them. groupByProductIdAndWorkId walks the rows,
 * creating a record through putNewProductWork for the first row of each productId and workId pair
 * and folding later rows into it through accumulateProductWork. Results are nested LinkedHashMaps,
 * so the sequence helpers return ids in first-seen row order, and the static helpers total or test
 * the records of one work map.
 */
package com.telrerel.puppy.bean;

import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.exception.DataTypeIncorrectException;
import com.telrerel.puppy.exception.NoDataException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProductWork {
	private String machineId;
	private String date;
	private String productId;
	private String workId;
	private double powerMinute;
	private double operationMinute;
	private double cutMinute;
	private double idleMinute;
	private String startTimestamp;
	private String endTimestamp;
	private double totalMinute;
	private double standardMinute;
	private String operationDepartment;
	private String operationDevice;
	private String operationStep;
	private String editPerson;
	private int realPart;
	private Map<String, Double> macroIdleMinuteMap;
	
	/**
	 * Private, so instances come from the static builders here, which fill the fields directly.
	 */
	private ProductWork() {
	}
	
	public String getProductId() {
		return productId;
	}
	
	public String getWorkId() {
		return workId;
	}

	public String getStartTimestamp() {
		return startTimestamp;
	}
	
	/**
	 * Needs at least 14 characters, sliced into groups of 4, 2, 2, 2, 2, 2; input 12345678901234
	 * becomes "1234/56/78 90:12:34".
	 */
	public String getFormattedStartTimestamp() {
		return (startTimestamp.substring(0, 4) + "/"  +
				startTimestamp.substring(4, 6) + "/"  +
				startTimestamp.substring(6, 8) + " "  +
				startTimestamp.substring(8, 10) + ":"  +
				startTimestamp.substring(10, 12) + ":"  +
				startTimestamp.substring(12, 14));
	}
	
	public String getEndTimestamp() {
		return endTimestamp;
	}

	/**
	 * Same slicing as the start timestamp; after accumulation this is the end timestamp of the
	 * last row folded in.
	 */
	public String getFormattedEndTimestamp() {

		return  (endTimestamp.substring(0, 4) + "/"  +
				endTimestamp.substring(4, 6) + "/"  +
				endTimestamp.substring(6, 8) + " "  +
				endTimestamp.substring(8, 10) + ":"  +
				endTimestamp.substring(10, 12) + ":"  +
				endTimestamp.substring(12, 14));
	}
	
	public String getMachineId() {
		return machineId;
	}

	public String getDate() {
		return date;
	}

	public String getOperationDepartment() {
		return operationDepartment;
	}

	public String getOperationDevice() {
		return operationDevice;
	}

	public String getOperationStep() {
		return operationStep;
	}

	public String getEditPerson() {
		return editPerson;
	}
	
	public double getIdleMinute() {
		return idleMinute;
	}
	
	public double getPowerMinute() {
		return powerMinute;
	}
	
	public double getOperationMinute() {
		return operationMinute;
	}
	
	public double getCutMinute() {
		return cutMinute;
	}
	
	public double getTotalMinute() {
		return totalMinute;
	}
	
	public double getStandardMinute() {
		return standardMinute;
	}
	
	/**
	 * Truncated quotient of total over standard minutes, e.g. 125 / 30 gives 4; 0 when the
	 * standard is 0.0.
	 */
	public int getExpectPart() {
		return standardMinute == 0.0 ? 0 : (int)(totalMinute / standardMinute);
	}
	
	/**
	 * Average minutes per actual part, e.g. 125 minutes over 5 parts gives 25.0; 0.0 when no parts
	 * were made.
	 */
	public double getRealOperationMinute() {
		return realPart == 0 ? 0.0 : totalMinute / realPart;
	}
	
	public int getRealPart() {
		return realPart;
	}

	/**
	 * 標準達成率
	 */
	public double getOperationTimeTarget() {
		// With 25.0 minutes per part against a 30 standard this is about 0.83; a zero average or a
		// non-positive standard gives 0.0.
		double realOperationMinute = getRealOperationMinute();
		return realOperationMinute == 0.0 || standardMinute <= 0.0 ? 0.0 : realOperationMinute / standardMinute;
	}
	
	/**
	 * 雙層圈達成率
	 */
	public double getReachingTarget() {
		// Actual over expected parts, e.g. 5 against 4 gives 1.25; 0.0 when nothing was expected.
		int expectPart = getExpectPart();
		return expectPart == 0 ? 0.0 : (double)realPart / (double)expectPart;
	}
	
	/**
	 * The code must be in the map, since unboxing the null returned for a missing code throws
	 * NullPointerException.
	 */
	public double getMacroIdleMinuteByCode(String code) {
		return macroIdleMinuteMap.get(code);
	}
	
	public String getMacroIdleTimeByCode(String code) {
		return Util.formatMinutes(macroIdleMinuteMap.get(code), true);
	}

	/**
	 * False whenever expectPart is 0, so records without a standard never count as short.
	 */
	public boolean partLessThan(double bound) {
		int expectPart = getExpectPart();
		return expectPart != 0 && (double)getRealPart() / (double)expectPart < bound;
	}
	
	/**
	 * Idle share of total minutes; with totalMinute 0 the division gives Infinity for positive
	 * idle, hence true, and NaN for zero idle, hence false.
	 */
	public boolean idleTimeGreatThan(double bound) {
		return (double)idleMinute / (double)totalMinute > bound;
	}

	/**
	 * True as soon as one record passes partLessThan; false for an empty map.
	 */
	public static boolean anyPartLessThan(Map<String, ProductWork> workMap, double bound) {
		for(ProductWork pw : workMap.values()) {
			if(pw.partLessThan(bound)) return true;
		}
		return false;
	}
	
	public static boolean anyIdleTimeGreatThan(Map<String, ProductWork> workMap, double bound) {
		for(ProductWork pw : workMap.values()) {
			if(pw.idleTimeGreatThan(bound)) return true;
		}
		return false;
	}
	
	/**
	 * Groups by productId then workId like groupByProductIdAndWorkId, but a later record with the
	 * same pair replaces the earlier one instead of being summed.
	 */
	public static Map<String, Map<String, ProductWork>> forDemo(List<ProductWork> productWorkList) {
		Map<String, Map<String, ProductWork>> sortedMapResult = new LinkedHashMap<>();
		for(ProductWork productWork : productWorkList) {
			Map<String, ProductWork> workMap;
			if(sortedMapResult.containsKey(productWork.productId)) {
				workMap = sortedMapResult.get(productWork.productId);
			} else {
				workMap = new LinkedHashMap<>();
				sortedMapResult.put(productWork.productId, workMap);
			}
			workMap.put(productWork.workId, productWork);
		}
		return sortedMapResult;
	}
	
	/**
	 * Copies keys in map iteration order, which for the LinkedHashMaps built here is
	 * first-insertion order.
	 */
	public static String[] sequenceGroupProductId(Map<String, Map<String, ProductWork>> productWorkMap) {
		String[] productIds = new String[productWorkMap.size()];
		{	int i = 0;
			for(String productId : productWorkMap.keySet())
				productIds[i++] = productId;
		}
		return productIds;
	}

	public static String[] sequenceGroupWorkId(Map<String, ProductWork> workMap) {
		String[] workIds = new String[workMap.size()];
		{	int i = 0;
			for(String workId : workMap.keySet())
				workIds[i++] = workId;
		}
		return workIds;
	}

	/**
	 * Sums each record's truncated expectPart, so two records of 4.9 expected parts add to 8, not
	 * 9.
	 */
	public static int getWorksTotalExpectPart(Map<String, ProductWork> workMap) {
		int result = 0;
		for(ProductWork pw : workMap.values())
			result += pw.getExpectPart();
		return result;
	}
	
	public static int getWorksTotalRealPart(Map<String, ProductWork> workMap) {
		int result = 0;
		for(ProductWork pw : workMap.values())
			result += pw.getRealPart();
		return result;
	}
	
	public static double getWorksTotalMinute(Map<String, ProductWork> workMap) {
		double result = 0.0;
		for(ProductWork pw : workMap.values())
			result += pw.totalMinute;
		return result;
	}
	
	public static Map<String, Map<String, ProductWork>> groupByProductIdAndWorkId(ServCustData servCustData)
			throws DataTypeIncorrectException, NoDataException {
		// Checks run in order: null input, wrong type, then an empty matrix; each stops before any
		// row is read.
		if(servCustData == null)
			throw new NoDataException();
		if(!servCustData.getType().equals("puppy_work_idle"))
			throw new DataTypeIncorrectException();
		
		List<List<String>> matrix = servCustData.getData();
		
		if(matrix.isEmpty())
			throw new NoDataException();

		Map<String, Map<String, ProductWork>> result = new LinkedHashMap<>();
		
		for(List<String> row : matrix) {
			
			// Rows without exactly 18 cells are dropped silently and add to no record.
			if(row.size() != 18) {
				continue;
			} 

			
			// getColumnIndex throws a RuntimeException when the header lacks the column name.
			String productId = row.get(servCustData.getColumnIndex("productId"));
			String workId 	 = row.get(servCustData.getColumnIndex("workId"));
			
			// Rows (P1,W1), (P1,W2), (P1,W1) yield P1 mapping to W1, holding the two W1 rows
			// summed, then W2.
			if(result.containsKey(productId)) {
				Map<String, ProductWork> workMap = result.get(productId);
				if(workMap.containsKey(workId)) {
					accumulateProductWork(workMap.get(workId), row, servCustData);
				} else {
					putNewProductWork(workMap, row, servCustData);
				}
			} else {
				Map<String, ProductWork> newWorkMap = new LinkedHashMap<>();
				putNewProductWork(newWorkMap, row, servCustData);
				result.put(productId, newWorkMap);
			}
			
		}
		
		return result;
		
	}

	private static void putNewProductWork(Map<String, ProductWork> workMap, List<String> row, ServCustData servCustData) {
		ProductWork productWork = new ProductWork();
		productWork.machineId = row.get(servCustData.getColumnIndex("machineId"));
		productWork.date = row.get(servCustData.getColumnIndex("date"));
		productWork.productId = row.get(servCustData.getColumnIndex("productId"));
		productWork.workId = row.get(servCustData.getColumnIndex("workId"));
		// Bad numeric cells throw NumberFormatException, which leaves groupByProductIdAndWorkId
		// unhandled.
		productWork.powerMinute = Double.parseDouble(row.get(servCustData.getColumnIndex("powerMinute")));
		productWork.operationMinute = Double.parseDouble(row.get(servCustData.getColumnIndex("operationMinute")));
		productWork.cutMinute = Double.parseDouble(row.get(servCustData.getColumnIndex("cutMinute")));
		productWork.idleMinute = Double.parseDouble(row.get(servCustData.getColumnIndex("idleMinute")));
		productWork.startTimestamp = row.get(servCustData.getColumnIndex("startTimestamp"));
		productWork.endTimestamp = row.get(servCustData.getColumnIndex("endTimestamp"));
		productWork.totalMinute = Double.parseDouble(row.get(servCustData.getColumnIndex("totalMinute")));
		// The standard comes from the stdOperationMinute column and, like machineId, date and
		// startTimestamp, is set only from the first row of a pair.
		productWork.standardMinute = Double.parseDouble(row.get(servCustData.getColumnIndex("stdOperationMinute")));
		productWork.operationDepartment = row.get(servCustData.getColumnIndex("operationDepartment"));
		productWork.operationDevice = row.get(servCustData.getColumnIndex("operationDevice"));
		productWork.operationStep = row.get(servCustData.getColumnIndex("operationStep"));
		productWork.editPerson = row.get(servCustData.getColumnIndex("editPerson"));
		productWork.realPart = Integer.parseInt(row.get(servCustData.getColumnIndex("partcount")));
		productWork.macroIdleMinuteMap = new HashMap<>();
		// Entries are code-minutes pairs joined by '!'; "A-1.5!B-x" gives A 1.5 and B 0.0, and an
		// entry without '-' makes the index 1 lookup throw ArrayIndexOutOfBoundsException.
		String[] ss = row.get(servCustData.getColumnIndex("macroMinuteArray")).split("!");
		for(String s : ss) {
			String[] splitted = s.split("-");
			try {
				productWork.macroIdleMinuteMap.put(splitted[0], Double.parseDouble(splitted[1]));
			} catch (NumberFormatException e) {
				productWork.macroIdleMinuteMap.put(splitted[0], 0.0);
			}
		}
		workMap.put(productWork.workId, productWork);
	}
	
	private static void accumulateProductWork(ProductWork productWork, List<String> row, ServCustData servCustData) {
		// Each later row replaces the end timestamp, so the record spans from its first row's
		// start to its last row's end.
		productWork.endTimestamp = row.get(servCustData.getColumnIndex("endTimestamp"));
		productWork.powerMinute += Double.parseDouble(row.get(servCustData.getColumnIndex("powerMinute")));
		productWork.operationMinute += Double.parseDouble(row.get(servCustData.getColumnIndex("operationMinute")));
		productWork.cutMinute += Double.parseDouble(row.get(servCustData.getColumnIndex("cutMinute")));
		productWork.idleMinute += Double.parseDouble(row.get(servCustData.getColumnIndex("idleMinute")));
		productWork.totalMinute += Double.parseDouble(row.get(servCustData.getColumnIndex("totalMinute")));
		productWork.realPart += Integer.parseInt(row.get(servCustData.getColumnIndex("partcount")));
		// With A 1.5 already held, the row "A-2!C-1" leaves A 3.5 and adds C 1.0.
		String[] ss = row.get(servCustData.getColumnIndex("macroMinuteArray")).split("!");
		for(String s : ss) {
			String[] splitted = s.split("-");
			// A code new to the group starts from 0; unparseable minutes keep the sum so far.
			Double accumulateValue = productWork.macroIdleMinuteMap.containsKey(splitted[0]) ? productWork.macroIdleMinuteMap.get(splitted[0]) : 0.0;
			try {
				accumulateValue += Double.parseDouble(splitted[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			productWork.macroIdleMinuteMap.put(splitted[0], accumulateValue);
		}
	}
	
}
