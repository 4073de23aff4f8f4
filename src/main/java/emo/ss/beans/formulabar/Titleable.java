package emo.ss.beans.formulabar;

import android.widget.TextView;

/**
 * A component that has a title label. A text component without its own label asks the nearest
 * parent that is Titleable for it.
 */
public interface Titleable {

    /** The label that titles this component, or null. */
    TextView getTitleLabel();
}
