/*
 * Lays out a content moderation statement in code, one child per TagData part in list order:
 * styled HTML text, a zoomable image, or a video with playback controls. Images not yet on disk
 * are fetched by an ImageDownloaderTask into a holder added right away, so a download that
 * finishes late still lands in its part's place. Every video view is remembered so onDestroy can
 * stop playback, and null parts or parts of any other type add nothing.
 */
package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.net.Uri;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.DownloadBid;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ImageDownloaderTask;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The content to be judged in a content moderation question: each statement part is shown in
 * order as text, image or video.
 */
public class ContentModerationQuestionView extends LinearLayout {

    /**
     * Request id passed with each image download and matched against the id in the reply before
     * the image is added.
     */
    private static final String IMAGE_DOWNLOAD_REQUEST = "CONTENT_MODERATION_IMAGE_DOWNLOAD_REQUEST";
    private final ArrayList<VideoView> videoViews = new ArrayList<>();

    public ContentModerationQuestionView(Activity activity, ArrayList<TagData> questionStatement) {
        super(activity);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (questionStatement != null) {
            for (TagData tagData : questionStatement) {
                addPart(activity, tagData);
            }
        }
    }

    private void addPart(Activity activity, TagData tagData) {
        if (tagData == null) {
            return;
        }
        // Type names are compared exactly, so case matters.
        if ("TEXT".equals(tagData.getType())) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.TextualQuestionView);
            CustomTextView textView = new CustomTextView(contextThemeWrapper);
            textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources().getDimensionPixelSize(R.dimen.margin_8));
            // The data is parsed as HTML, so markup in the text is rendered rather than shown.
            textView.setText(Html.fromHtml(tagData.getData()));
            addView(textView);
        } else if ("IMAGE".equals(tagData.getType())) {
            // A saved image is shown at once; otherwise it is downloaded and added when ready.
            if (CommonUtils.getFileByPath(tagData.getImageSavedPath()) != null) {
                addView(buildImageView(tagData.getImageSavedPath()));
            } else {
                // Empty holder that keeps this part's position among the others until its download
                // returns.
                final LinearLayout imageHolder = new LinearLayout(activity);
                imageHolder.setOrientation(VERTICAL);
                addView(imageHolder);
                new ImageDownloaderTask(activity, new ApiCallBacks() {
                    @Override
                    public void onApiError(Exception e) {
                        AMLog.e(e);
                    }

                    @Override
                    public void onApiSuccess(ApiResponse mData) {
                        // The reply data is read as JSON into a DownloadBid, which carries the
                        // request id and the saved file path.
                        DownloadBid downloadBid = new Gson().fromJson(String.valueOf(mData.getData()), DownloadBid.class);
                        if (IMAGE_DOWNLOAD_REQUEST.equals(downloadBid.getRequestId())) {
                            imageHolder.addView(buildImageView(downloadBid.getFilePath()));
                        }
                    }
                }, 1, IMAGE_DOWNLOAD_REQUEST).execute(tagData.getData());
            }
        } else if ("VIDEO".equals(tagData.getType())) {
            VideoView videoView = new VideoView(activity);
            // Full width, with a fixed height taken from image_height_250.
            videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.image_height_250)));
            // The controller is anchored to its own video view so the controls appear over that
            // video.
            MediaController mediaController = new MediaController(activity);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            // A saved local path is preferred; otherwise the part's data is parsed as the video
            // URI.
            String path = tagData.getImageSavedPath() != null ? tagData.getImageSavedPath() : tagData.getData();
            videoView.setVideoURI(Uri.parse(path));
            videoViews.add(videoView);
            addView(videoView);
        }
    }

    private ZoomImageView buildImageView(final String imageFilePath) {
        // Used both for images already saved and for downloads that finish later.
        final ZoomImageView imageView = new ZoomImageView(getContext());
        // Loading waits until the view is attached and measured.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImage(imageFilePath);
            }
        });
        return imageView;
    }

    /**
     * Stops any video that is playing; safe to call more than once.
     */
    public void onDestroy(Activity activity) {
        AMLog.d("ContentModerationQuestionView onDestroy " + (activity == null ? "" : activity.getClass().getSimpleName()));
        // Only stops playback; the views stay in the list and in the layout.
        for (VideoView videoView : videoViews) {
            videoView.stopPlayback();
        }
    }
}
