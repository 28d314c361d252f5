/*
 * Checked exception that carries only a message.
 */
package com.apptimize;

public class TrackingException extends Exception
{
    public TrackingException(String msg) {
        super(msg);
    }
}
