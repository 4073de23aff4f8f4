/*
 * Serializable record of one feedback entry and its reply thread, with public string fields that
 * are filled from JSON by Gson.
 */
package com.syrotro.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FbHistoryItem implements Serializable {

    /**
     * The JSON key "askId" maps onto this field instead of "id".
     */
    @SerializedName("askId")
    public String id;
    public String userPhone;
    public String userEmail;
    public String title;
    public String type;
    public String createTime;
    public String askRequire;
    public String contact;
    public String modules;
    public String phoneBrand;
    public String phoneModel;
    public String attachment;
    /**
     * Replies in the order they appear in the JSON; each one carries content, an attachment string
     * and a progress string.
     */
    public List<Reply> feedbacks;

    public static class Reply implements Serializable{
        public String feedbackContent;
        public String attachment;
        public String progress;
    }
}
