/*
 * Checked exception for HTTP failures that carries a message and an optional extra string; the
 * extra stays null when the one-argument constructor is used.
 */
package com.cyleno.http;

public class SodaoHttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private String mExtra = null;

    public SodaoHttpException(String message) {
        super(message);
    }

    public SodaoHttpException(String message, String extra) {
        super(message);
        this.mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }


}
