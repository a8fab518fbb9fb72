// Stand-in for the XDroidMvp library (not served by any registry): only the members this app calls.
package cn.droidlover.xdroidmvp.mvp;

import android.content.Context;
import android.widget.Toast;

/**
 * Small view helpers shared by XActivity and XLazyFragment.
 */
public class VDelegate {

    private Context context;

    public VDelegate(Context context) {
        this.context = context;
    }

    public void toastLong(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
