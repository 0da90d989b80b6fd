package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

public class AppResultScoreList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String message;
    /**
     * AppResultScore is Serializable, so this list serializes with its container as long as the
     * List implementation is serializable too.
     */
    private List<AppResultScore> appResultScores;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<AppResultScore> getAppResultScores() {
        return appResultScores;
    }

    public void setAppResultScores(List<AppResultScore> appResultScores) {
        this.appResultScores = appResultScores;
    }

}
