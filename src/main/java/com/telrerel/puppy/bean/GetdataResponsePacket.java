/*
 * Response wrapper that pairs a status number with a ServCustData payload. isSuccess is true only
 * when the number is 0.
 */
package com.telrerel.puppy.bean;

public class GetdataResponsePacket {

    // API回傳狀態碼, 0 為成功
    private int number;

    // API執行成功, 回傳資料
    private ServCustData data;


    public boolean isSuccess(){
        return number == 0 ? true : false;
    }

    public ServCustData getPacketData() {
        return data;
    }


}
