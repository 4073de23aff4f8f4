/*
 * Collects texts, scene type and request mode, and checks them before constructing a
 * TextTranslateRequest. For API type 2101, a null or empty texts array throws IllegalUseException.
 * Any mode other than 1 is forced to 1, so a request built for that type always takes the online
 * branch of the constructor.
 */
package com.vivo.aisdk.nmt.translate;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.support.LogUtils;

public class TextTranslateRequestBuilder extends ApiRequestBuilder {

    protected String[] texts;
    protected int sceneType;
    protected int requestMode;

    /**
     * validate is private and called only from createTextRequest, so an override of that method
     * that skips it also skips these checks.
     */
    private void validate() {
        if (mApiType == 2101) {
            if (texts == null || texts.length == 0) {
                throw new IllegalUseException("texts to be translate should not be null, or empty!");
            }

            // 1: 在线模式
            if (requestMode != 1) {
                LogUtils.d("invalid requestMode,  can only use remote mode.");
                // A caller that sets mode 2 ends up with mode 1, and the change is logged only at
                // debug level.
                requestMode = 1;
            }
        }
    }

    @Override
    protected ApiRequest doBuildRequest() {
        return createTextRequest();
    }

    protected TextTranslateRequest createTextRequest() {
        validate();
        return new TextTranslateRequest(this);
    }

    /**
     * 设置翻译场景
     */
    public TextTranslateRequestBuilder setSceneType(int sceneType) {
        this.sceneType = sceneType;
        return this;
    }

    /**
     * 需要翻译的文本
     */
    public TextTranslateRequestBuilder setTexts(String[] texts) {
        this.texts = texts;
        return this;
    }

    /**
     * 设置翻译模式：在线或离线
     */
    public TextTranslateRequestBuilder setRequestMode(int requestMode) {
        this.requestMode = requestMode;
        return this;
    }
}
