// Stand-in for the XDroidMvp library (not served by any registry): only the members this app calls.
package cn.droidlover.xdroidmvp.mvp;

/**
 * A presenter that is tied to one view at a time.
 */
public interface IPresent<V> {

    void attachV(V view);

    void detachV();
}
