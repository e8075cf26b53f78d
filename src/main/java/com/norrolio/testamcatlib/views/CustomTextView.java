/*
 * Loads font files from the app's assets "fonts" folder into Typefaces and applies them, either
 * from the customFont attribute read at construction or through static helpers that other views
 * call with their own TypedArray. It also sets text from HTML, optionally passing tags to a
 * callback through CustomHtmlTagHandler, and can post a Runnable to run shortly after new text is
 * set.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.SpecialTagCallback;
import com.norrolio.testamcatlib.utils.CustomHtmlTagHandler;

import java.io.File;

import junit.framework.AssertionFailedError;

import junit.framework.Assert;

/**
 * <h1>
 *     TextView with custom font attribute
 * </h1>
 */

public class CustomTextView extends AppCompatTextView {
    /**
     * Kept from construction to read styled attributes and open the asset manager.
     */
    Context mContext;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // Attribute parsing and asset loading are skipped in the layout editor preview.
        if (!isInEditMode() && mContext != null) {
            getAttributes(attrs);
        }
    }

    public static Typeface getTypeface(Context context, String fontFilename) {
        // Builds an asset-relative path, e.g. "Roboto.ttf" becomes "fonts/Roboto.ttf" on Android,
        // where the separator is "/".
        String fontPath = TextUtils.join(File.separator, new String[]{"fonts", fontFilename});
        Typeface font = Typeface.createFromAsset(context.getAssets(), fontPath);
        Typeface.create(font, Typeface.BOLD);

        return font != null ?
            font : Typeface.DEFAULT;
    }

    public static Typeface getTypefaceFromAttributes(Context context, TypedArray typedArray, int index) {
        String fontFileName = typedArray.getString(index);
        try {
            // A missing attribute gives a null string, which fails the assertion; the error is
            // logged and Typeface.DEFAULT is returned without touching the assets.
            Assert.assertNotNull("Use attribute in xml -> app:customFont = \"@string/fontFilename\"", fontFileName);
        } catch (AssertionFailedError e) {
            AMLog.e(e);
            return Typeface.DEFAULT;
        }
        return CustomTextView.getTypeface(context, fontFileName);
    }

    private void getAttributes(AttributeSet attributeSet) {
        TypedArray values = mContext.obtainStyledAttributes(attributeSet, R.styleable.View);

        // Without customFont, the typeface from the normal style is left unchanged.
        String fontFileName = values.getString(R.styleable.View_customFont);
        if (fontFileName != null) {
            Typeface font = getTypeface(mContext, fontFileName);
            this.setTypeface(font);
        }

        values.recycle();
    }

    public boolean setTextCustom(CharSequence charSequence, final Runnable runnable) {
        super.setText(charSequence);
        // The Runnable runs on the UI thread about 100 ms after the text is set; false means it
        // could not be queued, for example while the looper is quitting.
        boolean runnablePosted = this.postDelayed(runnable, 100);
        return runnablePosted;
    }

    public void setTextHtml(CharSequence html) {
        Spanned text = Html.fromHtml(String.valueOf(html));
        // SPANNABLE keeps the spans from the parsed HTML editable after they are set.
        this.setText(text, TextView.BufferType.SPANNABLE);
    }


    /**
     * provides similar functionality to android's native html tags but also provides an arbitrary callback
     * on which further action can be performed
     */
    public void setTextHtml(CharSequence html, SpecialTagCallback callback) {
        Spanned text = Html.fromHtml(String.valueOf(html), null, new CustomHtmlTagHandler((String) html, callback));
        this.setText(text);
    }
}
