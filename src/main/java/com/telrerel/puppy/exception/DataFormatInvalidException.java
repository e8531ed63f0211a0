/*
 * Checked exception whose single constructor passes a message straight to Exception.
 */
package com.telrerel.puppy.exception;

public class DataFormatInvalidException extends Exception {
    public DataFormatInvalidException(String msg) {
        super(msg);
    }
}
