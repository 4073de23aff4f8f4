/*
 * Wraps a list of strings as the BaseTextTranslateBean built with 2, since the sibling beans use
 * 0, 1, 3 and 4, and renders that list as one text block.
 */
package com.vivo.parttranslate.model;

import java.io.Serializable;
import java.util.List;

public class DictionaryInterpretationBean extends BaseTextTranslateBean implements Serializable{

    private List<String> dictionaryList;

    public DictionaryInterpretationBean(List<String> dictionaryList){
        super(2);
        this.dictionaryList = dictionaryList;
    }

    /**
     * Joins entries with a blank line between them and one newline after the last: [a, b] gives
     * "a\n\nb\n", an empty list gives "", and the list must not be null.
     */
    public String getDictionaryInterStr() {
        StringBuilder dic = new StringBuilder();
        for(int i = 0; i < dictionaryList.size(); i ++ ){
            if(i == (dictionaryList.size() - 1)){
                dic.append(dictionaryList.get(i)).append("\n");
            }else{
                dic.append(dictionaryList.get(i)).append("\n\n");
            }
        }
        return dic.toString();
    }

    public List<String> getDictionaryList() {
        return dictionaryList;
    }

    @Override
    public String toString() {
        return "DictionaryInterpretationBean{" +
                "dictionaryList=" + dictionaryList +
                '}';
    }
}
