/*
 * Makes a fresh success result whose message and data are null.
 */
package com.torrorex.platform.mvc;

public class ModelOps {

    public static Model newSuccess() {
        return new Model(true, null);
    }
}
