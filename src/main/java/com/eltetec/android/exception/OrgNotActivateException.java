/*
 * ConnectFailedException subtype that also records which user the failure concerns; every
 * constructor demands userId and userName, so it cannot be built without them, and handlers read
 * them back through the two getters.
 */
package com.eltetec.android.exception;

public class OrgNotActivateException extends ConnectFailedException {

    /**
     * Set once in the constructors and never changed afterward, since there are no setters.
     */
    private String userId;
    private String userName;
    
    public OrgNotActivateException(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public OrgNotActivateException(String detailMessage, String userId, String userName) {
        super(detailMessage);
        this.userId = userId;
        this.userName = userName;
    }

    public OrgNotActivateException(String detailMessage, Throwable throwable, String userId, String userName) {
        super(detailMessage, throwable);
        this.userId = userId;
        this.userName = userName;
    }

    public OrgNotActivateException(Throwable throwable, String userId, String userName) {
        super(throwable);
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
