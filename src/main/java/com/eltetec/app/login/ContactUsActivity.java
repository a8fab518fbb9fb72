/*
 * Shows the contact details: two phone numbers, a website and an email entry, inflated from a
 * separate layout into a container on this screen. Each phone and website string is read from
 * resources and shown underlined over its whole length. Tapping a phone number starts a
 * direct-call intent for it. Tapping the website opens the displayed text through OpenUrlUtil, and
 * tapping the email entry hands the resource address to EmailUtil.
 */
package com.eltetec.app.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.EmailUtil;
import com.eltetec.app.utils.OpenUrlUtil;

public class ContactUsActivity extends BaseActivity
{
    private TextView textViewTel1, textViewTel2, textViewWebsit;
    private LinearLayout linSor;

    @Override
    public int getLayoutId() {
        // Returns 0 while onCreate sets the content view itself with setContentView.
        return 0;
    }

    @Override
    public void initData(Bundle bundle) {
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        initTopView(getResources().getString(R.string.contact_us));

        linSor = findViewById(R.id.activity_settint_sorlin);
        // Must run after linSor is found, because the inflated view is appended to it.
        initSorView();
    }

    private void initSorView()
    {
        // Inflated with no parent, so it is attached only by the addView call at the end of this
        // method.
        View view = LayoutInflater.from(this).inflate(R.layout.setting_activity_sorr, null);
        textViewTel1 = view.findViewById(R.id.setting_tel1);
        textViewTel2 = view.findViewById(R.id.setting_tel2);
        textViewWebsit = view.findViewById(R.id.setting_websit);

        String tel = getResources().getString(R.string.comp_tel);
        String tel400 = getResources().getString(R.string.comp_400_tel);
        String websiteUrl = getResources().getString(R.string.website_url);
        textViewTel1.setText(getUnderLineSpan(this, tel, 0, tel.length()));
        textViewTel2.setText(getUnderLineSpan(this, tel400, 0, tel400.length()));
        textViewWebsit.setText(getUnderLineSpan(this, websiteUrl, 0, websiteUrl.length()));

        TextView textViewEmail = view.findViewById(R.id.setting_email);
        textViewEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    String email = getResources().getString(R.string.comp_email);
                    // Any exception from building or starting the email request is logged, and the
                    // tap has no further effect.
                    EmailUtil.sendEmail(ContactUsActivity.this, email);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        textViewTel1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                callPhone(tel);
            }
        });
        textViewTel2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                callPhone(tel400);
            }
        });
        textViewWebsit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The displayed text is the same string as websiteUrl, because the span only adds
                // underline styling.
                new OpenUrlUtil(ContactUsActivity.this, textViewWebsit.getText().toString()).open();
            }
        });
        linSor.addView(view);
    }

    public void callPhone(String phone_number) {
        try {
            // ACTION_CALL dials directly without a confirmation step. If starting it throws, for
            // example without the call permission, the exception is discarded and nothing is
            // shown.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The context argument is not used. start and end are character offsets, and every caller here
     * passes 0 and the full length, so the whole string is underlined.
     */
    public SpannableString getUnderLineSpan(Context context, String str, int start, int end) {
        SpannableString ss = new SpannableString(str);
        //下划线
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ss.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }
}
