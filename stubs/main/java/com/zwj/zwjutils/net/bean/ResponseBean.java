/** Stand-in for the unserved com.zwj.zwjutils library: what a request hands to its callback. */
package com.zwj.zwjutils.net.bean;

public class ResponseBean {

    private String result;
    private String message;
    private Throwable throwable;

    /** Parsed mode: the envelope's data as text (JSON for objects/arrays); ParseMode.FALSE: the whole body. */
    public String getResult() {
        return result;
    }

    /** The envelope's message, or the failure's text. */
    public String getMessage() {
        return message;
    }

    /** The failure (HTTP status, network, unreadable body), null for an answer of the server. */
    public Throwable getThrowable() {
        return throwable;
    }

    void setResult(String result) {
        this.result = result;
    }

    void setMessage(String message) {
        this.message = message;
    }

    void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
