package com.norrolio.testamcatlib.enums;

/**
 * Codes are not in declaration order: 108 is declared before 107, and 111 before 110, so keep each
 * value unique when adding one.
 */
public interface LogoutTypes {

	int LOGOUT_UNKNOWN_REASON = 99;// Old Tests
	int LOGOUT_SUCCESSFUL = 100; //Test gets submitted successfully
	int AUTOPROC_CAMERA_DEVICE_NOT_FOUND = 101;//in case device is not found, camera will not function properly
	int AUTOPROC_CAMERA_DEVICE_REMOVED = 102;//in case device removed, camera will not function properly
	int AUTOPROC_CAMERA_DEVICE_BLOCKED = 103;//in case device is blocked by other application, camera will not function properly
	int AUTOPROC_UNABLE_TO_CAPTURE_IMAGE = 104;//in case capture image method fails, camera will not function properly
	int AUTOPROC_OFFFOCUS_COUNT_EXCEED = 105;//in case off focus count exceed
	int AUTOPROC_PRINTSCREEN_COUNT_EXCEED = 106;//in case printscreen count exceed
    /**
     * Value 108 sits among the AUTOPROC codes although SERVER_CONNECTIVITY_ERROR below it takes
     * 107.
     */
    int AUTOPROC_FULLSCREEN_COUNT_EXCEED = 108;//in case fullscreen count exceed
	int SERVER_CONNECTIVITY_ERROR = 107;//connectivity error
	int COULD_NOT_START_RECORDING_ERROR = 111;//in case sdcard  fails or media recorder fails
	int MICROPHONE_NOT_CONNECTED_ERROR_WITHOUT_RETRY  = 110;//displayed if microphone is not connected during tips
	int MICROPHONE_DISCONNECTED_ERROR  = 112;
	int MICROPHONE_DISCONNECTED_WHILE_RECORDING_ERROR = 113;//in case mic connectivity fails while recording
    int COULD_NOT_UPLOAD_RECORDING_ERROR = 114;
    int AUDIO_PLAYBACK_FAILED_ERROR = 115;
    int COULD_NOT_SUBMIT_ANSWER_LOGOUT_MSG = 116;
    int COULD_NOT_PLAY_AUDIO_FILE = 117;
    int AUTOPROC_UNABLE_TO_CAPTURE_GEO_LOCATION = 118;
	int RESUME_LATER_LOGOUT = 119;
    int AUTOPROC_CAMERA_ERROR = 120;
}
