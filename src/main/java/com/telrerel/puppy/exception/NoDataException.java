/*
 * Checked exception declaring no members; it is created without a message or cause.
 */
package com.telrerel.puppy.exception;

public class NoDataException extends Exception {
}
