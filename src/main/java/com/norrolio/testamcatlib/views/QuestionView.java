/*
 * A vertical layout that builds a question statement by appending child views in statement order.
 * Each HTML text entry is parsed with CustomHtmlTagHandler, which may call handleTableTag to add a
 * table in place of the text; the isSpecialViewCreated flag, reset before each parse, tells the
 * fill method to skip the plain text view. Image entries use a saved file or an asynchronous
 * download. Views are only appended, so calling a fill method again adds more.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.SpecialTagCallback;
import com.norrolio.testamcatlib.fragments.questiontype.BaseAmcatQuestionFragment;
import com.norrolio.testamcatlib.model.DownloadBid;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ImageDownloaderTask;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomHtmlTagHandler;
import com.google.gson.Gson;

public class QuestionView extends LinearLayout implements SpecialTagCallback {

    /**
     * Holds the HTML of the entry currently being parsed; handleTableTag reads it to build the
     * table.
     */
    private String htmlTagBag;
    /**
     * Set to true by handleTableTag during a parse and checked once the parse returns.
     */
    private boolean isSpecialViewCreated;
    public String getHtmlTagBag() {
        return htmlTagBag;
    }

    public QuestionView(Context context) {
        this(context, null);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(LinearLayout.VERTICAL);
    }

    private static final String IMAGE_DOWNLOAD_REQUEST = "IMAGE_DOWNLOAD_REQUEST";

    /**
     * A null or empty statement adds nothing. Null entries are skipped, and types other than TEXT
     * and IMAGE are ignored.
     */
    public void fillViewWithData(final Question question, AnswerImageProceedView.ZoomListener listenerToAddIntoImage) {
        if (question == null || question.getQuestionStatement() == null || question.getQuestionStatement().size() <= 0) {
            return;
        }
        for (TagData tagData : question.getQuestionStatement()) {
            if (tagData == null) continue;
            if ("TEXT".equals(tagData.getType())) {
                // Set before parsing because the tag handler may call back into handleTableTag
                // during fromHtml, which reads this field.
                htmlTagBag = tagData.getData();
                isSpecialViewCreated = false;
                Spanned spannedText = Html.fromHtml(tagData.getData(), null, new CustomHtmlTagHandler(htmlTagBag, QuestionView.this));

                if (!isSpecialViewCreated) {
                    addView(addTextView(spannedText));
                }
            } else if ("IMAGE".equals(tagData.getType())) {

                // Uses the saved image when present; otherwise it downloads, and the view is added
                // on completion into a holder placed in statement order.
                if (CommonUtils.getFileByPath(tagData.getImageSavedPath()) != null) {
                    addView(addImageView(tagData.getImageSavedPath(), listenerToAddIntoImage));
                } else {
                    // The empty holder is added now, so the downloaded image lands at its
                    // statement position even if later entries were already added.
                    final LinearLayout imageHolder = new LinearLayout(getContext());
                    imageHolder.setOrientation(VERTICAL);
                    addView(imageHolder);
                    new ImageDownloaderTask(getContext(), new ApiCallBacks() {
                        @Override
                        public void onApiError(Exception e) {
                            AMLog.e(e);
                        }

                        @Override
                        public void onApiSuccess(ApiResponse mData) {
                            // The response data is JSON for a DownloadBid, and only a matching
                            // request id adds the image. Errors are just logged and the holder
                            // stays empty.
                            DownloadBid downloadBid = new Gson().fromJson(String.valueOf(mData.getData()), DownloadBid.class);
                            if (IMAGE_DOWNLOAD_REQUEST.equals(downloadBid.getRequestId())) {
                                imageHolder.addView(addImageView(downloadBid.getFilePath(), listenerToAddIntoImage));
                            }
                        }
                    }, 1, IMAGE_DOWNLOAD_REQUEST).execute(tagData.getData());
                }
            }
        }
    }

    /**
     * Text entries get a read-more toggle, and image entries are ignored in this form.
     */
    public void fillViewWithData(final Question question) {
        if (question == null || question.getQuestionStatement() == null || question.getQuestionStatement().size() <= 0) {
            return;
        }
        for (TagData tagData : question.getQuestionStatement()) {
            if (tagData == null) continue;
            if ("TEXT".equals(tagData.getType())) {
                htmlTagBag = tagData.getData();
                isSpecialViewCreated = false;
                Spanned spannedText = Html.fromHtml(tagData.getData(), null, new CustomHtmlTagHandler(htmlTagBag, QuestionView.this));

                if (!isSpecialViewCreated) {
                    addView(addExpandableTextView(spannedText));
                }
            }
        }
    }

    /**
     * Same as a single TEXT entry, but built from a raw HTML string; the zoom listener is not
     * used.
     */
    public void fillViewWithData(String questionStatement, AnswerImageProceedView.ZoomListener listenerToAddIntoImage) {
        if (questionStatement == null || questionStatement.length() <= 0) {
            return;
        }
        htmlTagBag = questionStatement;
        isSpecialViewCreated = false;
        Spanned spannedText = Html.fromHtml(questionStatement, null, new CustomHtmlTagHandler(htmlTagBag, QuestionView.this));

        if (!isSpecialViewCreated) {
            addView(addTextView(spannedText));
        }
    }

    public CustomTextView addTextView(Spanned spannedText) {

        // The theme wrapper applies the TextualQuestionView style to the new view, which gets
        // margin_8 padding at top and bottom.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.TextualQuestionView);
        CustomTextView customTextView = new CustomTextView(contextThemeWrapper);
        customTextView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources().getDimensionPixelSize(R.dimen.margin_8));
        customTextView.setText(spannedText);
        return customTextView;
    }

    public CustomTextView addExpandableTextView(Spanned spannedText) {

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.TextualQuestionView);
        CustomTextView customTextView = new CustomTextView(contextThemeWrapper);
        customTextView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources().getDimensionPixelSize(R.dimen.margin_8));
        customTextView.setText(spannedText);
        addReadMore(spannedText, customTextView);
        return customTextView;
    }

    /**
     * Text longer than 340 characters is collapsed. For 500 characters, the shown text is the
     * first 340 plus "... read more", 353 characters in all. The clickable span covers the last
     * 10, " read more", and tapping it expands the text.
     */
    private void addReadMore(final Spanned text, final CustomTextView tv) {
        // Short text is shown in full without a toggle
        if (text.length() <= 340) {
            return;
        }
        SpannableString ss = new SpannableString(text.subSequence(0, 340) + "... read more");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                addReadLess(text, tv);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, ss.length() - 10, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void addReadLess(final Spanned text, final CustomTextView tv) {
        // The expanded form is the full text plus " read less", whose last 10 characters are
        // exactly the clickable part. Tapping it collapses the text again through addReadMore.
        SpannableString ss = new SpannableString(text + " read less");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                addReadMore(text, tv);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, ss.length() - 10, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public ZoomImageView addImageView(final String imageFilePath, AnswerImageProceedView.ZoomListener listenerToAddIntoImage) {
        ZoomImageView imageViewPassage = new ZoomImageView(getContext());
        // setImage is deferred through post, so it runs later on the UI thread, after the caller
        // has added the view to the layout.
        imageViewPassage.post(new Runnable() {
            @Override
            public void run() {
                imageViewPassage.setImage(imageFilePath);
            }
        });
        imageViewPassage.addZoomClickListeners(listenerToAddIntoImage);
        return imageViewPassage;
    }

    /**
     * Called by the tag handler while fromHtml runs. It sets the flag so the text view is skipped,
     * and it builds the table from the whole entry's HTML in htmlTagBag.
     */
    @Override
    public void handleTableTag() {
        isSpecialViewCreated = true;
        addView(BaseAmcatQuestionFragment.createTable(getContext(), htmlTagBag));
    }

    @Override
    public void handleImageTag() {

    }

}
