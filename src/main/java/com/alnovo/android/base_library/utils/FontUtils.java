/*
 * Loads the fonts whose asset paths AppConfig holds, caches each typeface by its path, and applies
 * them to text views and to HTML text. Each font helper reads the path from the AppConfig
 * instance, so one must have been built first. Alongside sit small view helpers for strike-through
 * text and for hiding the keyboard, and a helper that creates a notification channel.
 */
package com.alnovo.android.base_library.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alnovo.android.base_library.config.AppConfig;

import java.util.HashMap;

/**
 * Text helpers: the fonts AppConfig names, HTML text, the keyboard and the notification channel.
 */
public class FontUtils {

    /**
     * Filled by getTypeface: a path is loaded from the assets only on its first request, and later
     * calls reuse the same Typeface.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * The typeface of an asset path, loaded once; null for a null path.
     */
    public static Typeface getTypeface(String assetPath) {
        if (assetPath == null)
            return null;
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(AppConfig.getInstance().getContext().getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    /**
     * Sets the regular font.
     */
    public static void applyFont(TextView textView) {
        // With no regular font configured, the text view keeps its current typeface.
        Typeface typeface = getTypeface(AppConfig.getInstance().regularFont);
        if (textView != null && typeface != null)
            textView.setTypeface(typeface);
    }

    /**
     * The HTML text in the regular font.
     */
    public static Spanned applyFont(String html) {
        SpannableString text = new SpannableString(formatText(html));
        Typeface typeface = getTypeface(AppConfig.getInstance().regularFont);
        // The TypefaceSpan constructor that takes a Typeface exists only from API 28, so on older
        // devices the text comes back with its HTML styling but without the font.
        if (typeface != null && Build.VERSION.SDK_INT >= 28)
            text.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return text;
    }

    /**
     * Sets the semi-bold font.
     */
    public static void applyBold(TextView textView) {
        Typeface typeface = getTypeface(AppConfig.getInstance().semiBoldFont);
        // Without a semi-bold font the platform's bold typeface is used, so the text still shows
        // as bold.
        if (textView != null)
            textView.setTypeface(typeface != null ? typeface : Typeface.DEFAULT_BOLD);
    }

    /**
     * HTML to styled text; null gives an empty text.
     */
    public static Spanned formatText(String html) {
        return Html.fromHtml(html != null ? html : "", Html.FROM_HTML_MODE_LEGACY);
    }

    public static void strikeThrough(TextView textView) {
        // OR-ing the flag keeps the paint flags already set, such as underline.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With nothing focused, the window's decor view still carries the window token that the
        // keyboard is hidden from.
        hideKeyboard(focused != null ? focused : activity.getWindow().getDecorView(), activity);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Creates the channel notifications are posted to; channels exist from Android 8.
     */
    public static void createNotificationChannel(Context context, String id, String name) {
        // Below Android 8 nothing is done, since the channel class and this call do not exist
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
