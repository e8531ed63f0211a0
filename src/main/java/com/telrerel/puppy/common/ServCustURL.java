/*
 * Holds the queue and cloud base URLs for a chosen service type; setUrl must run first, since the
 * getters return null until then.
 */
package com.telrerel.puppy.common;

public class ServCustURL {
    public final static String[] TYPES = new String[]{"Telrerel"};

    private final static String TAIWAN_QUEUE = "tcp://mobile.example:1883";
    private final static String TAIWAN_CLOUD = "https://mobile.example/ServCustomer2/";

    private final static String FONXCONN_QUEUE = "tcp://203.0.113.7:1883";
    private final static String FONXCONN_CLOUD = "https://203.0.113.7/ServCustomer2/";

    private String queueURL;
    private String cloudURL;
    private String type;

    /**
     * A type that matches no entry of TYPES falls back to TYPES[0]. Every branch selects the same
     * queue and cloud pair, so only the stored type differs. A null type throws
     * NullPointerException.
     */
    public void setUrl( String type ) {
        if( type.equals(TYPES[0]) ) {
            queueURL = TAIWAN_QUEUE;
            cloudURL = TAIWAN_CLOUD;
            this.type = TYPES[0];
        }
        else if( TYPES.length > 1 && type.equals(TYPES[1]) ) {
            queueURL = TAIWAN_QUEUE;
            cloudURL = TAIWAN_CLOUD;
            this.type = TYPES[1];
        }
        else {
            queueURL = TAIWAN_QUEUE;
            cloudURL = TAIWAN_CLOUD;
            this.type = TYPES[0];
        }
    }

    public String getQueueURL() {
        return queueURL;
    }

    public String getCloudURL() {
        return cloudURL;
    }

    public String getType() {
        return type;
    }
}
