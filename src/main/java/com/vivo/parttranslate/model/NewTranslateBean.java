/*
 * Mutable, Serializable holder for a lookup result: from and to strings, translation strings and
 * lists, and nested groups such as phonetic, phrs, blngSents, web and usual. Every field except
 * transBasic has a plain getter and setter with no checks, so any of them may be null until set.
 * The static nested classes are also used on their own by the sibling beans: PhoneticBean by
 * TextTranslateSourceBean, TransBasic by TranslateWordBean, BlngSentsBean by
 * DoubleExampleStatementBean and WebBean by NetworkInterpretationBean.
 */
package com.vivo.parttranslate.model;

import java.io.Serializable;
import java.util.List;

/**
 * @description 新查表模型
 */
public class NewTranslateBean implements Serializable{
    /**
     * from and to are stored as plain strings; nothing in this class checks or normalizes them.
     */
    private String from;
    private String to;

    /**
     * DictBean and WebdictBean each hold only a url; they are separate types with the same shape,
     * so one cannot be passed where the other is expected.
     */
    private DictBean dict;
    private WebdictBean webdict;
    /**
     * translate and explains are string lists, while translation is a single String; the three are
     * independent, so setting one leaves the others untouched.
     */
    private List<String> translate;
    private List<String> explains;
    private List<WebBean> web;
    private String translation;
    /**
     * idiom and synos are typed Object, so whatever value is set is kept without conversion, and
     * callers must cast or inspect it themselves.
     */
    private Object idiom;
    /**
     * Each PhoneticBean carries filename, text and type strings; TextTranslateSourceBean stores a
     * list of this same type as its phoneticBeans.
     */
    private List<PhoneticBean> phonetic;
    /**
     * A plain int that reads as 0 until setFreq is called.
     */
    private int freq;
    private Object synos;
    /**
     * Unlike the other fields, transBasic has a getter but no setter in this class.
     */
    private TransBasic transBasic;

    /**
     * Each PhrsBean pairs one text with a tran list of strings.
     */
    private List<PhrsBean>  phrs;

    /**
     * DoubleExampleStatementBean stores a list of this same element type as its examples.
     */
    private List<BlngSentsBean> blngSents;

    /**
     * Each UsualBean pairs a pos string with a list of values.
     */
    private List<UsualBean> usual;
    /**
     * Stored as a plain String with no format check.
     */
    private String tspeakUrl;

    public List<BlngSentsBean> getBlngSents() {
        return blngSents;
    }

    public DictBean getDict() {
        return dict;
    }

    public List<String> getExplains() {
        return explains;
    }

    public int getFreq() {
        return freq;
    }

    public String getFrom() {
        return from;
    }

    public Object getIdiom() {
        return idiom;
    }

    public List<PhoneticBean> getPhonetic() {
        return phonetic;
    }

    public List<PhrsBean> getPhrs() {
        return phrs;
    }

    public Object getSynos() {
        return synos;
    }

    public String getTo() {
        return to;
    }

    public TransBasic getTransBasic() {
        return transBasic;
    }

    public List<String> getTranslate() {
        return translate;
    }

    public String getTranslation() {
        return translation;
    }

    public String getTspeakUrl() {
        return tspeakUrl;
    }

    public List<UsualBean> getUsual() {
        return usual;
    }

    public List<WebBean> getWeb() {
        return web;
    }

    public WebdictBean getWebdict() {
        return webdict;
    }

    public void setBlngSents(List<BlngSentsBean> blngSents) {
        this.blngSents = blngSents;
    }

    public void setDict(DictBean dict) {
        this.dict = dict;
    }

    public void setExplains(List<String> explains) {
        this.explains = explains;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setIdiom(Object idiom) {
        this.idiom = idiom;
    }

    public void setPhonetic(List<PhoneticBean> phonetic) {
        this.phonetic = phonetic;
    }

    public void setPhrs(List<PhrsBean> phrs) {
        this.phrs = phrs;
    }

    public void setSynos(Object synos) {
        this.synos = synos;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTranslate(List<String> translate) {
        this.translate = translate;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setTspeakUrl(String tspeakUrl) {
        this.tspeakUrl = tspeakUrl;
    }

    public void setUsual(List<UsualBean> usual) {
        this.usual = usual;
    }

    public void setWeb(List<WebBean> web){
        this.web = web;
    }

    public void setWebdict(WebdictBean webdict) {
        this.webdict = webdict;
    }

    /**
     * Holds four independent strings: sentence, sentenceTranslation and one speak URL for each of
     * the two; all start null.
     */
    public static class BlngSentsBean implements Serializable{

        private String sentence;
        private String sentenceTranslation;
        private String sourceSpeakUrl;
        private String transSpeakUrl;

        public String getSentence() {
            return sentence;
        }

        public String getSentenceTranslation() {
            return sentenceTranslation;
        }

        public String getSourceSpeakUrl() {
            return sourceSpeakUrl;
        }

        public String getTransSpeakUrl() {
            return transSpeakUrl;
        }

        public void setSentence(String sentence) {
            this.sentence = sentence;
        }

        public void setSentenceTranslation(String sentenceTranslation) {
            this.sentenceTranslation = sentenceTranslation;
        }

        public void setSourceSpeakUrl(String sourceSpeakUrl) {
            this.sourceSpeakUrl = sourceSpeakUrl;
        }

        public void setTransSpeakUrl(String transSpeakUrl) {
            this.transSpeakUrl = transSpeakUrl;
        }

        /**
         * Each string is wrapped in single quotes, so a null field prints as 'null', for example
         * sentence='Hi', sentenceTranslation='null'.
         */
        @Override
        public String toString() {
            return "BlngSentsBean{" +
                    "sentence='" + sentence + '\'' +
                    ", sentenceTranslation='" + sentenceTranslation + '\'' +
                    ", sourceSpeakUrl='" + sourceSpeakUrl + '\'' +
                    ", transSpeakUrl='" + transSpeakUrl + '\'' +
                    '}';
        }
    }

    /**
     * Holds only a url and has the implicit no-argument constructor, so it is filled through
     * setUrl.
     */
    public static class DictBean implements Serializable{
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "DictBean{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }


    /**
     * Three strings with no rule linking them; the class is created empty and filled through its
     * setters.
     */
    public static class PhoneticBean implements Serializable{

        private String filename;
        private String text;
        private String type;

        public String getFilename() {
            return filename;
        }

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "PhoneticBean{" +
                    "filename='" + filename + '\'' +
                    ", text='" + text + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }


    /**
     * Static nested, so it can be created and serialized without any NewTranslateBean instance.
     */
    public static class PhrsBean implements Serializable{

        private String text;
        private List<String> tran;

        public String getText() {
            return text;
        }

        public List<String> getTran() {
            return tran;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTran(List<String> tran) {
            this.tran = tran;
        }

        /**
         * The list is printed through its own toString, so for an ArrayList of a and b the output
         * is PhrsBean{text='go', tran=[a, b]}.
         */
        @Override
        public String toString() {
            return "PhrsBean{" +
                    "text='" + text + '\'' +
                    ", tran=" + tran +
                    '}';
        }
    }

    /**
     * Static nested, so TranslateWordBean can hold and serialize one without pulling in a
     * NewTranslateBean instance.
     */
    public static class TransBasic implements Serializable{
        private String romaji;

        private String hiragana;

        private String katakana;

        private String tone;

        private String phonetic;
        private String usPhonetic;
        private String ukPhonetic;
        private String usSpeech;
        private String ukSpeech;



        /**
         * This is the only constructor, so all nine values must be supplied in this order, with
         * null for any that are absent; because every parameter is a String, swapping two of them
         * still compiles.
         */
        public TransBasic(String romaji, String hiragana, String katakana, String tone, String phonetic, String usPhonetic, String ukPhonetic, String usSpeech, String ukSpeech) {
            this.romaji = romaji;
            this.hiragana = hiragana;
            this.katakana = katakana;
            this.tone = tone;
            this.phonetic = phonetic;
            this.usPhonetic = usPhonetic;
            this.ukPhonetic = ukPhonetic;
            this.usSpeech = usSpeech;
            this.ukSpeech = ukSpeech;
        }

        public String getHiragana() {
            return hiragana;
        }

        public String getKatakana() {
            return katakana;
        }

        public String getPhonetic() {
            return phonetic;
        }

        public String getRomaji() {
            return romaji;
        }

        public String getTone() {
            return tone;
        }

        public String getUkPhonetic() {
            return ukPhonetic;
        }

        public String getUkSpeech() {
            return ukSpeech;
        }

        public String getUsPhonetic() {
            return usPhonetic;
        }

        public String getUsSpeech() {
            return usSpeech;
        }

        /**
         * Every field also has a setter, so values given to the constructor can be replaced later.
         */
        public void setHiragana(String hiragana) {
            this.hiragana = hiragana;
        }

        public void setKatakana(String katakana) {
            this.katakana = katakana;
        }

        public void setPhonetic(String phonetic) {
            this.phonetic = phonetic;
        }

        public void setRomaji(String romaji){
            this.romaji = romaji;
        }

        public void setTone(String tone) {
            this.tone = tone;
        }

        public void setUkPhonetic(String ukPhonetic) {
            this.ukPhonetic = ukPhonetic;
        }

        public void setUkSpeech(String ukSpeech) {
            this.ukSpeech = ukSpeech;
        }

        public void setUsPhonetic(String usPhonetic) {
            this.usPhonetic = usPhonetic;
        }

        public void setUsSpeech(String usSpeech) {
            this.usSpeech = usSpeech;
        }

        /**
         * Prints all nine fields in constructor order, each in single quotes.
         */
        @Override
        public String toString() {
            return "TransBasic{" +
                    "romaji='" + romaji + '\'' +
                    ", hiragana='" + hiragana + '\'' +
                    ", katakana='" + katakana + '\'' +
                    ", tone='" + tone + '\'' +
                    ", phonetic='" + phonetic + '\'' +
                    ", usPhonetic='" + usPhonetic + '\'' +
                    ", ukPhonetic='" + ukPhonetic + '\'' +
                    ", usSpeech='" + usSpeech + '\'' +
                    ", ukSpeech='" + ukSpeech + '\'' +
                    '}';
        }
    }


    /**
     * Same shape as DictBean but a distinct type; its only state is url.
     */
    public static class WebdictBean implements Serializable{

        private String url;


        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "WebdictBean{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * One key with a list of value strings; NetworkInterpretationBean holds a list of these.
     */
    public static class WebBean implements Serializable{
        private String key;

        private List<String> value;

        public String getKey() {
            return key;
        }

        public List<String> getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(List<String> value) {
            this.value = value;
        }

        /**
         * The key is quoted and the list is printed through its own toString, so an ArrayList of x
         * gives WebBean{key='k', value=[x]}.
         */
        @Override
        public String toString() {
            return "WebBean{" +
                    "key='" + key + '\'' +
                    ", value=" + value +
                    '}';
        }
    }

    /**
     * Pairs a pos string with a list of values; this matches the shape of PhrsBean but is a
     * separate type.
     */
    public static class UsualBean implements Serializable{

        private String pos;
        private List<String> values;

        public String getPos() {
            return pos;
        }

        public List<String> getValues() {
            return values;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public void setValues(List<String> values) {
            this.values = values;
        }

        @Override
        public String toString() {
            return "UsualBean{" +
                    "pos='" + pos + '\'' +
                    ", values=" + values +
                    '}';
        }
    }

}
