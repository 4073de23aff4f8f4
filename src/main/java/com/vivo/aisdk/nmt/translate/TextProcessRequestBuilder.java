/*
 * Holds the text for a TextProcessRequest; doBuildRequest delegates to createTextProcessRequest,
 * which subclasses can override to build a different request.
 */
package com.vivo.aisdk.nmt.translate;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;

public class TextProcessRequestBuilder extends ApiRequestBuilder {

    protected String text;

    @Override
    protected ApiRequest doBuildRequest() {
        return createTextProcessRequest();
    }

    protected TextProcessRequest createTextProcessRequest() {
        return new TextProcessRequest(this);
    }


    /**
     * No check here; null or blank text is rejected later in TextProcessRequest.doWork.
     */
    public TextProcessRequestBuilder setText(String text) {
        this.text = text;
        return this;
    }
}
