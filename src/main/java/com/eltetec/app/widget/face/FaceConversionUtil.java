/*
 * Loads the emoji table once per process into panel pages and a code-to-drawable map, then turns
 * codes in text into image spans. getInstace builds the singleton from the application context.
 * loadFaces reads the two parallel resource arrays, fills emojiMap and slices the list into pages
 * of PAGE_SIZE cells plus a delete key. addFace turns one code into an image, and
 * getExpressionString scans any text for bracketed codes and replaces the known ones; both size
 * the drawable through imageSpan.
 */
package com.eltetec.app.widget.face;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.eltetec.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji table and conversion. The table is the face_codes / face_icons arrays of
 * res/values/chat_face.xml: a bracketed code and its drawable for each emoji, in panel order.
 * Text keeps the codes; they are shown as images wherever the text is displayed.
 */
public class FaceConversionUtil {

    /**
     * Emoji per panel page; the page's last cell is the delete key (7 columns, 3 rows).
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Matches a bracket pair with no bracket inside, so in "a[[微笑]b" the match is "[微笑]".
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil instance;

    /**
     * One list per panel page: PAGE_SIZE cells (blank fillers on the last page) and the delete
     * key.
     */
    public List<List<ChatEmoji>> emojiLists = new ArrayList<>();

    /**
     * Code, e.g. "[微笑]", to drawable id.
     */
    private Map<String, Integer> emojiMap = new HashMap<>();

    private FaceConversionUtil(Context context) {
        loadFaces(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads cannot both build the table; the context is used only on the
     * first call.
     */
    public static synchronized FaceConversionUtil getInstace(Context context) {
        if (instance == null) {
            instance = new FaceConversionUtil(context);
        }
        return instance;
    }

    private void loadFaces(Context context) {
        Resources resources = context.getResources();
        String[] codes = resources.getStringArray(R.array.face_codes);
        TypedArray icons = resources.obtainTypedArray(R.array.face_icons);
        List<ChatEmoji> all = new ArrayList<>();
        try {
            for (int i = 0; i < codes.length; i++) {
                // A missing icon entry gives id 0, which the panel shows as a blank cell; a
                // duplicate code keeps the id of its last entry in emojiMap.
                int resId = icons.getResourceId(i, 0);
                emojiMap.put(codes[i], resId);
                all.add(new ChatEmoji(resId, codes[i]));
            }
        } finally {
            // TypedArray must be recycled after use, so this runs even if reading fails.
            icons.recycle();
        }

        // Ceiling division: 45 emoji give (45 + 19) / 20 = 3 pages, and the last holds 5 emoji, 15
        // blanks and the delete key; an empty table gives no pages.
        int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        for (int page = 0; page < pages; page++) {
            // subList is a view of all, so it is copied before blanks and the delete key are
            // added.
            List<ChatEmoji> list = new ArrayList<>(all.subList(page * PAGE_SIZE, Math.min(all.size(), (page + 1) * PAGE_SIZE)));
            // The delete key stays in the last cell, so a short page is filled with blanks.
            while (list.size() < PAGE_SIZE) {
                list.add(new ChatEmoji(0, ""));
            }
            list.add(new ChatEmoji(R.drawable.face_del_icon, ""));
            emojiLists.add(list);
        }
    }

    /**
     * The code as a spannable showing the emoji image, size in dp.
     */
    public SpannableString addFace(Context context, int resId, String code, int size) {
        SpannableString spannable = new SpannableString(code);
        spannable.setSpan(imageSpan(context, resId, size), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The text with every known code shown as its emoji image, size in dp. Unknown codes stay as
     * text; a null text gives an empty result.
     */
    public SpannableString getExpressionString(Context context, String text, int size) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = FACE_PATTERN.matcher(spannable);
        while (matcher.find()) {
            Integer resId = emojiMap.get(matcher.group());
            if (resId != null) {
                spannable.setSpan(imageSpan(context, resId, size), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private ImageSpan imageSpan(Context context, int resId, int size) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // dp to px, rounded: size 21 at density 1.5 gives 31.5 + 0.5 = 32 pixels.
        int px = (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
        drawable.setBounds(0, 0, px, px);
        // ALIGN_BOTTOM lines the image's bottom up with the bottom of the text line.
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
