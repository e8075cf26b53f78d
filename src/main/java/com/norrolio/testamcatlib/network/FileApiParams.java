package com.norrolio.testamcatlib.network;

import com.norrolio.commonslib.utils.AMLog;

/**
 * wrapper for API CALL PARAMS: Action URl, Header values,
 * various Params, HTTP Request type and an audio file value
 */
public class FileApiParams extends ApiParams {
    protected String audioFiles;

    public FileApiParams(int httpMethod, String actionURL, String audioFiles) {
        super(httpMethod, actionURL);
        this.audioFiles = audioFiles;
    }

    public String getAudioFiles() {
        return audioFiles;
    }

    @Override
    public void addParamPair(String key, String value){
        AMLog.d("key: "+key+" :;: Val: "+value);
        super.addParamPair(key, value);
    }


    @Override
    public void addHeaderPair(String key, String value){
        AMLog.d("key: "+key+" :;: Val: "+value);
        super.addHeaderPair(key, value);
    }

}
