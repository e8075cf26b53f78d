/*
 * Records a video answer from the front camera with the camera2 API, sending frames both to an
 * on-screen texture preview and to a MediaRecorder. openCamera picks the front camera, sizes the
 * preview for the screen orientation, creates the recorder and asks the camera service to open the
 * device. stateCallback then stores the device and starts a preview-only capture session.
 * startRecordingVideo prepares the recorder and replaces that session with one targeting both
 * surfaces, starting the recorder once it is configured. cameraOpenCloseLock, a one-permit
 * semaphore, is held from the open request until the device reports back and during closeCamera,
 * so opening and closing never overlap.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Marks the class as API level 21 code for lint, since every camera2 type used here exists only
 * from that level.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2APIVideoFragment extends CameraVideoFragmentBase {

	/**
	 * Shared by startPreview and startRecordingVideo, which each rebuild it for their own
	 * surfaces; updatePreview reads it, so it must match the current session before updatePreview
	 * runs.
	 */
	private CaptureRequest.Builder builder;
	/**
	 * A {@link Semaphore} that guards opening and closing the camera.
	 */
	private Semaphore cameraOpenCloseLock = new Semaphore(1);

	/**
	 * Set in openCamera before getFrontFacingCameraId runs, which depends on it.
	 */
	private CameraManager cameraManager;

	/**
	 * Non-null only from onOpened until closeCamera, a disconnect or an error; startPreview,
	 * startRecordingVideo and updatePreview all return early while it is null.
	 */
	private CameraDevice cameraDevice;

	/**
	 * Replaced by each session's onConfigured and cleared by closePreviewSession.
	 */
	private CameraCaptureSession cameraCaptureSession;

	/**
	 * {@link CameraDevice.StateCallback} is called when {@link CameraDevice} changes its state.
	 */
	private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

		@Override
		public void onOpened(CameraDevice cameraDevice) {
			// Stored before startPreview because startPreview returns early while the field is
			// null.
			Camera2APIVideoFragment.this.cameraDevice = cameraDevice;
			startPreview();
			// Released only after the preview session has been requested, so a waiting closeCamera
			// cannot close the device in the middle of startPreview.
			cameraOpenCloseLock.release();
		}

		@Override
		public void onDisconnected(CameraDevice cameraDevice) {
			// Returns the permit taken in openCamera, since onOpened will not run for this device.
			cameraOpenCloseLock.release();
			cameraDevice.close();
			Camera2APIVideoFragment.this.cameraDevice = null;
		}

		@Override
		public void onError(CameraDevice cameraDevice, int i) {
			cameraOpenCloseLock.release();
			cameraDevice.close();
			Camera2APIVideoFragment.this.cameraDevice = null;
			// The error code i is kept only in the log entry.
			CommonUtils.saveLogIntoDB(getActivity(),"Camera error","Camera error occured","info","Camera error code = " + i,false,"not available");
		}

	};

	@Override
	void startRecordingVideo() {
		// Without an open device, an available texture and a chosen previewSize, nothing is
		// recorded and no error is reported.
		if (null == cameraDevice || !autoFitTextureView.isAvailable() || null == previewSize) {
			return;
		}
		try {
			// The recorder must be prepared before getSurface can hand out its input surface,
			// which setUpMediaRecorder does last.
			setUpMediaRecorder();
			SurfaceTexture texture = autoFitTextureView.getSurfaceTexture();
			texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

			// A fresh builder replaces the preview-only one, and the session created below takes
			// the place of the preview session.
			builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
			List<Surface> surfaces = new ArrayList<>();

			// Set up Surface for the camera preview
			Surface previewSurface = new Surface(texture);
			surfaces.add(previewSurface);
			builder.addTarget(previewSurface);

			// Set up Surface for the MediaRecorder
			Surface recorderSurface = mediaRecorder.getSurface();
			surfaces.add(recorderSurface);
			builder.addTarget(recorderSurface);
			// Callbacks run on backgroundHandler, not the UI thread.
			cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

				@Override
				public void onConfigured(CameraCaptureSession cameraCaptureSession) {
					Camera2APIVideoFragment.this.cameraCaptureSession = cameraCaptureSession;
					// The repeating request now feeds both the preview and the recorder surface.
					updatePreview();
					Message msg = new Message();
					msg.what = 1;
					// Message code 1 goes to mainThreadHandler once frames are flowing to the
					// recorder.
					mainThreadHandler.sendMessage(msg);
					// View changes and recorder start are moved to the UI thread because
					// onConfigured runs on the background handler's thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								ivDimCandidate.setVisibility(View.INVISIBLE);
								// Started only after the session exists, so the recorder surface
								// is already receiving frames; isRecording and the waveform
								// updates follow only if start returns.
								mediaRecorder.start();
								isRecording = true;
								videoWaveFormHandler.post(updateVisualizer);
							} catch (final Exception e) {
								e.printStackTrace();
								CommonUtils.saveLogIntoDB(getActivity(),"Camera2VideoFragment:onConfigured(): Failed to tart recording: "+(question != null ? question.getSid() : ""),e.getMessage(),"info","",false,"not available");
								Toast.makeText(getActivity(), CommonUtils.findString("error_background_audio_video", R.string.error_background_audio_video), Toast.LENGTH_LONG).show();
							}
						}
					});

				}

				@Override
				public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
					Activity activity = getActivity();
				}
			}, backgroundHandler);

			AMLog.d("Thread Started");

		} catch (IllegalStateException | IllegalArgumentException | CameraAccessException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * MediaRecorder needs its calls in this order: sources, then profile (format and encoders),
	 * output file, orientation hint, and prepare last. With no activity it returns unprepared.
	 */
	private void setUpMediaRecorder() throws IOException {
		final Activity activity = getActivity();
		if (null == activity) {
			return;
		}
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

		CamcorderProfile profile;

		// Takes the first profile camera 0 offers, in the order QVGA, time-lapse QVGA, 480P,
		// time-lapse 480P, 720P, time-lapse 720P, falling back to QUALITY_LOW; a device lacking
		// both QVGA profiles but having 480P records at 720 x 480.
		if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_QVGA)) {
			profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_QVGA);
			CommonUtils.saveLogIntoDB(getActivity(),"Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 320 x 240"," ","info","",false,"not available");
			AMLog.d("Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 320 x 240");

		} else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_QVGA)) {
			profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_QVGA);
			CommonUtils.saveLogIntoDB(getActivity(),"Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 320 x 240"," ","info","",false,"not available");
			AMLog.d("Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 320 x 240");

		} else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_480P)) {
			profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_480P);
			CommonUtils.saveLogIntoDB(getActivity(),"Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 720 x 480"," ","info","",false,"not available");
			AMLog.d("Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 720 x 480");

		} else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_480P)) {
			profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_480P);
			CommonUtils.saveLogIntoDB(getActivity(),"Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 720 x 480"," ","info","",false,"not available");
			AMLog.d("Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 720 x 480");

		} else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_720P)) {
			profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_720P);
			CommonUtils.saveLogIntoDB(getActivity(),"Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 1280 x 720"," ","info","",false,"not available");
			AMLog.d("Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 1280 x 720");

		} else if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_720P)) {
			profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_TIME_LAPSE_720P);
			CommonUtils.saveLogIntoDB(getActivity(),"Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 1280 x 720"," ","info","",false,"not available");
			AMLog.d("Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : 1280 x 720");

		} else {
			profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_LOW);
			CommonUtils.saveLogIntoDB(getActivity(),"Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : LOWEST"," ","info","",false,"not available");
			AMLog.d("Camera2VideoFragment:setUpMediaRecorder(): Question no(sid): "+questionNumber+"("+question.getSid()+") delivered with video Size W x H : LOWEST");

		}
		// These overrides replace the chosen profile's codec, bitrate and rate settings, so only
		// its frame width and height still come from the selected quality. 3500000 bps at 15 fps
		// is about 233,333 bits per frame.
		profile.audioBitRate = 16000;
		profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
		profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		profile.videoCodec = MediaRecorder.VideoEncoder.H264;
		profile.videoBitRate = 3500000;
		// 15 fps matches the fixed range set in setCaptureRequestBuilder.
		profile.videoFrameRate = 15;
		profile.audioSampleRate = 16000;
		profile.audioChannels = 1;
		mediaRecorder.setProfile(profile);
		// An existing path is reused, so a later call writes to the same file.
		if (mNextVideoAbsolutePath == null || mNextVideoAbsolutePath.isEmpty()) {
			mNextVideoAbsolutePath = getVideoFilePath(getActivity());
		}
		mediaRecorder.setOutputFile(mNextVideoAbsolutePath);
		CommonUtils.saveLogIntoDB(getActivity(),mNextVideoAbsolutePath," ","info","",false,"not available");
		// The display rotation indexes DEFAULT_ORIENTATIONS for a sensor mounted at 90 and
		// INVERSE_ORIENTATIONS for 270; any other sensor orientation sets no hint at all.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (sensorOrientation) {
			case 90:
				// When the stored Orientation preference is not Portrait, the hint is 0 and the
				// video is left as the sensor delivers it.
				if (CommonUtils.getDataFromSharedPreference(getActivity(), "Orientation", "Portrait").equalsIgnoreCase("Portrait")) {
					mediaRecorder.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation));
				} else {
					mediaRecorder.setOrientationHint(0);
				}
				CommonUtils.saveLogIntoDB(getActivity(),"Media Recorder set orientation  changed default degrees"," ","info","",false,"not available");
				break;
			case 270:
				if (CommonUtils.getDataFromSharedPreference(getActivity(), "Orientation", "Portrait").equalsIgnoreCase("Portrait")) {
					mediaRecorder.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation));
				} else {
					mediaRecorder.setOrientationHint(0);
				}
				CommonUtils.saveLogIntoDB(getActivity(),"Media Recorder set orientation  changed inverse degrees"," ","info","",false,"not available");
				break;

		}
		// An IOException here propagates to startRecordingVideo, which prints it and does not
		// start recording.
		mediaRecorder.prepare();
		CommonUtils.saveLogIntoDB(getActivity(),"Media Recorder prepared"," ","info","",false,"not available");
	}

	/**
	 * Any existing session is stopped first, then a record-template request is built whose only
	 * target is the preview surface.
	 */
	private void startPreview() {
		if (null == cameraDevice || !autoFitTextureView.isAvailable() || null == previewSize) {
			return;
		}
		closePreviewSession();
		SurfaceTexture texture = autoFitTextureView.getSurfaceTexture();
		texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

		try {
			builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}

		Surface previewSurface = new Surface(texture);
		builder.addTarget(previewSurface);

		try {
			// One surface only, so this session can show frames but not record them.
			cameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {

				@Override
				public void onConfigured(final CameraCaptureSession session) {
					Camera2APIVideoFragment.this.cameraCaptureSession = session;
					updatePreview();
				}

				@Override
				public void onConfigureFailed(CameraCaptureSession session) {
					Activity activity = Camera2APIVideoFragment.this.getActivity();
				}
			}, this.backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies auto control mode and the fixed frame rate to the shared builder, then starts it as
	 * a repeating request on the current session.
	 */
	private void updatePreview() {
		if (null == cameraDevice) {
			return;
		}

		setCaptureRequestBuilder(builder);
		HandlerThread thread = new HandlerThread("Camera Preview");
		thread.start();
		try {
			// The repeating request keeps delivering frames until stopRepeating or the session
			// closes; no capture callback is given.
			cameraCaptureSession.setRepeatingRequest(builder.build(), null, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	private void setCaptureRequestBuilder(CaptureRequest.Builder builder) {
		builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
		int fps = 15;
		// A range of 15 to 15 pins auto-exposure to exactly 15 fps, matching the recorder's
		// videoFrameRate.
		builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(fps, fps));
	}

	private void closePreviewSession() {
		try {
			if (cameraCaptureSession != null) {
				// Discards in-flight captures, then ends the repeating request; the field is
				// cleared so a stopped session is not reused.
				cameraCaptureSession.abortCaptures();
				cameraCaptureSession.stopRepeating();
				cameraCaptureSession = null;
			}
		} catch (RuntimeException|CameraAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	void closeCamera() {
		CommonUtils.saveLogIntoDB(getActivity(),"Came 2 Video Fragment sid: "+(question != null ? question.getSid() : ""),"close camera "+(question != null ? question.getSid() : ""),"info","",false,"not available");
		try {
			// Blocks while an open request still holds the permit, so closing waits for the device
			// to report back.
			cameraOpenCloseLock.acquire();
			closePreviewSession();
			if (cameraDevice != null) {
				// The device is closed on a separate thread, so the close call does not block this
				// method. The field is cleared first, so the thread cannot close or clear a device
				// opened after this call.
				final CameraDevice device = cameraDevice;
				cameraDevice = null;
				new Thread(new Runnable() {
					@Override
					public void run() {
						device.close();
					}
				}).start();
				// The recorder is released only when a device was open; openCamera creates a new
				// one on the next open.
				if (mediaRecorder != null) {
					mediaRecorder.release();
					mediaRecorder = null;
				}
			}
		} catch (InterruptedException e) {
			CommonUtils.saveLogIntoDB(getActivity(),"Came 2 Video Fragment sid: "+(question != null ? question.getSid() : ""),"close camera exception: "+e.getMessage(),"info","",false,"not available");
			e.printStackTrace();
		} finally {
			cameraOpenCloseLock.release();
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@SuppressLint("MissingPermission")
	void openCamera(SurfaceTexture texture, int width, int height) {
		// Does nothing when the fragment has no activity or the activity is finishing.
		Activity activity = getActivity();
		if (null == activity || activity.isFinishing()) {
			return;
		}
		// The lock taken below is released by stateCallback, or here if opening fails. A timeout
		// throws a RuntimeException, which none of the catches below handles.
		cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
		try {
			// Waits up to 12.5 seconds for any earlier open or close to finish.
			if (!cameraOpenCloseLock.tryAcquire(12500, TimeUnit.MILLISECONDS)) {
				throw new RuntimeException("Time out waiting to lock camera opening.");
			}
			String cameraId = getFrontFacingCameraId();
			// With no front camera the permit is returned and no recorder is created.
			if (cameraId == null) {
				cameraOpenCloseLock.release();
				return;
			}
			CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
			StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			// Only sizes the MediaRecorder can accept are offered, so videoSize is always one the
			// recorder supports.
			videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
			// Stored for setUpMediaRecorder, so openCamera must run before startRecordingVideo.
			sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

			AMLog.d("frame rate Ranges:" + Arrays.asList(characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)).toString());

			// In portrait the aspect ratio is given as height by width, turning the
			// landscape-shaped size upright.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				previewSize = chooseOptimalSize(map.getOutputSizes(MediaRecorder.class), width, height, videoSize);
				autoFitTextureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
			} else {
				previewSize = chooseOptimalSize(map.getOutputSizes(MediaRecorder.class), width, height, videoSize);
				if (previewSize == null) {
					// Without an optimal size, the preview takes the current pixel size of
					// ivInterviewer.
					previewSize = new Size(ivInterviewer.getWidth(), ivInterviewer.getHeight());
				} else {
					// The new width is the old width times 1.77 and the new height is the old
					// width; for 640 x 480 that gives 1132 x 640 (1132.8 truncated).
					previewSize = new Size((int) (previewSize.getWidth() * 1.77), previewSize.getWidth());
				}
				autoFitTextureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
			}

			// Applies the texture transform and layout sizes for the chosen previewSize;
			// requestLayout makes both views pick up their new parameters.
			configureTransform(width, height);
			autoFitTextureView.setLayoutParams(getLayoutParams());
			ivDimCandidate.setLayoutParams(getLayoutParams());
			autoFitTextureView.requestLayout();
			ivDimCandidate.requestLayout();
			// A fresh recorder per open, released again by closeCamera.
			mediaRecorder = new MediaRecorder();
			// A null handler delivers stateCallback on this thread's looper; the permit stays held
			// until one of its methods releases it.
			cameraManager.openCamera(cameraId, stateCallback, null);
		} catch (CameraAccessException e) {
			cameraOpenCloseLock.release();
			CommonUtils.saveLogIntoDB(getActivity(),"Came 2 Video Fragment sid: "+(question != null ? question.getSid() : ""),"open camera exception "+e.getMessage(),"info","",false,"not available");
		} catch (InterruptedException e) {
			CommonUtils.saveLogIntoDB(getActivity(),"Came 2 Video Fragment sid: "+(question != null ? question.getSid() : ""),"open camera exception "+e.getMessage(),"info","",false,"not available");
		}
		// Logged after an open request or a caught exception; the early returns skip it.
		CommonUtils.saveLogIntoDB(getActivity(),"Came 2 Video Fragment sid: "+(question != null ? question.getSid() : ""),"open camera called width: "+width+" height: "+height,"info","",false,"not available");
	}

	/**
	 * Returns the first id, in the list's order, whose lens faces front, or null if none does or
	 * the list cannot be read.
	 */
	private String getFrontFacingCameraId() {
		try {
			String[] cameraIds = cameraManager.getCameraIdList();
			for (String cameraId : cameraIds) {
				CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
				int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
				if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
					return cameraId;
				}
			}
		} catch (CameraAccessException e) {
			CommonUtils.saveLogIntoDB(getActivity(),"Came 2 Video Fragment sid: "+(question != null ? question.getSid() : ""),"get front camera id exception "+e.getMessage(),"info","",false,"not available");
		}
		return null;
	}

}
