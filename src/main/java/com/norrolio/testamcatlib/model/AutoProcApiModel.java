/*
 * Bundles three lists of events: image captures, print screen events and off-focus periods. Each
 * public constructor puts exactly one event into its matching list and leaves the other two empty.
 * The lists are created by their field initializers before any constructor body runs, so add never
 * meets null.
 */
package com.norrolio.testamcatlib.model;

import java.util.ArrayList;

public class AutoProcApiModel {

    ArrayList<ImageCapture> imageCapture= new ArrayList<ImageCapture>();
    ArrayList<PrintScreen> printScreen= new ArrayList<PrintScreen>();
    ArrayList<OffFocus> offFocus= new ArrayList<OffFocus>();


    public AutoProcApiModel(ImageCapture imageCapture){
        this();
        this.imageCapture.add(imageCapture);
    }

    public AutoProcApiModel(OffFocus offFocus){
        this();
        this.offFocus.add(offFocus);
    }

    public AutoProcApiModel(PrintScreen printScreen){
        this();
        this.printScreen.add(printScreen);
    }

    private AutoProcApiModel(){
    }

    /**
     * A print screen event is an OffFocus entry whose start and end time are the same
     */
    public static class PrintScreen extends OffFocus{

        /**
         * timestamp fills the timestamp, start and end fields alike; moduleId passes through
         * unchanged.
         */
        public PrintScreen(Long timestamp, Integer moduleId) {
            super(timestamp, moduleId, timestamp);
        }
    }

    public static class OffFocus {
        Long timestamp;
        Integer moduleId;
        Long startTimestamp;
        Long endTimestamp;

        /**
         * startTimestamp is copied from timestamp here. setTimestamp later changes only timestamp,
         * so after setTimestamp(5L) on an event built with 3L, startTimestamp still reads 3.
         */
        public OffFocus(Long timestamp, Integer moduleId, Long endTimestamp) {
            this.timestamp = timestamp;
            this.moduleId = moduleId;
            this.startTimestamp = timestamp;

            this.endTimestamp = endTimestamp;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }

        public Integer getModuleId() {
            return moduleId;
        }

        public void setModuleId(Integer moduleId) {
            this.moduleId = moduleId;
        }
    }

    public static class ImageCapture{
        Long requestTime;
        String source;
        String imageUri;

        public Long getRequestTime() {
            return requestTime;
        }
        public void setRequestTime(Long requestTime) {
            this.requestTime = requestTime;
        }
        public String getSource() {
            return source;
        }
        public void setSource(String source) {
            this.source = source;
        }
        public String getImageUri() {
            return imageUri;
        }
        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }

        /**
         * source gets the fixed camera label only when imageUri is non-null; with a null uri it
         * stays null.
         */
        public ImageCapture(Long requestTime, String imageUri) {
            this.requestTime = requestTime;
            this.imageUri = imageUri;
            if(imageUri != null)
                this.source = "AndroidMobileCamera";
        }
    }





}
