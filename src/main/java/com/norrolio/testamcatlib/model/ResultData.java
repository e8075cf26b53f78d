package com.norrolio.testamcatlib.model;

/**
 * Score of one module on the result screen: module name, score and percentile, all kept as the
 * strings the server sends.
 */
public class ResultData {

    private String moduleName;
    private String score;
    private String percentile;

    public ResultData() {
    }

    public ResultData(String moduleName, String score, String percentile) {
        this.moduleName = moduleName;
        this.score = score;
        this.percentile = percentile;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPercentile() {
        return percentile;
    }

    public void setPercentile(String percentile) {
        this.percentile = percentile;
    }

    @Override
    public String toString() {
        return "ResultData moduleName: " + moduleName + " score: " + score + " percentile: " + percentile;
    }
}
