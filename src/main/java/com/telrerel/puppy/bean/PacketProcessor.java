package com.telrerel.puppy.bean;

public interface PacketProcessor {

    /**
     * Takes the data from a request that succeeded.
     */
    public abstract void process(ServCustData data);

    /**
     * Called when the request does not succeed.
     */
    public abstract void fail();
}
