/*
 * Carries a list of NewTranslateBean.WebBean entries as the BaseTextTranslateBean built with 4;
 * the list is stored as passed and only the constructor sets it.
 */
package com.vivo.parttranslate.model;

import java.io.Serializable;
import java.util.List;

public class NetworkInterpretationBean extends BaseTextTranslateBean implements Serializable {
    private List<NewTranslateBean.WebBean> webBeans;
    public NetworkInterpretationBean(List<NewTranslateBean.WebBean> webBeans){
        super(4);
        this.webBeans = webBeans;
    }

    public List<NewTranslateBean.WebBean> getWebBeans() {
        return webBeans;
    }

    @Override
    public String toString() {
        return "NetworkInterpretationBean{" +
                "webBeans=" + webBeans +
                '}';
    }
}
