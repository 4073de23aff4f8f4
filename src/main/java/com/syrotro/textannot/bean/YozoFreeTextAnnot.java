/*
 * Extends YozoAnnot with the string fields of a free-text annotation plus its appearance stream.
 * PdfiumTextAnnotHelper fills them before serializing the object to JSON with Gson for the native
 * add or update call. Fields are public and also exposed through getters and setters; none are
 * checked.
 */
package com.syrotro.textannot.bean;

import com.syrotro.pdfium.util.YozoAnnot;

public class YozoFreeTextAnnot extends YozoAnnot {


    /**
     * 外观流字符串
     */
    public String apStream;

    /**
     * The helper sets this to an XHTML body wrapping the annotation text, with &, < and > escaped.
     */
    public String rc;
    public String contents;
    public String da;
    public String ds;
    public String it;
    /**
     * The helper sets this to "D:" followed by a yyyyMMddHHmmssZ timestamp.
     */
    public String m;
    /**
     * The helper fills this with a new random UUID on every build.
     */
    public String nm;


    public YozoFreeTextAnnot() {
        super();
    }

    /**
     * Geometry and color go to YozoAnnot; apStream is the last argument although it is declared
     * first.
     */
    public YozoFreeTextAnnot(int page, int type, int left, int top, int right, int bottom, int rotation, int width, int height, int color
            , String rc, String contents, String da, String ds, String it, String m, String nm, String apStream) {
        super(page, type, left, top, right, bottom, rotation, width, height, color);
        this.rc = rc;
        this.contents = contents;
        this.da = da;
        this.ds = ds;
        this.it = it;
        this.m = m;
        this.nm = nm;
        this.apStream = apStream;
    }


    public String getApStream() {
        return apStream;
    }

    public String getContents() {
        return contents;
    }

    public String getDa() {
        return da;
    }

    public String getDs() {
        return ds;
    }

    public String getIt() {
        return it;
    }

    public String getM() {
        return m;
    }

    public String getNm() {
        return nm;
    }

    public String getRc() {
        return rc;
    }

    public void setApStream(String apStream) {
        this.apStream = apStream;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setDa(String da) {
        this.da = da;
    }

    public void setDs(String ds) {
        this.ds = ds;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    /**
     * Appends the superclass text on a new line so both sets of fields appear.
     */
    @Override
    public String toString() {
        return "YozoFreeTextAnnot{" +
                "rc='" + rc + '\'' +
                ", contents='" + contents + '\'' +
                ", da='" + da + '\'' +
                ", ds='" + ds + '\'' +
                ", it='" + it + '\'' +
                ", m='" + m + '\'' +
                ", nm='" + nm + '\'' +
                ", apStream='" + apStream + '\'' +
                '}' + "\n" + super.toString();
    }
}
