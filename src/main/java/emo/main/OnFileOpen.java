/*
 * Receives onInitUI and the end-of-open notices that carry a SheetView or an EWord.
 */
package emo.main;

import emo.ss.ctrl.SheetView;
import emo.wp.control.EWord;

public interface OnFileOpen {
    public void onInitUI();

    public void onSSOpenEnd(SheetView sheetView);

    public void onWpOpenEnd(EWord eWord);
}
