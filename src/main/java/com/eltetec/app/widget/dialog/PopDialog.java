/*
 * Confirm dialog with a title, a message, and sure and cancel buttons; the constructors store the
 * content and createView applies it. Sure calls its listener and then dismisses. Cancel calls its
 * listener first when one was given, otherwise it only dismisses. Only the constructor taking both
 * listeners sets cancelClick.
 */
package com.eltetec.app.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.app.R;
import com.eltetec.app.widget.BaseDialog;

public class PopDialog extends BaseDialog {

    private View.OnClickListener sureClick;
    private String title;
    private String content;
    private View.OnClickListener cancelClick;

    /**
     * The content-only form uses a fixed default title.
     */
    public PopDialog(Activity context, String content,
                     View.OnClickListener sureClick) {
        super(context);
        this.content = content;
        this.sureClick = sureClick;
        this.title = "提示";
    }

    public PopDialog(Activity context, String title, String content,
                     View.OnClickListener sureClick, View.OnClickListener cancelClick) {
        super(context);
        this.title = title;
        this.content = content;
        this.sureClick = sureClick;
        this.cancelClick = cancelClick;
    }

    public PopDialog(Activity context, String title, String content,
                     View.OnClickListener sureClick) {
        super(context);
        this.title = title;
        this.content = content;
        this.sureClick = sureClick;
    }

    @Override
    protected void createView() {
        // Reads title, content and both listeners when it runs. sureClick must be non-null, since
        // the sure handler calls it directly.
        setContentView(R.layout.gx_dialog_view);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_text)).setText(content);
        ((Button) findViewById(R.id.dialog_sure))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismissD, the reverse of ImSimpleDialog's
                        // order.
                        sureClick.onClick(v);
                        dismissD();
                    }
                });
        // A null cancelClick falls back to a plain dismiss.
        if (cancelClick == null) {
            ((Button) findViewById(R.id.dialog_cancel))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissD();
                        }
                    });
        } else {
            ((Button) findViewById(R.id.dialog_cancel))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelClick.onClick(v);
                            dismissD();
                        }
                    });
        }
    }

}
