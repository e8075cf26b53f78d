/*
 * Records video from the front camera with the legacy android.hardware.Camera API, using camera2
 * only to find the front camera, its sensor orientation and its output sizes. openCamera must run
 * first: it chooses the sizes, sizes the preview views, creates the MediaRecorder, opens the
 * camera and starts the preview on the given texture. startRecordingVideo then hands the unlocked
 * camera to that recorder through setUpMediaRecorder and starts it on the UI thread. closeCamera
 * clears the camera and recorder fields and releases each one on its own background thread.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Message;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

 /**
  * mCamera is the only field declared here; the recorder, views, sizes, sensor orientation and
  * orientation tables it works with all come from CameraVideoFragmentBase.
  */
 public class CameraAPIVideoFragment extends CameraVideoFragmentBase {
    /**
     * A {@link Camera} Instance.
     */
    private Camera mCamera;

    /**
     * Configures the recorder created in openCamera, in the order MediaRecorder requires: camera,
     * sources, profile, output file, orientation hint, then prepare. Exceptions from these calls
     * go to the caller, startRecordingVideo.
     */
    private void setUpMediaRecorder() throws IOException {

        final Activity activity = getActivity();
        // With no activity nothing is configured or prepared, but the caller still goes on to
        // start the recorder.
        if (null == activity) {
            return;
        }
        // The camera must be unlocked before MediaRecorder can take it over; closeCamera locks it
        // again before releasing it.
        mCamera.unlock();
        CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - Camera unclocked"," ","info","",false,
                "not available");

        mediaRecorder.setCamera(mCamera);
        CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - Media recorder camera set", " ","info","",false,
                "not available");
        // Both sources must be set before setProfile, which applies audio and video settings to
        // them.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // The device-supported profile keeps its own frame width and height; the fields set below
        // override its codecs, bit rates, frame rate, sample rate and channel count.
        CamcorderProfile profile = CommonUtils.getSupportedCamCoderProfile();
        profile.audioBitRate=16000;
        profile.audioCodec = 3;//MediaRecorder.AudioEncoder.AAC;
        profile.fileFormat = 2;//MediaRecorder.OutputFormat.MPEG_4;
        profile.videoCodec=2;//MediaRecorder.VideoEncoder.H264;
        profile.videoBitRate=3500000;
        profile.videoFrameRate=15;
        profile.audioSampleRate=16000;
        profile.audioChannels=1;
        mediaRecorder.setProfile(profile);
        CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - Media recorder profile set"," ","info","",false,
                "not available");

        // An existing path is reused, so a second setup before the path is cleared writes to the
        // same file.
        if (mNextVideoAbsolutePath == null || mNextVideoAbsolutePath.isEmpty()) {
            mNextVideoAbsolutePath = getVideoFilePath(getActivity());
        }
        mediaRecorder.setOutputFile(mNextVideoAbsolutePath);
        CommonUtils.saveLogIntoDB(getActivity(),mNextVideoAbsolutePath," ","info","",false,
                "not available");

        // The hint depends on the sensor orientation reported by camera2 in openCamera; a value
        // other than 90 or 270 leaves no hint set.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (sensorOrientation) {
            case 90:
                // The stored "Orientation" preference defaults to "Portrait"; any other stored
                // value records with a hint of 0 instead of a table lookup by display rotation.
                if(CommonUtils.getDataFromSharedPreference(getActivity(),"Orientation","Portrait").equalsIgnoreCase("Portrait"))
                {
                    mediaRecorder.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation));
                }
                else
                {
                    mediaRecorder.setOrientationHint(0);
                }
                CommonUtils.saveLogIntoDB(getActivity(),"Media Recorder set orientation  changed default degrees"," ","info","",false,
                        "not available");
                break;
            case 270:
                if(CommonUtils.getDataFromSharedPreference(getActivity(),"Orientation","Portrait").equalsIgnoreCase("Portrait"))
                {
                    mediaRecorder.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation));
                }
                else
                {
                    mediaRecorder.setOrientationHint(0);
                }
                CommonUtils.saveLogIntoDB(getActivity(),"Media Recorder set orientation  changed inverse degrees"," ","info","",false,
                        "not available");
                break;
        }

        // prepare must come after all settings and the output file; it can throw IOException,
        // which the caller catches.
        mediaRecorder.prepare();
        CommonUtils.saveLogIntoDB(getActivity(),"Media Recorder prepared"," ","info","",false,
                "not available");
    }


    /**
     * Starts recording only when openCamera has produced a camera, the texture is ready and a
     * preview size is chosen; otherwise it returns silently.
     */
    @Override
    void startRecordingVideo(){
        if (null == mCamera || !autoFitTextureView.isAvailable() || null == previewSize) {
            return;
        }
        try {

            setUpMediaRecorder();
            SurfaceTexture texture = autoFitTextureView.getSurfaceTexture();
            // The texture buffer is sized to the preview size chosen in openCamera.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

            List<Surface> surfaces = new ArrayList<>();

            Surface recorderSurface = new Surface(texture);
            surfaces.add(recorderSurface);

            Message msg = new Message();
            msg.what = 1;
            mainThreadHandler.sendMessage(msg);

            // The recorder is started on the UI thread. isRecording becomes true only if start
            // succeeds, and only then is the visualizer update posted.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ivDimCandidate.setVisibility(View.INVISIBLE);
                        mediaRecorder.start();
                        isRecording = true;
                        videoWaveFormHandler.post(updateVisualizer);
                    }catch(Exception e){
                        e.printStackTrace();
                        CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment:onConfigured(): Failed to tart recording: "+(question != null ? question.getSid():""),
                                e.getMessage(),"info","",false,
                                "not available");
                        Toast.makeText(getActivity(),CommonUtils.findString("error_background_audio_video",R.string.error_background_audio_video), Toast.LENGTH_LONG).show();
                    }
                }
            });

            AMLog.d("Thread Started");
        } catch (IllegalStateException|IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the front facing camera, falling back to the camera2 id list; -1 if none is found.
     */
    private int getFrontFacingCameraId(){
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        // camera2 is consulted only when the legacy scan found no front camera and the SDK is
        // Lollipop MR1 or newer.
        if ( cameraId == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ) {
            try{
                CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
                String[] ids = manager.getCameraIdList();
                for( int i = 0; i < ids.length; i++ ) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(ids[i]);
                    Integer cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);
                    // LENS_FACING is unboxed here, so a camera without it throws. That exception,
                    // and one from parseInt on a non-numeric id, is caught below, ending the
                    // search with -1.
                    if ( cOrientation == CameraMetadata.LENS_FACING_FRONT ) {
                        return Integer.parseInt(ids[i]);
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        // Reached only with the legacy result or -1; a camera2 match returns before this log.
        CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - Front facing camera id == "+cameraId," ","info","",false,
                "not available");
        return cameraId;
    }

    @Override
    void closeCamera(){

        CommonUtils.saveLogIntoDB(getActivity(),"Came 2 Video Fragment sid: "+(question != null ? question.getSid():""),"close camera "+(question != null ? question.getSid():""),"info","",false,
                "not available");

        if (mCamera != null) {
           final Camera camera = mCamera;
           // The field is cleared before the release thread starts, so a later open or close never
           // sees this instance again; the thread works on the local copy.
           mCamera = null;
           Thread cameraCloseThread = new Thread(()-> {
                    if (camera != null) {
                        try {
                            // Relocking takes the camera back from the recorder after unlock in
                            // setUpMediaRecorder. If it was never unlocked, the failure is logged
                            // and release still runs.
                            camera.lock();
                            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - Close camera - camera locked"," ","info","",false,
                                    "not available");
                        }catch (Exception e){
                            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - Close camera"," "+" - camera already locked - into catch block handled exception ","info","Exception = "+ e.getMessage(),false,
                                    "not available");
                        }
                        try {
                            camera.release();
                        }catch (Exception e){

                            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - Close camera"," "+" - camera release issue - into catch block handled exception ","info","Exception = "+ e.getMessage(),false,
                                    "not available");
                            CommonUtils.crashlyticsRecordException(e);
                        }
                    }
            });
            cameraCloseThread.start();

            if(null != mediaRecorder) {
                // The recorder field is cleared the same way before its background release, so
                // startRecordingVideo cannot reuse a released recorder.
                final MediaRecorder recorder = mediaRecorder;
                mediaRecorder = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recorder.release();
                        CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - Media recorder released"," ","info","",false,
                                "not available");
                    }
                }).start();
            }
        }
    }

    @Override
    void openCamera(SurfaceTexture surfaceTexture, int width, int height){
        final Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        try {
            int cameraId = getFrontFacingCameraId();
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            // The camera2 id is built from the legacy index. When no front camera exists, the id
            // "-1" makes this lookup fail, and the catch below logs it.
            CameraCharacteristics characteristics = manager.getCameraCharacteristics("" + cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            int orientation = getResources().getConfiguration().orientation;
            float targetAspect = 0.0f;
            // In portrait, the view's aspect ratio is set with height and width swapped, and
            // targetAspect is width over height; for example, a 1280x720 size gives about 1.78.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                previewSize = chooseOptimalSize(map.getOutputSizes(MediaRecorder.class), width, height, videoSize);
                autoFitTextureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                targetAspect = (float) previewSize.getWidth() / previewSize.getHeight();
            } else {
                // In landscape, a null size falls back to the interviewer image's current
                // dimensions. Otherwise the width is kept and multiplied by 1.77, then the two are
                // swapped: a width of 720 gives 1274, so the size becomes 1274x720 and
                // targetAspect is 720/1274, about 0.565.
                Size size = chooseOptimalSize(map.getOutputSizes(MediaRecorder.class), width, height, videoSize);
                if (size == null) {
                    size = new Size(ivInterviewer.getWidth(), ivInterviewer.getHeight());
                } else {
                    int newWidth = size.getWidth();
                    int newHeight = (int) (size.getWidth() * 1.77);
                    size = new Size(newHeight, newWidth);
                }
               targetAspect = (float) size.getHeight() / size.getWidth();
                previewSize = size;
                autoFitTextureView.setAspectRatio(size.getWidth(), size.getHeight());
            }
            // The transform and both views' layout params are set before the camera opens, so the
            // preview view is already sized when frames arrive.
            configureTransform(width, height);
            autoFitTextureView.setLayoutParams(getLayoutParams());
            ivDimCandidate.setLayoutParams(getLayoutParams());

            autoFitTextureView.requestLayout();
            ivDimCandidate.requestLayout();

            // A new recorder is created on each open; setUpMediaRecorder later attaches this
            // camera to it.
            mediaRecorder = new MediaRecorder();

            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - Media recorder initialized"," ","info","",false,
                    "not available");


            mCamera = Camera.open(cameraId);

            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - Open camera"," ","info","",false,
                    "not available");
            mCamera.setPreviewTexture(surfaceTexture);
            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - set preview texture"," ","info","",false,
                    "not available");

            Camera.CameraInfo info=
                    new Camera.CameraInfo();

            Camera.getCameraInfo(cameraId, info);

            int degrees = info.orientation;

            // The parameters are edited on this copy and applied together by setParameters below.
            Camera.Parameters params=mCamera.getParameters();

            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            Camera.Size size = null;
            float minDiff = Float.MAX_VALUE;

            for (Camera.Size s : sizes) {
                float aspect = (float) s.width / (float) s.height;
                if (size == null || Math.abs(targetAspect - aspect) < Math.abs(targetAspect - minDiff)) {
                    size = s;
                    minDiff = aspect;
                }
            }

            int rotation=activity.getWindowManager().getDefaultDisplay().getRotation();


            int internalDegrees=0;
            switch(rotation) {
                case Surface.ROTATION_0: internalDegrees=0; break;
                case Surface.ROTATION_90: internalDegrees=270; break;
                case Surface.ROTATION_180: internalDegrees=180; break;
                case Surface.ROTATION_270: internalDegrees=270; break;
            }

            // The display orientation undoes the sensor's mounting angle: a sensor orientation of
            // 270 gives (360 - 270) % 360 = 90, and 0 gives 0.
            int result = (360 - degrees % 360) % 360;
            mCamera.setDisplayOrientation(result);
            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - camera set display orientation"," ","info","",false,
                    "not available");


            // The capture rotation adds the sensor orientation to the value mapped from display
            // rotation; for example, 270 + 270 = 540 % 360 = 180.
            int rotate=(info.orientation + internalDegrees) % 360;

            // The preview size chosen from the supported list is applied as width by height in
            // portrait and swapped in landscape.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.setPreviewSize(size.width,size.height);
            } else {
                params.setPreviewSize(size.height,size.width);
            }
            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - camera set preview size"," ","info","",false,
                    "not available");

            params.setRotation(rotate);
            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - camera set rotation"," ","info","",false,
                    "not available");
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - camera set focus mode"," ","info","",false,
                    "not available");

            // If the device rejects any value set above, this call throws, the generic catch logs
            // it, and the preview is never started.
            mCamera.setParameters(params);
            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - camera set parameters"+params.toString()," ","info","",false,
                    "not available");

            mCamera.startPreview();
            CommonUtils.saveLogIntoDB(getActivity(),"CameraVideoFragment - camera start preview"," ","info","",false,
                    "not available");
        }
        catch (CameraAccessException | IOException e) {
            CommonUtils.saveLogIntoDB(getActivity(),"Came 2 Video Fragment sid: "+(question != null ? question.getSid():""),"open camera exception "+e.getMessage(),"info","",false,
                    "not available");
        }
        catch (Exception e){
            CommonUtils.saveLogIntoDB(getActivity(),"Came 2 Video Fragment sid: "+(question != null ? question.getSid():""),"Handled open camera exception --- Exception = "+e+" Exception Message = "+e.getMessage(),"info","",false,
                    "not available");
        }

        // This log runs after both a successful open and a handled failure, recording the
        // requested width and height.
        CommonUtils.saveLogIntoDB(getActivity(),"Came 2 Video Fragment sid: "+(question != null ? question.getSid():""),"open camera called width: "+width+" height: "+height,"info","",false,
                "not available");
    }
}
