// Stand-in for the XDroidMvp library (not served by any registry): only the members this app calls.
package cn.droidlover.xdroidmvp.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

/**
 * Base fragment whose content is built lazily: while the fragment is hidden from the user (a
 * pager page not yet shown) only an empty holder is returned, and the layout is inflated, bound
 * and given to initData once the page becomes visible. A visible fragment, or one with
 * isLazyEnable off, gets its content inside onCreateView, so it is ready before onStart.
 */
public abstract class XLazyFragment<P extends IPresent> extends Fragment implements IView<P> {

    protected Activity context;

    /**
     * Set to false before super.onCreateView to build the content at once.
     */
    protected boolean isLazyEnable = true;

    private LayoutInflater layoutInflater;
    private ViewGroup container;
    private FrameLayout lazyHolder;
    private Bundle savedState;
    private boolean isInitReady;
    private View rootView;

    private P p;
    private VDelegate vDelegate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.context = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        this.container = container;
        if (!isLazyEnable || getUserVisibleHint()) {
            onCreateViewLazy(savedInstanceState);
            return rootView;
        }
        // 等页面可见时再加载内容
        savedState = savedInstanceState;
        lazyHolder = new FrameLayout(inflater.getContext());
        return lazyHolder;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && lazyHolder != null && !isInitReady) {
            onCreateViewLazy(savedState);
        }
    }

    /**
     * Inflates getLayoutId(), binds it and runs initData. Subclasses call super first; the root
     * view exists afterwards.
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        if (getLayoutId() > 0) {
            ViewGroup parent = lazyHolder != null ? lazyHolder : container;
            rootView = layoutInflater.inflate(getLayoutId(), parent, false);
            if (lazyHolder != null) {
                lazyHolder.addView(rootView);
            }
            ButterKnife.bind(this, rootView);
        }
        isInitReady = true;
        initData(savedInstanceState);
    }

    /**
     * The inflated layout, or null while it is not built yet.
     */
    public View getRootView() {
        return rootView;
    }

    public P getP() {
        if (p == null) {
            p = newP();
            if (p != null) {
                p.attachV(this);
            }
        }
        return p;
    }

    public VDelegate getvDelegate() {
        if (vDelegate == null) {
            vDelegate = new VDelegate(context);
        }
        return vDelegate;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (p != null) {
            p.detachV();
        }
    }
}
