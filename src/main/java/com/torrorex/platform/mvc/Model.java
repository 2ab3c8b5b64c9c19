/*
 * Result envelope: a fixed success flag and message, plus data that setData can replace, returning
 * this for chaining.
 */
package com.torrorex.platform.mvc;

public class Model {

    private final boolean success;

    private final String msg;

    private Object data;

    /**
     * Instances come from newFail here or from ModelOps.newSuccess in the same package.
     */
    protected Model(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public static Model newFail(String msg) {
        return new Model(false, msg);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public Model setData(Object data) {
        this.data = data;
        return this;
    }
}
