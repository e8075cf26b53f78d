/*
 * Downloads the media file of one video-interview question on a background thread and stores it
 * under the app's external files directory, in a folder per module. It records the outcome in the
 * PreloadQuestion table. doInBackground picks the name and directory, reuses a non-empty existing
 * file, and otherwise makes up to three attempts through downloadFile; updateDownloadStatus then
 * writes the row and returns the path or null. onPostExecute passes that result to the download
 * callback when the context is QuestionActivity or PreloadQuestionsService and a callback is set,
 * and shows it as a debug toast otherwise.
 */
package com.norrolio.testamcatlib.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.callbacks.VideoInterviewAudioDowloadCallback;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.VideoInterview;
import com.norrolio.testamcatlib.service.PreloadQuestionsService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Async task to download audio questions, contains file path
 * information
 */
public class AudioDownloadTask extends AsyncTask<Void, Void, String>{
    private VideoInterview currentQuestion;
    private Context context;
    private static final String STORAGE_SUFFIX="/audio";
    /**
     * Counts failed attempts; the loop in doInBackground stops once it reaches 3.
     */
    private int retryCount=0;
    private VideoInterviewAudioDowloadCallback audioDowloadCallback;
    private String moduleId;

    /**
     * Only this constructor sets the callback; the other leaves it null, so onPostExecute falls
     * back to the toast.
     */
    public AudioDownloadTask(VideoInterviewAudioDowloadCallback videoInterviewAudioDowloadCallback, Context context, Question question, String moduleId) {
        this(context, question, moduleId);
        audioDowloadCallback = videoInterviewAudioDowloadCallback;
    }

    public AudioDownloadTask(Context context, Question question, String moduleId) {
        this.context = context;
        // The question must be a VideoInterview, otherwise this cast throws a ClassCastException.
        this.currentQuestion = (VideoInterview) question;
        this.moduleId = moduleId;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = currentQuestion.getUrl();
        File audioFile=null;
        try {
            String fileName = getFileName();

            String directoryPath = getDirectoryPath();
            File audioDirectory = new File(directoryPath);

            if(!audioDirectory.exists()){
                audioDirectory.mkdir();
            }

            audioFile=new File(audioDirectory, fileName);

            // A non-empty existing file at the path is returned as is, and the database
            // status is not updated in that case.
            if(audioFile.exists() && audioFile.length()>0){
                return audioFile.getPath();
            }
            // The empty file is created up front; after 3 failures it is missing or has length
            // 0, and updateDownloadStatus records it as failed.
            audioFile.createNewFile();

            // An attempt fails when downloadFile returns false or leaves an empty file; for
            // example, a failure followed by a success ends with retryCount 1 and a non-empty
            // file.
            while (retryCount<3){
                if(!downloadFile(url, audioFile) || audioFile.length()==0){
                    retryCount++;
                }else {
                    break;
                }
            }
        } catch (IOException e) {
            AMLog.e(e);
            e.printStackTrace();
        }
        // Reached after a success, after three failures or after an IOException, so on every path
        // that gets here the database row is updated.
        String path = updateDownloadStatus(audioFile,null);
        AMLog.i("File Path"+path);
        return path;
    }

    private boolean downloadFile(String urlString, File file){
        try {
            URL url = new URL(urlString);
            // The content length from this connection is used only for progress logging; the bytes
            // are read through url.openStream(), which opens a separate connection.
            URLConnection conecction = url.openConnection();
            conecction.setConnectTimeout(20000);
            conecction.connect();
            // this will be useful so that you can show a typical 0-100%
            // progress bar
            int lenghtOfFile = conecction.getContentLength();
            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(file);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // logging the progress....
                int percent=(int) (total * 100 / lenghtOfFile);
                AMLog.i("File Path"+currentQuestion.getQuestionId()+" Percentage:-> "+percent);
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            return true;
        } catch (IOException e) {
            AMLog.e(e);
            e.printStackTrace();
            // A failed attempt deletes the partial file; the next attempt's FileOutputStream
            // creates it again.
            file.delete();
            return false;
        }
    }

    /**
     * The path argument comes back unchanged when the file is missing or empty; doInBackground
     * passes null, so a failure returns null.
     */
    private String updateDownloadStatus(File audioFile, String path){
        DatabaseManager.initializeDatabaseManager(context);
        //open db to update
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // When the file is missing or empty, only AssetDownloadStatus is set, to 4, on the row
        // matching the question's sid.
        if(!audioFile.exists()||audioFile.length()<=0){
            ContentValues values = new ContentValues();
            values.put("AssetDownloadStatus", 4);
            try {
                db.update("PreloadQuestion", values, "QuestionSid = ?", new String[]{String.valueOf(currentQuestion.getSid())});
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }else {
            // On success the absolute path is stored on the question, and the whole question is
            // re-serialized with Gson into the Question column next to status 2, so later readers
            // of that row get the local path.
            path = audioFile.getAbsoluteFile().getPath();
            currentQuestion.setFilePath(path);
            ContentValues values = new ContentValues();
            Gson gson = new Gson();
            values.put("AssetDownloadStatus", 2);
            values.put("Question", gson.toJson(currentQuestion));
            try {
                db.update("PreloadQuestion", values, "QuestionSid = ?", new String[]{String.valueOf(currentQuestion.getSid())});
            } catch (Exception e) {
                AMLog.e(e);
            }finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return path;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(context instanceof QuestionActivity || context instanceof PreloadQuestionsService){
            if(audioDowloadCallback!=null){
                if(result!=null){
                    audioDowloadCallback.onDownloadSuccess(result);
                }else {
                    audioDowloadCallback.onDownloadFailed("File path is null");
                }
            }else {
                DebugToast.show(context, result);
            }
        }else {
            DebugToast.show(context, result);
        }
    }

    /**
     * The folder is testMedia/video-interview/audio/<moduleId> under the app's external files
     * directory, so each module keeps its own files.
     */
    public String getDirectoryPath() {
        File f = context.getExternalFilesDir("testMedia/" + "video-interview/" + "audio/" + moduleId);
        return f.getAbsolutePath();
    }

    /**
     * The old flow always uses .mp3. Otherwise question format 3 gets .mp4 and any other format
     * .mp3; for example, question id 17 with format 3 becomes 17.mp4.
     */
    public String getFileName() {
        if(CommonUtils.shouldFallBackToOldFlow(context))
            return String.valueOf(currentQuestion.getQuestionId() + ".mp3");
        else if(currentQuestion.getQuestionFormat() == 3){
            return String.valueOf(currentQuestion.getQuestionId() + ".mp4");
        }
        return String.valueOf(currentQuestion.getQuestionId() + ".mp3");
    }


}
