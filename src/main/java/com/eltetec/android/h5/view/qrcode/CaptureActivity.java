/*
 * Lets the user pick one image, reads a barcode from it with zxing, and returns the decoded text
 * to the caller. Control runs from the pick button through pickImage and onActivityResult to
 * decode, then to handleResult. That step either finishes at once with the text as "result", or,
 * for a contact code under the add-contact action, first looks the contact up through GXClient.
 * The progressDialog field is shared between addContact and its asynchronous callbacks, which
 * dismiss it on the UI thread.
 */
package com.eltetec.android.h5.view.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.R;
import com.eltetec.android.h5.view.photo.select.PhotoSelectActivity;
import com.eltetec.android.h5.view.widgets.GXInvokeProgressDialog;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXContact;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.contact.ui.ContactDetailInfoActivity;
import com.eltetec.app.contact.ui.QRCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：从相册选取含二维码的图片并用 zxing 识别，识别结果以 "result" 随 RESULT_OK 返回。
 * action 为 CODE_ADD_CONTACT 时，联系人二维码（addContact_&lt;userId&gt;@&lt;platformId&gt;）在此直接查找并打开联系人详情。
 */
public class CaptureActivity extends Activity {

    /**
     * handleResult compares this with getIntent().getAction(), so callers must set it as the
     * intent action, not as an extra.
     */
    public static final String ACTION_ADD_CONTACT = "CODE_ADD_CONTACT";
    /**
     * Key of the extra that carries the decoded text in the result intent.
     */
    public static final String RESULT = "result";

    /**
     * onActivityResult ignores any result whose request code differs from this one.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /** 解码前把图片缩到长边不超过此值 */
    private static final int MAX_DECODE_SIDE = 1024;

    /**
     * Created and shown in addContact; both callback branches dismiss it.
     */
    private GXInvokeProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        ((TextView) findViewById(R.id.exsys_topview_title)).setText("扫一扫");
        findViewById(R.id.exsys_topview_backimg).setOnClickListener(v -> {
            // The back image returns RESULT_CANCELED explicitly, so the caller can tell a cancel
            // apart from a scan.
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.capture_pick_image).setOnClickListener(v -> pickImage());
    }

    private void pickImage() {
        Intent intent = new Intent(this, PhotoSelectActivity.class);
        // Limits the picker to one image; onActivityResult only reads the first path anyway.
        intent.putExtra(PhotoSelectActivity.MAX_COUNT, 1);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns silently and leaves this screen open for another try.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> images = data.getStringArrayListExtra(PhotoSelectActivity.IMG_SELECT);
        if (images == null || images.isEmpty()) {
            return;
        }
        // Decoding runs synchronously on the calling thread, here the UI thread.
        String text = decode(images.get(0));
        // Null covers an unreadable file, a failed bitmap decode and an image with no code; the
        // user stays on this screen.
        if (text == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        handleResult(text);
    }

    /**
     * 识别图片文件中的二维码（或其他条码），识别不到时返回 null
     */
    public static String decode(String imagePath) {
        // First pass reads only the image size: with inJustDecodeBounds no pixels are allocated,
        // and only outWidth and outHeight are filled.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // A missing or non-image file leaves the sizes not positive, so the method gives up before
        // a full decode.
        if (longSide <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // Sample size grows in powers of two until the long side fits. For example, 4000x3000 goes
        // 4000/1 → 4000/2 = 2000 → 4000/4 = 1000 ≤ 1024, so it decodes at about 1000x750.
        options.inSampleSize = 1;
        while (longSide / options.inSampleSize > MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel; sampling bounds this array.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are already copied into the array, so the bitmap can be freed before the
        // slower decode.
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // CHARACTER_SET makes the reader read the code's bytes as UTF-8 text; TRY_HARDER trades
        // speed for a better chance of finding a code.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // RGBLuminanceSource turns the ARGB ints into luminance, and HybridBinarizer thresholds it
        // locally into black and white.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // MultiFormatReader tries every format it supports, not only QR, so any barcode's text
            // can come back.
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            LoggerUtil.d("decode qr code failed: " + e);
            return null;
        }
    }

    private void handleResult(String text) {
        // Both conditions are needed; under any other action, a contact code is returned to the
        // caller as plain text.
        if (ACTION_ADD_CONTACT.equals(getIntent().getAction()) && text.startsWith(QRCodeActivity.SCAN_PREFIX)) {
            addContact(text);
            return;
        }
        finishWithResult(text);
    }

    /**
     * setResult must come before finish so the caller receives RESULT_OK and the text.
     */
    private void finishWithResult(String text) {
        Intent intent = new Intent();
        intent.putExtra(RESULT, text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 联系人二维码：addContact_u42@p7 → 同平台按 u42 查找，否则按 u42@p7 查找，找到后打开联系人详情
     */
    private void addContact(final String text) {
        // Content is everything after the first underscore, e.g. "addContact_u42@p7" → "u42@p7".
        String content = text.substring(text.indexOf("_") + 1);
        int at = content.indexOf("@");
        // Without "@" the code can't be split, so the raw text is returned instead.
        if (at < 0) {
            finishWithResult(text);
            return;
        }
        // Splits at the first "@": "u42@p7" → "u42" and "p7"; any later "@" stays in the platform
        // part.
        String targetUserId = content.substring(0, at);
        String targetPlatformId = content.substring(at + 1);
        GXUserInfo userInfo = GXClient.getInstance().getUserInfoManager().getUserInfo();
        // With no current user there is no platform to compare, so the raw text is returned.
        if (userInfo == null) {
            finishWithResult(text);
            return;
        }
        // Same platform as the current user: search by "u42" alone; otherwise search by the whole
        // "u42@p7". TextUtils.equals also accepts nulls.
        String searchId = TextUtils.equals(targetPlatformId, userInfo.getPlatformId()) ? targetUserId : content;

        progressDialog = new GXInvokeProgressDialog(this, "正在加载中");
        progressDialog.show();
        // The lookup is asynchronous; both callbacks move to the UI thread before touching the
        // dialog, toasts or activity.
        GXClient.getInstance().getContactManager().getContactBaseInfoInvoke(searchId, new InvokeCallback<GXContact>() {
            @Override
            public void onSuccess(GXContact contact) {
                runOnUiThread(() -> {
                    progressDialog.dismissD();
                    // No contact found: only a toast is shown, no result is set, and the screen
                    // stays open.
                    if (contact == null) {
                        Toast.makeText(CaptureActivity.this, "没有找到联系人", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The detail screen opens first; then this activity still returns RESULT_OK
                    // with the raw text.
                    ContactDetailInfoActivity.start(CaptureActivity.this, contact);
                    finishWithResult(text);
                });
            }

            @Override
            public void onError(Throwable e) {
                runOnUiThread(() -> {
                    progressDialog.dismissD();
                    // Shows the error's own message, or the "not found" text when it has none; the
                    // screen stays open.
                    Toast.makeText(CaptureActivity.this,
                            TextUtils.isEmpty(e.getMessage()) ? "没有找到联系人" : e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
