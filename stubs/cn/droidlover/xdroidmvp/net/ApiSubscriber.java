// Stand-in for the XDroidMvp library (not served by any registry): only the members this app calls.
package cn.droidlover.xdroidmvp.net;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;

import io.reactivex.subscribers.ResourceSubscriber;

/**
 * Subscriber for API streams: any error reaches onFail as a NetError.
 */
public abstract class ApiSubscriber<T> extends ResourceSubscriber<T> {

    @Override
    public void onError(Throwable e) {
        NetError error;
        if (e instanceof NetError) {
            error = (NetError) e;
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            error = new NetError(e.getMessage(), NetError.ParseError);
        } else if (e instanceof IOException) {
            error = new NetError(e.getMessage(), NetError.NoConnectError);
        } else {
            error = new NetError(e.getMessage(), NetError.OtherError);
        }
        if (error != e) {
            error.initCause(e);
        }
        onFail(error);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onFail(NetError error);
}
