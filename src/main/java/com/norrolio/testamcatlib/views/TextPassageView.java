/*
 * Builds a reading passage from a question's list of tagged parts and lets the reader resize its
 * text. fillPassageWithData walks the parts in order and appends to one vertical container an
 * image view for each IMAGE part that has a saved path and an HTML-rendered text view for each
 * TEXT part; HTML tables found while parsing are appended as separate table views. Once any text
 * view exists, the zoom-in and zoom-out buttons get a shared listener that logs an analytics event
 * and steps every text view's size by 1sp within fixed limits. The zoom listener passed in is
 * handed to every image view.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.SpecialTagCallback;
import com.norrolio.testamcatlib.fragments.questiontype.BaseAmcatQuestionFragment;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomHtmlTagHandler;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class TextPassageView extends FrameLayout {

    public TextPassageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    public TextPassageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr);
    }

    public TextPassageView(Context context) {
        this(context, null);
    }

    public TextPassageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private LinearLayout llContainer;

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr){
        inflate(context, R.layout.view_passage_new, this);

        llContainer = (LinearLayout) findViewById(R.id.ll_container_passage_components);

        ToggleImageButton tglBtnPassage = (ToggleImageButton) findViewById(R.id.tglbtn_passage);
        btnTextZoomIn = (ImageButton) findViewById(R.id.btntext_zoom_in);
        btnTextZoomOut = (ImageButton) findViewById(R.id.btntext_zoom_out);

        // The passage toggle is shown but ignores taps.
        tglBtnPassage.setClickable(false);
    }

    private AnswerImageProceedView.ZoomListener zoomClickListener;

    public void fillPassageWithData(Question question, AnswerImageProceedView.ZoomListener zoomListener){
        zoomClickListener = zoomListener;

        // A null or empty passage leaves the container and the zoom buttons untouched.
        if(question.getPassage() != null && question.getPassage().size() > 0){
            // The list is replaced on each call while the container keeps earlier views, so zoom
            // only reaches text views from the latest call.
            textViewsList = new ArrayList<>();
            for (TagData data : question.getPassage()){
                if("IMAGE".equals(data.getType())){
                    String filePath = data.getImageSavedPath();
                    // An IMAGE part without a saved path is skipped, and parts of other types add
                    // nothing.
                    if(filePath != null){
                        addImageView(filePath);
                    }
                }else if("TEXT".equals(data.getType())){
                    CustomTextView textView = addTextView(data.getData());
                    textViewsList.add(textView);
                }
                // The buttons are wired on the first TEXT part and again after each later part;
                // setting the same listener again has no extra effect.
                if(textViewsList.size() > 0){
                    btnTextZoomIn.setOnClickListener(textZoomClickListener);
                    btnTextZoomOut.setOnClickListener(textZoomClickListener);
                    setIconsForTextZoom();
                }
            }
        }
    }

    public CustomTextView addTextView(String text) {
        CustomTextView customTextView = (CustomTextView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.passage_text_view_only, null);
        // The text is parsed before the view is added, so any table it contains lands in the
        // container above this text view.
        setPassageText(customTextView, text);
        llContainer.addView(customTextView);
        return customTextView;
    }

    public ZoomImageView addImageView(final  String text){
        // Image loading is posted to the view's message queue instead of running here, so setImage
        // runs later on the UI thread.
        ZoomImageView imageViewPassage = new ZoomImageView(getContext());
        final ZoomImageView finalImageViewPassage = imageViewPassage;
        imageViewPassage.post(new Runnable() {
            @Override
            public void run() {
                finalImageViewPassage.setImage(text);
            }
        });
        imageViewPassage.addZoomClickListeners(zoomClickListener);
        llContainer.addView(imageViewPassage);
        return imageViewPassage;
    }


    public void setPassageText(CustomTextView textPassagePlecement, String text) {
        final String data = text;
        // The handler also receives the raw text; when it meets a table tag, the callback builds a
        // table from the whole text string, not just the tag, and appends it to the container.
        textPassagePlecement.setText(Html.fromHtml(text, null, new CustomHtmlTagHandler(text, new SpecialTagCallback() {
            @Override
            public void handleTableTag() {
                LinearLayout table = BaseAmcatQuestionFragment.createTable(getContext(), data);
                llContainer.addView(table);
            }

            @Override
            public void handleImageTag() {
                AMLog.d("here");
            }
        })));
    }

    /**
     * Size limits in sp for the zoom buttons.
     */
    private float MAX_TEXT_SIZE = 20;
    private float MIN_TEXT_SIZE = 12;
    private ArrayList<CustomTextView> textViewsList;
    private ImageButton btnTextZoomIn;
    private ImageButton btnTextZoomOut;

    private Tracker mTracker;

    private void setIconsForTextZoom(){
        btnTextZoomIn.setImageResource(R.drawable.ic_text_zoom_in);
        btnTextZoomOut.setImageResource(R.drawable.ic_text_zoom_out);
    }

    private OnClickListener textZoomClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Get the shared instance of the GoogleAnalytics object.
            mTracker = BaseAnalytics.getDefaultTracker(getContext().getApplicationContext());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_image_zoom_cta", R.string.category_image_zoom_cta))
                    .build());

            // The button id picks the direction; any other id changes nothing.
            int id = v.getId();
            if(textViewsList != null && textViewsList.size()> 0){
                for(int i = 0; i<textViewsList.size(); i++){
                    CustomTextView tv = textViewsList.get(i);
                    if(tv != null){
                        if(id == R.id.btntext_zoom_in) {
                            // The current size is read in pixels and converted to sp before
                            // stepping: 14sp becomes 15sp on zoom in, and at 20sp or above zoom in
                            // does nothing.
                            float size = ViewUtil.pixelsToSp(getContext(), tv.getTextSize());
                            if (size < MAX_TEXT_SIZE) {
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 1);
                            }
                        } else if(id == R.id.btntext_zoom_out) {
                            float size = ViewUtil.pixelsToSp(getContext(), tv.getTextSize());
                            // In the same way, 13sp becomes 12sp on zoom out, and at 12sp or below
                            // nothing changes.
                            if(size > MIN_TEXT_SIZE){
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size - 1);
                            }
                        }
                    }
                    else {
                        AMLog.e(new Exception("TextView in passage is null"));
                    }
                }
            }
        }
    };

}
