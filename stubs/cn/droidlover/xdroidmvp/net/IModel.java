// Stand-in for the XDroidMvp library (not served by any registry): only the members this app calls.
package cn.droidlover.xdroidmvp.net;

/**
 * A reply model from the server.
 */
public interface IModel {

    /**
     * True when the reply carries no usable data.
     */
    boolean isNull();

    /**
     * True when the server refused the caller's credentials.
     */
    boolean isAuthError();

    /**
     * True when the server reports a failure of the request itself.
     */
    boolean isBizError();

    String getErrorMsg();
}
