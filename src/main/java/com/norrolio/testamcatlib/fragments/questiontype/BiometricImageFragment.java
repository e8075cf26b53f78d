/*
 * Shows a biometric question whose answer is a point tapped on an image, or an optional "all good"
 * choice, and sends the choice back to the hosting activity. Creation reads the question from the
 * arguments and decodes only the image bounds to get an aspect ratio and a screen-width display
 * size. Building the view adds the question, the scaled image with a hidden pointer, and the
 * submit/clear/all-good controls. A tap moves the pointer and maps the touch back to source-image
 * pixels as "x|y". In tutorial mode the image comes from assets, and an overlay is shown once
 * layout finishes.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.tutorial.BiometricImageTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ImageUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.QuestionView;
import com.norrolio.testamcatlib.views.SingleButtonView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BiometricImageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BiometricImageFragment extends BaseAmcatQuestionFragment{
    private ImageButton imagePointer;
    private Question questionModel;
    private int totalQuestionCount;
    private ImageView imageView;
    private SingleButtonView showAllGoodView;
    /**
     * Source image size in pixels from the bounds decode, and the last tap mapped into that same
     * pixel space.
     */
    private  float actualWidth,actualHeight,finalXCordinate,finalYCordinate;
    /**
     * Target display size: the screen width, and a height taken from the aspect ratio or a
     * dimension fallback.
     */
    private int scaledWidth,scaledHeight;
    /**
     * Height divided by width; stays 0 when the source size is unknown, which makes the derived
     * height 0.
     */
    private float aspectRatio;
    private AnswerSubmitButtonView submitButtonView;
    /**
     * Holds "x|y" after a tap, "allgood" after that choice, "" after clear, and null before any
     * choice; it is sent unchanged on submit.
     */
    private String selectedAnswer;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private boolean shouldShowTutorial;

    public BiometricImageFragment() {

    }

    public static BiometricImageFragment newInstance(Bundle args) {
        BiometricImageFragment fragment = new BiometricImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The question, the count and the language flags all come from these arguments; without
        // them only an error is logged.
        if (getArguments() != null) {
            questionModel = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        } else {
            AMLog.e(new Exception("Bundle is null"));

        }
        // init reads the arguments again and calls into the question model, so it relies on the
        // bundle and model being present.
        init();
    }

    @Override
    public void assembleViewFromParts() {
        bindQuestionView();
        bindBiometricImage();
        bindSubmitView();
        // Runs last so the tutorial can measure the image, submit and all-good views that the
        // earlier steps created.
        displayTutorial(shouldShowTutorial);
    }

    private void init()
    {
        // Must be set before the size lookup, because getImageSize and the path choice both branch
        // on this flag.
        shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", false);
        getAspectRatio();
        calculateHeightWidth();
    }

    private void getAspectRatio()
    {
        if (shouldShowTutorial){
            getImageSize(questionModel.getBioMetricData().getData());
        }else{
            getImageSize(questionModel.getBioMetricData().getImageSavedPath());
        }

        // Both sizes must be positive, so a failed decode leaves aspectRatio at 0 and avoids
        // dividing by zero.
        if(actualWidth > 0 && actualHeight > 0)
        {
            aspectRatio = actualHeight / actualWidth;
        }
    }

    private void calculateHeightWidth()
    {
        // Example: a 1080 px screen and an 800x600 image give aspectRatio 0.75 and a scaledHeight
        // of 810.
        scaledWidth = getScreenWidth();
        scaledHeight =  getAspectHeight(scaledWidth);
        // The width check is only reached when the height is positive, so only one fallback can
        // apply in a call.
        if(scaledHeight <=  0)
        {
            scaledHeight = getResources().getDimensionPixelSize(R.dimen.image_size_168);
        }
        else if(scaledWidth <= 0)
        {
            scaledWidth = getResources().getDimensionPixelSize(R.dimen.image_height_250);
        }
    }

    private void bindQuestionView() {

        QuestionView questionView = getQuestionView(questionModel, new AnswerImageProceedView.ZoomListener() {
            public void onZoomClickedListener(
                    String contentUrl) {

            }
        });
        setQuestionNumberViewText(questionModel.getQuestionNumber(), totalQuestionCount);
        setQuestionView(questionView);
        getFlQuestionContainer().addView(questionView);
        setDataToInfoView(questionModel.getDirections());
    }

    private void bindSubmitView() {
        View biometricUndoView = View.inflate(getActivity(),R.layout.component_biometric_undo,null);
        showAllGoodView = (SingleButtonView) biometricUndoView.findViewById(R.id.showAllGoodView);
        // The all-good option appears only when the question enables it; the view and its listener
        // are still wired either way.
        if(questionModel.isShowAllGood()) {
            showAllGoodView.setVisibility(View.VISIBLE);
        }
        else {
            showAllGoodView.setVisibility(View.GONE);
        }
        CustomTextView clearTextView = (CustomTextView) biometricUndoView.findViewById(R.id.clearView);
        clearTextView.setText(CommonUtils.findString("clear",R.string.clear));
        submitButtonView = (AnswerSubmitButtonView) biometricUndoView.findViewById(R.id.submitViewBiometric);
        submitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    AMLog.d("selected answer biometric image : " + selectedAnswer);
                    // Sends whatever selectedAnswer holds at tap time, wrapped in the completion
                    // intent.
                    interactionListener.onActionPerformed(prepareAnswerIntent(selectedAnswer));
            }
        });

        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing hides the pointer, empties the answer, unchecks all-good and sets the
                // button state to -1, the same state used when all-good is unchecked.
                if(imagePointer != null) {
                    imagePointer.setVisibility(View.GONE);
                }
                selectedAnswer="";
                if(showAllGoodView != null) {
                    showAllGoodView.handleCheckFalse();
                }
                submitButtonView.setButtonState(-1);
            }
        });

        showAllGoodView.setAnswerListener(new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String id, String Question) {
                if(imagePointer != null) {
                    imagePointer.setVisibility(View.GONE);
                }
                // Choosing all-good replaces any tapped point, so the pointer is hidden and the
                // coordinates are no longer the answer.
                selectedAnswer="allgood";
                submitButtonView.setButtonState(1);
            }

            @Override
            public void onNoneSelected() {
                imagePointer.setVisibility(View.VISIBLE);
                submitButtonView.setButtonState(-1);
            }
        });
        addSubmitButtonView(biometricUndoView);
    }

    private void handleOnAttach(Context context) {
        // The host activity must implement the callback, because submit reports only through
        // interactionListener; any other host fails at attach time.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after it is detached.
        interactionListener = null;
    }

    @Override
    public void onNextClickListener() {
    }

    private void bindBiometricImage() {
        AMLog.d("bind Biometric image");
        // Skips building views while the activity is closing, since every view here is created
        // from getActivity().
        if (getActivity().isFinishing())
            return;

        FrameLayout mainImageView = new FrameLayout(getActivity());
        FrameLayout.LayoutParams imageViewlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageView = new ImageView(getActivity());
        imageView.setLayoutParams(imageViewlayoutParams);
        mainImageView.addView(imageView);

        // The pointer sits in its own wrap-content frame on top of the image in the same
        // FrameLayout, so its margins are measured from the image's top-left corner.
        FrameLayout.LayoutParams imagePointerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout imagePointerParent = new FrameLayout(getActivity());
        imagePointerParent.setLayoutParams(imagePointerParams);
        imagePointer = new ImageButton(getActivity());
        imagePointer.setBackgroundResource(R.drawable.ic_arrow_pointer);
        imagePointerParent.addView(imagePointer);
        mainImageView.addView(imagePointerParent);
        // Hidden until the first tap, so there is no pointer before a point is chosen.
        imagePointer.setVisibility(View.GONE);


        if (shouldShowTutorial){
            setImageWithScaling(questionModel.getBioMetricData().getData());
        }else{
            setImageWithScaling(questionModel.getBioMetricData().getImageSavedPath());
        }
        getFlAnswerContainer().addView(mainImageView);
        // The touch listener is attached only after the bitmap is set, and it reads the scaled
        // sizes from creation to map taps.
        getImageCordinate();
    }

    private void getImageCordinate()
    {
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Only the finger-up event picks a point; returning true for every event keeps the
                // gesture with this view so the up event arrives.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    submitButtonView.setButtonState(1);
                    AMLog.d("location : X AXIX : " + x + " Y Axix : " + y);
                    movePointer(x, y);
                    // Example: with an 800x600 source shown at 1080x810, a tap at (540, 405) maps
                    // to (400.0, 300.0) and the answer "400.0|300.0".
                    calculateXCoordinateOfImage(x);
                    calculateYCoordinateOfImage(y);
                    selectedAnswer = makePipeSeparatedString();
                    submitButtonView.setButtonState(1);
                    if(showAllGoodView != null) {
                        // A tapped point replaces all-good, so the check is cleared to keep only
                        // one kind of answer.
                        showAllGoodView.handleCheckFalse();
                    }
                }
                return true;
            }
        });
    }

    private String makePipeSeparatedString()
    {
        return String.valueOf(finalXCordinate)+"|"+String.valueOf(finalYCordinate);
    }

    private void movePointer(float x, float y)
    {
        // The pointer's params come from adding it to a FrameLayout, so they carry margins;
        // setting left and top puts the pointer's top-left corner at the touch point.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imagePointer.getLayoutParams();
        imagePointer.setVisibility(View.VISIBLE);
        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        imagePointer.setLayoutParams(layoutParams);
        // Made non-clickable so the pointer does not take taps meant for the image below it.
        imagePointer.setClickable(false);
    }

    /**
     * With inJustDecodeBounds the decode only fills outWidth and outHeight and returns no bitmap,
     * so the full image is never loaded here. Tutorial mode treats the string as an asset path;
     * otherwise it is a file path.
     */
    public void getImageSize(String imageUrl)
    {
        Rect r = null;
        BitmapFactory.Options options = null;
        Bitmap webImageBm = null;
        if (shouldShowTutorial){
            InputStream is = null;
            AssetManager assetManager = getActivity().getAssets();
            try {
                is = assetManager.open(imageUrl);
                options = new BitmapFactory.Options();
                r = new Rect();
                options.inJustDecodeBounds = true;
                webImageBm = BitmapFactory.decodeStream(is, r, options);
                actualHeight = options.outHeight;
                actualWidth = options.outWidth;
            } catch (IOException e) {
                AMLog.d("unable to read image from assets");
            }
        }else{
            File file = new File(imageUrl);
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            webImageBm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            actualHeight = options.outHeight;
            actualWidth = options.outWidth;
        }

        AMLog.d(webImageBm);
        AMLog.d(options);

    }

    /**
     * Uses the whole display width in pixels, not the width of the answer container.
     */
    private int getScreenWidth()
    {
        int width;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        AMLog.d("aspect width : " + width);
        AMLog.d("check dip of devices : " + metrics.densityDpi + " density : " + metrics.density);

        return width;
    }

    /**
     * Tutorial images are decoded at full size from assets; saved images go to
     * ImageUtil.decodeFile with the target size. Both paths then go through createScaledBitmap
     * with FIT before display.
     */
    public void setImageWithScaling(String url)
    {
        Bitmap resizedBitmap = null;
        Bitmap unscaledBitmap = null;
        if (shouldShowTutorial){
            AssetManager assetManager = getActivity().getAssets();
            try {
                InputStream ims = assetManager.open(url);
                unscaledBitmap = BitmapFactory.decodeStream(ims);
            }
            catch(IOException ex)
            {
                AMLog.e(ex);
            }
        }else{
            unscaledBitmap = ImageUtil.decodeFile(url, scaledWidth, scaledHeight, ImageUtil.ScalingLogic.FIT);
        }

        resizedBitmap = ImageUtil.createScaledBitmap(unscaledBitmap, scaledWidth, scaledHeight, ImageUtil.ScalingLogic.FIT);
        imageView.setImageBitmap(resizedBitmap);

        // Logged before layout, so the view's width and height here may still be 0.
        AMLog.d("scaled width : " + imageView.getWidth() + " scaled height : " + imageView.getHeight());
    }

    private int getAspectHeight(int aspectWidth)
    {
        int aspectHeight;

        // The product is truncated toward zero, so 1080 * 0.75 gives 810, and a 0 ratio gives 0.
        aspectHeight = (int) (aspectWidth * aspectRatio);
        AMLog.d("aspect height : " + aspectHeight);
        return aspectHeight;
    }

    private void calculateXCoordinateOfImage(float xCoordinate)
    {
        // Multiplies before dividing to scale display pixels up to source pixels; this needs a
        // nonzero scaledWidth, which the sizing at creation supplies.
        finalXCordinate = xCoordinate * actualWidth / scaledWidth;
        AMLog.d("Actual X cordinate : " + finalXCordinate);
    }

    private void calculateYCoordinateOfImage(float yCoordinate)
    {
        // Same mapping on the vertical axis, using the height chosen or fallen back to at
        // creation.
        finalYCordinate = yCoordinate * actualHeight / scaledHeight;
        AMLog.d("Actual Y cordinate : " + finalYCordinate);
    }

    /**
     * Every answer type uses this action and extra key, so "allgood", "" and "x|y" reach the host
     * in the same way.
     */
    private Intent prepareAnswerIntent(String choiceId) {
        Intent intent = new Intent();
        intent.setAction("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        intent.putExtra("EXTRA_SELECTED_ANSWER", choiceId);
        return intent;
    }

    private void displayTutorial(boolean shouldShowTutorial){
        if(shouldShowTutorial){
            getScrollView().setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                }
            });
            if(imageView != null){
                // Waits for layout so the rectangles passed to the tutorial match the views' real
                // on-screen positions.
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        getScrollView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed task can run after the fragment has left its
                                // activity, so it stops when there is no activity.
                                if (getActivity() == null) return;
                                // Scrolls far past the end to bring the bottom controls into view
                                // before their rectangles are measured.
                                getScrollView().scrollTo(0, 10000);
                                Bundle args = new Bundle();
                                args.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), imageView));
                                args.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil.getViewRectangle(getActivity(), submitButtonView));
                                args.putParcelable("EXTRA_VIEW_RECT_3", ViewUtil.getViewRectangle(getActivity(), showAllGoodView));
                                args.putParcelable("EXTRA_QUESTION_OBJECT", questionModel);
                                BiometricImageTutorialHelper.getBiometricOverlayDialog((QuestionFlowActivity) getActivity()).initTutorial(args);
                            }
                        }, getResources().getInteger(R.integer.view_inflation_delay));
                        // Removed after the first layout pass, so the tutorial is scheduled only
                        // once even if layout runs again.
                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    private NestedScrollView getScrollView(){
        // Looks up the scroll view in the activity's layout, so it works only while the fragment
        // is attached to an activity that holds that id.
        return (NestedScrollView) getActivity().findViewById(R.id.nsv_base_question_activity);
    }
}
