/*
 * Downloads the media a question refers to and records the local paths on the question's TagData
 * objects. doInBackground takes the first Question and downloads each answer option named in
 * isHasAnswerImage, every IMAGE and VIDEO item of the statement, and every IMAGE item of the
 * passage. It builds an ApiResponse from the shared allDownloadSuccess flag. Both download helpers
 * report through a DummyCallback before they return, so the flag already reflects every download
 * when the response is built. onPostExecute routes a success response to onApiSuccess and anything
 * else to onApiError.
 */
package com.norrolio.testamcatlib.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadAsyncTask extends AsyncTask<Question, Void, ApiResponse> {
    private final Context context;
    /**
     * This field is public, static and shared by both download helpers, so changing it sends every
     * later download to another folder.
     */
    public static String folderName="imageStore";
    private final ApiCallBacks apiCallBacks;
    /**
     * Starts true and is only cleared by the callbacks; one failed item makes the whole response
     * fail, while the remaining items are still downloaded.
     */
    private boolean allDownloadSuccess= true;

    public ImageDownloadAsyncTask(Context context, ApiCallBacks apiCallBacks) {
        this.context = context;
        this.apiCallBacks = apiCallBacks;
    }

    @Override
    protected ApiResponse doInBackground(Question... questions) {

        // A null array returns null. Calling execute with no questions passes an empty array,
        // where questions[0] throws and the catch turns that into the failed response.
        if(questions!=null) {
            try {
                // Only the first question is processed; any further arguments are ignored.
                Question question = questions[0];
                if(question.isHasAnswerImage()!=null) {
                    // Each entry names an option: optionA to optionE map to 0 to 4, and any other
                    // name leaves i at -1, so the default case skips it.
                    for (String optionAnswers : question.isHasAnswerImage()) {
                        int i = -1;
                        switch (optionAnswers) {
                            case "optionA":
                                i = 0;
                                break;
                            case "optionB":
                                i = 1;
                                break;
                            case "optionC":
                                i = 2;
                                break;
                            case "optionD":
                                i = 3;
                                break;
                            case "optionE":
                                i = 4;
                                break;

                        }

                        switch (i) {
                            case 0: {
                                // The option's TagData is downloaded from its data field. On
                                // success it gets the saved path and is written back through
                                // setOptionA; the other four cases repeat this for their own
                                // option.
                                final TagData tagData = question.getOptionA();
                                downloadFile(tagData.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String filePath) {
                                        if(filePath!=null){
                                            tagData.setImageSavedPath(filePath);
                                            question.setOptionA(tagData);
                                        }else {
                                            // A null path counts as a failure, just like
                                            // onFailure.
                                            allDownloadSuccess= false;
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess =false;
                                    }
                                });
                            }
                            break;
                            case 1: {
                                final TagData tagData = question.getOptionB();
                                downloadFile(tagData.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String filePath) {
                                        if (filePath != null) {
                                            tagData.setImageSavedPath(filePath);
                                            question.setOptionB(tagData);
                                        } else allDownloadSuccess = false;

                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess = false;
                                    }
                                });
                            }
                            break;
                            case 2: {
                                final TagData tagData = question.getOptionC();
                                downloadFile(tagData.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String filePath) {
                                        if (filePath != null) {
                                            tagData.setImageSavedPath(filePath);
                                            question.setOptionC(tagData);
                                        } else allDownloadSuccess = false;

                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess = false;
                                    }
                                });
                            }
                            break;
                            case 3: {
                                final TagData tagData = question.getOptionD();
                                downloadFile(tagData.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String filePath) {
                                        if (filePath != null) {
                                            tagData.setImageSavedPath(filePath);
                                            question.setOptionD(tagData);
                                        } else allDownloadSuccess = false;
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess = false;
                                    }
                                });
                            }
                            break;
                            case 4: {
                                final TagData tagData = question.getOptionE();
                                downloadFile(tagData.getData(), new DummyCallback() {
                                    @Override
                                    public void onSuccess(String filePath) {
                                        if (filePath != null) {
                                            tagData.setImageSavedPath(filePath);
                                            question.setOptionE(tagData);
                                        } else allDownloadSuccess = false;
                                    }

                                    @Override
                                    public void onFailure() {
                                        allDownloadSuccess = false;
                                    }
                                });
                            }
                            break;
                            default:
                                break;
                        }
                    }

                }

                // Statement items are handled by type: IMAGE goes through the decode-and-re-encode
                // path, VIDEO is copied byte for byte, and other types are left untouched.
                if (question.getQuestionStatement() != null &&
                        question.getQuestionStatement().size() > 0) {
                    // The loop variable is final so the anonymous callbacks can set the saved path
                    // on this exact item.
                    for (final TagData data : question.getQuestionStatement()) {
                        if ("IMAGE".equals(data.getType())) {
                            downloadFile(data.getData(), new DummyCallback() {
                                @Override
                                public void onSuccess(String filePath) {
                                    if (filePath != null) {
                                        data.setImageSavedPath(filePath);

                                    } else allDownloadSuccess = false;
                                }

                                @Override
                                public void onFailure() {
                                    allDownloadSuccess = false;
                                }
                            });
                        }else if("VIDEO".equals(data.getType())){
                            downloadVideofile(data.getData(), new DummyCallback() {
                                @Override
                                public void onSuccess(String filePath) {
                                    if (filePath != null) {
                                        // The video path is stored in the same imageSavedPath
                                        // field that images use.
                                        data.setImageSavedPath(filePath);
                                    }else allDownloadSuccess = false;
                                }

                                @Override
                                public void onFailure() {
                                    allDownloadSuccess = false;
                                }
                            });
                        }
                    }
                }
                if (question.getPassage() != null &&
                        question.getPassage().size() > 0) {
                    // Passage items only get image downloads; a VIDEO entry here is not fetched.
                    for (final TagData data : question.getPassage()) {
                        if ("IMAGE".equals(data.getType())) {
                            downloadFile(data.getData(), new DummyCallback() {
                                @Override
                                public void onSuccess(String filePath) {
                                    if (filePath != null) {
                                        data.setImageSavedPath(filePath);
                                    } else allDownloadSuccess = false;

                                }

                                @Override
                                public void onFailure() {
                                    allDownloadSuccess = false;
                                }
                            });
                        }
                    }
                }
                // Success carries the updated question with code 200; failure carries no question
                // and code 4000, so the caller only receives paths when every item succeeded.
                return allDownloadSuccess ?
                        new ApiResponse("success",200, question, "OK") :
                        new ApiResponse("failed", 4000,null, "some error occurred");

            } catch (Exception e) {
                e.printStackTrace();
                AMLog.e(e);
                return new ApiResponse("failed", 4000,null, "some error occurred");
            }

        }else return null;
    }

    /**
     * Copies the response body unchanged, in 4096-byte chunks, to a file in folderName named after
     * the URL's file name and extension. Any IOException is reported through onFailure instead of
     * propagating.
     */
    private void downloadVideofile(String url, DummyCallback dummyCallback) {
        try {
            AMLog.d("URL to be downloaded: "+url);
            URL conn = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) conn.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();
            UrlUtil urlUtil = new UrlUtil(url);
            String filePath = AudioRecoderUtil.getFilename(context, folderName,
                    urlUtil.getFileExtension(), urlUtil.getFileName());
            AMLog.d("image file path: "+filePath);
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            fileOutputStream.close();
            input.close();
            dummyCallback.onSuccess(filePath);
        } catch (IOException e) {
            dummyCallback.onFailure();
        }
    }


    /**
     * The status text decides the route, and a failed response becomes an Exception carrying its
     * message. Without callbacks the result is dropped.
     */
    @Override
    protected void onPostExecute(ApiResponse apiResponse) {
        super.onPostExecute(apiResponse);
        if(apiCallBacks!=null) {
            if (apiResponse.getStatus().equals("success")) apiCallBacks.onApiSuccess(apiResponse);
            else
                apiCallBacks.onApiError(new Exception("Image Not downloaded: " + apiResponse.getMessage()));
        }
    }

    /**
     * Decodes the body into a Bitmap and closes the connection, then re-encodes the image at
     * quality 100: PNG when the URL extension is png in any case, JPEG for every other extension.
     * Those bytes go to the file built from the URL's name and extension, so the saved file is a
     * re-encoding, not the downloaded original.
     */
    private void downloadFile(String url, DummyCallback dummyCallback) {
        try {
            AMLog.d("URL to be downloaded: "+url);
            URL conn = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) conn.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

            UrlUtil urlUtil = new UrlUtil(url);
            String filePath = AudioRecoderUtil.getFilename(context, folderName,
                    urlUtil.getFileExtension(), urlUtil.getFileName());
            AMLog.d("image file path: "+filePath);
            FileOutputStream fos = new FileOutputStream(filePath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            if("PNG".equalsIgnoreCase(urlUtil.getFileExtension()))
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            else
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            fos.write(bos.toByteArray());
            fos.close();
            dummyCallback.onSuccess(filePath);
        } catch (IOException e) {
            dummyCallback.onFailure();
        }
    }

    /**
     * Both methods are called on the background thread before the download helper returns; the
     * callers treat a null path in onSuccess the same as onFailure.
     */
    public interface DummyCallback{

        void onSuccess(String filePath);

        void onFailure();
    }



}
