/*
 * Compound header view that inflates view_infoheader into itself and styles its text, icon and
 * footer line from InfoView XML attributes, falling back to color and dimension resources when an
 * attribute is absent. Text is always rendered as HTML. After construction, callers change text,
 * color and padding through public setters that act on the inner CustomTextView.
 */
package com.norrolio.testamcatlib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class InfoView extends FrameLayout {

    /**
     * Found in initViews; the public setters rely on txtInfo already being set.
     */
    private CustomTextView txtInfo;
    private ImageView viewIcon;
    private View footerLine;

    public InfoView(Context context) {
        this(context, null);
    }

    public InfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attaches the layout as children of this FrameLayout, so the findViewById calls below
        // search inside it.
        inflate(getContext(), R.layout.view_infoheader, this);
        txtInfo = (CustomTextView) findViewById(R.id.text_info);
        viewIcon = (ImageView) findViewById(R.id.imageview_infoView_icon);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InfoView, defStyleAttr, 0);

        String newText = typedArray.getString(R.styleable.InfoView_customText);
        int textColor = typedArray.getColor(R.styleable.InfoView_customTextColor, CommonUtils.getColor(getResources(), R.color.infoView_text_color));
        float textSize = typedArray.getDimension(R.styleable.InfoView_customTextSize, getResources().getDimension(R.dimen.text_size_14));
        int footerColor = typedArray.getColor(R.styleable.InfoView_footerLineColor, CommonUtils.getColor(getResources(), R.color.infoView_footer_color));
        Drawable iconDrawable = typedArray.getDrawable(R.styleable.InfoView_viewIcon);

        // An absent customText becomes "", so setInfoText sets empty text instead of skipping a
        // null.
        if (newText == null) newText = "";


        //Set Text
        setInfoText(newText);
        setInfoTextColor(textColor);
        // Must run before recycle because it reads the same TypedArray; a missing customFont gives
        // Typeface.DEFAULT.
        txtInfo.setTypeface(CustomTextView.getTypefaceFromAttributes(context, typedArray, R.styleable.InfoView_customFont));
        // getDimension already returns pixels, so PX avoids scaling twice; e.g. a 14sp size at
        // scale 2 arrives as 28 and is set as 28px.
        txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        //Set Icon
        viewIcon.setImageDrawable(iconDrawable);

        //Set footer
        footerLine = findViewById(R.id.info_view_separator);
        footerLine.setBackgroundColor(footerColor);

        typedArray.recycle();
    }

    public void setInfoText(String newText) {
        // Null keeps the current text; HTML markup in the string is rendered as styled text.
        if (newText != null) {

            AMLog.d("infoView Set Text called");
            txtInfo.setText(Html.fromHtml(newText));
        }

    }


    /**
     * Values are pixels and pad the inner text view, not this container.
     */
    public void configureTextPadding(int left, int top, int right, int bottom) {
        txtInfo.setPadding(left, top, right, bottom);
    }

    public void setInfoTextColor(int color) {
        txtInfo.setTextColor(color);
    }
}
