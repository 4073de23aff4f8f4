/*
 * Wraps a stored signature record and turns its JSON sign data into ink paths once, when the
 * object is built.
 */
package com.syrotro.pdf;

import com.github.barteksc.pdfviewer.drawing.InkPath;
import com.github.barteksc.pdfviewer.drawing.InkPaths;
import com.vivo.vcode.fastjson.JSON;
import com.vivo.vcode.fastjson.JSONArray;
import com.syrotro.android.file.object.dao.PdfSignInfo;

import java.util.ArrayList;

public class PdfSignature {
    private PdfSignInfo info;
    private ArrayList<InkPath> signatureData;


    /**
     * The sign data is a JSON array of arrays. Each non-empty inner array becomes one InkPath, in
     * order, and null or empty entries are skipped.
     */
    public PdfSignature(PdfSignInfo info) {
        this.info = info;
        this.signatureData = new ArrayList<>();
        JSONArray paths = JSON.parseArray(info.getSignData());
        if (paths.size() > 0) {
            for (int i = 0; i < paths.size(); i++) {
                if (paths.getJSONArray(i) != null && paths.getJSONArray(i).size() > 0) {
                    signatureData.add(InkPaths.fromJsonArray(paths.getJSONArray(i)));
                }
            }
        }
    }

    public PdfSignInfo getInfo() {
        return info;
    }

    /**
     * Returns the list itself, so callers share it and can change it.
     */
    public ArrayList<InkPath> getSignatureData() {
        return signatureData;
    }

}
