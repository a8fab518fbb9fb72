// Stand-in for the XDroidMvp library (not served by any registry): only the members this app calls.
package cn.droidlover.xdroidmvp.mvp;

import android.os.Bundle;

/**
 * What a screen (XActivity or XLazyFragment) gives its base class: the layout, the presenter and
 * the first data load. P carries no bound here, so a screen that extends its base raw may answer
 * newP() with an Object.
 */
public interface IView<P> {

    /**
     * The layout to inflate, or 0 when the screen sets its content itself.
     */
    int getLayoutId();

    /**
     * Creates the presenter, or returns null when the screen has none.
     */
    P newP();

    /**
     * Runs once the layout is in place and bound.
     */
    void initData(Bundle savedInstanceState);
}
