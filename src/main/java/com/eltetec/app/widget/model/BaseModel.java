/*
 * Base reply model that maps the server's success and errors fields onto the IModel checks, so
 * only a false success counts as an error.
 */
package com.eltetec.app.widget.model;

import cn.droidlover.xdroidmvp.net.IModel;

/**
 * Common shape of the registration server's replies: a success flag and the error text sent
 * when it is false.
 */
public class BaseModel implements IModel {
    protected boolean success;
    protected String errors;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public boolean isNull() {
        // Replies are never reported as empty or as auth errors; only the success flag decides.
        return false;
    }

    @Override
    public boolean isAuthError() {
        return false;
    }

    /**
     * A reply that reports no success is a business error; its text is in getErrorMsg.
     */
    @Override
    public boolean isBizError() {
        return !success;
    }

    @Override
    public String getErrorMsg() {
        return errors;
    }
}
