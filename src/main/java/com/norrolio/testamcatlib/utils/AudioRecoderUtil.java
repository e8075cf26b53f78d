package com.norrolio.testamcatlib.utils;

import android.content.Context;

import com.norrolio.commonslib.utils.AMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*Utilities for audio recorder */
public class AudioRecoderUtil {

    /**
     * Writes 44 byte wave header to file (little endian)
     *
     * @param out  file OutputStream to write to
     * @param totalAudioLen total number of audio bytes in file
     * @param totalDataLen total size of file except for 8 bytes
     * @param longSampleRate sample rate in hz
     * @param channels number of audio channels
     * @param byteRate (sampleRate * bitsPerSample * channels) / 8
     * @param bitsPerSample 8 bits or 16 bits
     * @throws java.io.IOException
     */
    public static void WriteWaveFileHeader(
            FileOutputStream out, long totalAudioLen,
            long totalDataLen, long longSampleRate, int channels,
            long byteRate, int bitsPerSample)
            throws IOException {
        // The header is always 44 bytes, and multi-byte fields are written least significant byte
        // first.
        byte[] header = new byte[44];

        //RIFF chunk descriptor
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // For example, a value of 0x0001F4A0 is written as A0 F4 01 00. Only the low 32 bits are
        // kept.
        header[4] = (byte) (totalDataLen & 0xff);           //File size (data + header) [4] [5] [6] [7] little endian
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        //File type header
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';                                   //WAVE headers plus chunks
        header[11] = 'E';
        //Format chunk marker
        header[12] = 'f';                                   //formatting information use little endian
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        //Data chunk length
        header[16] = 16;                                    //32bits for length of format chunk is 16
        header[17] = 0;                                     //raw pcm is 16, compressed pc is > 16
        header[18] = 0;
        header[19] = 0;
        //Type of Format, currently raw pc == 1
        header[20] = 1;
        header[21] = 0;
        //channel numbers for e.g. mono is 1, stereo is 2
        header[22] = (byte) channels;
        header[23] = 0;
        //sample rate
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        //Byte rate, sampleRate*bitsPerSample/8 = sampleRate*byte per sample * numChannel
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        //block align, channels * bytes per sample
        header[32] = (byte) (channels * bitsPerSample / 8);
        header[33] = 0;
        //Bits per sample, 8 or 16
        header[34] = (byte) bitsPerSample;
        header[35] = 0;
        //data chunk heading
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        //data chunk length
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        // The header is written at the stream's current position, so it belongs at the start of
        // the file.
        out.write(header, 0, 44);
    }

    /*will give absolute filepath*/
    public static String getFilename(Context context,
                                     String directoryName,
                                     String extension,
                                     String jobId) {
        // The directory is created if missing; mkdirs() failure is only logged.
        File directory = TestUtil.getStorageDir(context, directoryName);

        if (!directory.exists()) {
            AMLog.v("audio directory created : " + directory.mkdirs());
        }

        // The extension is normalised to start with a dot, so "wav" and ".wav" give the same name.
        if (!extension.startsWith("."))
            extension = "."+extension;

        String filename;
        // A non-null jobId becomes the name, and the extension is added only if the id does not
        // already contain it. Without a jobId, the current time in milliseconds makes the name.
        if(jobId!=null){
            String fileName=jobId;
            if(!fileName.contains(extension))
                fileName+=extension;
            filename = directory.getAbsolutePath() + "/" + fileName;
        } else
            filename = directory.getAbsolutePath() + "/" + System.currentTimeMillis() + extension;
        File file = new File(filename);
        // Any existing file with that name is deleted, so a new recording never appends to an old
        // one.
        if(file.exists()){
            AMLog.d("Old file deleted: " + file.delete());
        }

        return filename;
    }

    /*will give full file path*/
    public static String getTempFilename(Context context,
                                         String directoryName,
                                         String fileName) {

        // This is the same directory handling as getFilename, but the given name is used
        // unchanged.
        File directory = TestUtil.getStorageDir(context, directoryName);

        String filepath = directory.getAbsolutePath();
        if (!directory.exists()) {
            AMLog.v("audio directory created : " + directory.mkdirs());
        }

        File file = new File(filepath, fileName);
        // An old temporary file is removed first; the delete result is only logged.
        if (file.exists()) {
            AMLog.v("temp file deleted : " + file.delete());
        }

        return (file.getAbsolutePath());
    }
}
