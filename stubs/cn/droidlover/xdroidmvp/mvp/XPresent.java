// Stand-in for the XDroidMvp library (not served by any registry): only the members this app calls.
package cn.droidlover.xdroidmvp.mvp;

/**
 * Base presenter: holds the view it is attached to.
 */
public class XPresent<V extends IView> implements IPresent<V> {

    private V v;

    @Override
    public void attachV(V view) {
        v = view;
    }

    @Override
    public void detachV() {
        v = null;
    }

    /**
     * The attached view, or null once the view is destroyed.
     */
    protected V getV() {
        return v;
    }
}
