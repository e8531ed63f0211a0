package com.telrerel.puppy.bean;

/**
 * What QueryDialog asks for: a machine or a product, and the days from startDate to endDate,
 * both "yyyyMMdd".
 */
public class QueryParam {
    public Machine machine;
    public String productId;
    public String startDate;
    public String endDate;

    public String getSlashedStartDate() {
        return slashed(startDate);
    }

    public String getSlashedEndDate() {
        return slashed(endDate);
    }

    /**
     * The machine's daily files from startDate to endDate, as "id/yyyy/MM/yyyyMMdd.csv|~|id/yyyy/MM/yyyyMMdd.csv".
     */
    public String getMachineDatePath() {
        return datePath(machine.getId());
    }

    /**
     * The product's daily files from startDate to endDate, in the same form as getMachineDatePath.
     */
    public String getProductIdDatePath() {
        return datePath(productId);
    }

    private String datePath(String key) {
        return dayFile(key, startDate) + "|~|" + dayFile(key, endDate);
    }

    private static String dayFile(String key, String date) {
        return key + "/" + date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date + ".csv";
    }

    private static String slashed(String date) {
        return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
    }
}
