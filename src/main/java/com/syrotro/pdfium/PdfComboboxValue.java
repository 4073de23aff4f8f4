/*
 * Holds a combo box's options and the index of its checked option; both fields start null.
 */
package com.syrotro.pdfium;

import java.util.List;

public class PdfComboboxValue {

    /**
     * An Integer, so null can mean no option is checked; unbox only after a null check.
     */
    private Integer checkedIndex;
    private List<Opts> opts;

    public Integer getCheckedIndex() {
        return checkedIndex;
    }

    public List<Opts> getOpts() {
        return opts;
    }

    public void setCheckedIndex(Integer checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

    public void setOpts(List<Opts> opt) {
        this.opts = opt;
    }

    public static class Opts {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
