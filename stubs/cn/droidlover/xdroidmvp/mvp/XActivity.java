// Stand-in for the XDroidMvp library (not served by any registry): only the members this app calls.
package cn.droidlover.xdroidmvp.mvp;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.FlowableTransformer;
import io.reactivex.processors.BehaviorProcessor;

/**
 * Base activity: inflates getLayoutId(), binds it with ButterKnife, then calls initData. The
 * presenter from newP() is made on the first getP() and detached when the activity is destroyed.
 */
public abstract class XActivity<P extends IPresent> extends AppCompatActivity implements IView<P> {

    protected Activity context;


    private P p;
    private VDelegate vDelegate;
    private RxPermissions rxPermissions;

    /**
     * Emits once, in onDestroy; bindToLifecycle ends its streams on it.
     */
    private final BehaviorProcessor<Object> destroyed = BehaviorProcessor.create();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // A screen returning 0 sets its content itself, so nothing is inflated or bound here.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        }
        initData(savedInstanceState);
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
            vDelegate = new VDelegate(this);
        }
        return vDelegate;
    }

    protected RxPermissions getRxPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        return rxPermissions;
    }

    /**
     * Ends the stream when this activity is destroyed, so results never reach a dead screen.
     */
    public <T> FlowableTransformer<T, T> bindToLifecycle() {
        return upstream -> upstream.takeUntil(destroyed);
    }

    /**
     * This app has no event bus; the answer is kept for screens that override it.
     */
    public boolean useEventBus() {
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed.onNext(this);
        if (p != null) {
            p.detachV();
        }
    }
}
