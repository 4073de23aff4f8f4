package com.syrotro.io.remote.bean.response;

/**
 * The feedback server's answer to a sent feedback.
 */
public class CommitFeedbackResponse extends YozoBaseResponse {
}
