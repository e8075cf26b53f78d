package com.norrolio.testamcatlib.network;

import com.norrolio.commonslib.network.params.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * A multipart request: the form fields and headers of RequestParams plus the files to attach,
 * keyed by part name with the file path as value. Plain fields only, so it round-trips through
 * Gson (CommonUtils.serializeToJson / deserializeFromJson) for WorkManager input.
 */
public class FileRequestParams extends RequestParams {

    private HashMap<String, String> audioFiles;

    public FileRequestParams(int httpMethod, String url, HashMap<String, String> headers,
                             HashMap<String, String> parameters, Map<String, String> audioFiles, Object tag) {
        super(httpMethod, url, headers, parameters, tag);
        if (audioFiles == null || audioFiles instanceof HashMap) {
            this.audioFiles = (HashMap<String, String>) audioFiles;
        } else {
            this.audioFiles = new HashMap<>(audioFiles);
        }
    }

    /**
     * Part name to file path.
     */
    public HashMap<String, String> getAudioFiles() {
        return audioFiles;
    }

    @Override
    public String toString() {
        return "FileRequestParams{url=" + getUrl() + ", params=" + getParameters() + ", files=" + audioFiles
                + ", tag=" + getTag() + "}";
    }
}
