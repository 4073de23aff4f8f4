/*
 * Undoes and redoes a single change to a named style through the document's WPStyleManager, chosen
 * by actionType. The types are 0 to set attributes, 3 to add a style, 4 to remove one, 5 to rename
 * and 6 to change its type, so 3 and 4 are each other's inverse. Every undo and redo first runs
 * the base step, resets the manager's font arrays and calls prepareChange, then performs the
 * action or its inverse. The style index is looked up once, in the constructor, and reused when a
 * style is added back.
 */
package emo.wp.model.undo;

import doc.model.api.Document2;
import emo.commonkit.font.FontCache;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;

public class StyleUndoEdit2 extends UndoEdit2 {
    private Document2 document;
    private int actionType;
    private String oldName;
    private String styleName;
    private short[] oldAttrs;
    private short[] newAttrs;
    private int oldType;
    private int newType;
    /**
     * -1 when the name was not found at construction; then addStyle2 is called without an index.
     */
    private int styleIndex = -1;

    public StyleUndoEdit2(Document2 doc, int type, String oldName,
                          String name, int oldStyleType, int newStyleType,
                          short[] oldAttrs, short[] newAttrs, int[] oldAncessorIndex, int[] newAncessorIndex) {
        this.document = doc;
        this.actionType = type;
        this.oldName = oldName;
        this.styleName = name;
        this.oldAttrs = oldAttrs;
        this.newAttrs = newAttrs;
        this.oldType = oldStyleType;
        this.newType = newStyleType;
        // Read from the manager's state at construction, before either undo or redo has run.
        styleIndex = doc.getAttributeStyleManager().getStyleIndex(name);
    }

    /**
     * Releases the document, names and attribute arrays and resets the index; the action and the
     * two types are kept.
     */
    @Override
    public void die() {
        document = null;
        oldName = null;
        styleName = null;
        oldAttrs = null;
        newAttrs = null;
        styleIndex = -1;
    }

    private void notifyChanged(boolean redo) {
    }

    @Override
    public boolean redo() {
        super.redo();
        WPStyleManager wpStyleManager = (WPStyleManager) document
                .getAttributeStyleManager();
        FontCache.resetFontArrays(wpStyleManager);
        wpStyleManager.prepareChange();
        switch(actionType) {
            // Applies newAttrs; when list handler 5 exists, BNUtility fills formatCount for the
            // move from oldAttrs to newAttrs and the list handler adjusts all numbering with it.
            case 0:
                wpStyleManager.setStyle(styleName, newAttrs);
                if (FUtilities.existHandler(5, document)) {
                    ArrayList<Integer> formatCount = new ArrayList<Integer>();
                    BNUtility.changeStyle(document, formatCount, oldAttrs,
                            newAttrs);
                    ((ListHandler) document.getHandler(5))
                            .adjustAllBNSequence(formatCount, false);
                }
                TextUtils2.fireFieldChanged(document);
                break;
            // Returns at once, skipping the field-change event and notifyChanged.
            case 4:
                wpStyleManager.removeStyle(styleName);
                return true;
            // Finds the style by its old name and gives it the new one; undo looks it up by the
            // new name and restores the old.
            case 5:
                wpStyleManager.setStyleName(wpStyleManager
                        .getStyleIndex(oldName), styleName);
                break;
            // Adds the style at the index remembered at construction when there was one, otherwise
            // wherever addStyle2 places it, then fires a field change.
            case 3: { if (styleIndex != -1){ wpStyleManager
                    .addStyle2(newAttrs, styleName, newType, styleIndex);
            }else {
                wpStyleManager.addStyle2(newAttrs, styleName, newType);
            }

                TextUtils2.fireFieldChanged(document);
            }
            break;
            case 6:
                wpStyleManager.setStyleType(wpStyleManager.getStyleIndex(styleName),
                        newType);
                notifyChanged(false);
                return true;
            // Unknown action types change nothing and still report success.
            default:
                return true;
        }
        notifyChanged(true);
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        WPStyleManager wpStyleManager = (WPStyleManager) document
                .getAttributeStyleManager();
        wpStyleManager.prepareChange();
        FontCache.resetFontArrays(wpStyleManager);
        switch(actionType) {
            case 0:
                wpStyleManager.setStyle(styleName, oldAttrs);
                // Stays null without handler 5, and then list numbering is left as it is.
                ListHandler listHandler;
                if (FUtilities.existHandler(5, document)) {
                    listHandler = (ListHandler) document
                            .getHandler(5);
                } else {
                    listHandler = null;
                }
                // Undo recomputes list numbering from the new attributes back to the old;
                // redo of case 0 recomputes it from the old attributes to the new.
                if (listHandler != null) {
                    ArrayList<Integer> formatCount = new ArrayList<Integer>();
                    BNUtility.changeStyle(document, formatCount, newAttrs,
                            oldAttrs);
                    listHandler.adjustAllBNSequence(formatCount, false);
                }
                TextUtils2.fireFieldChanged(document);
                break;
            case 5:
                wpStyleManager.setStyleName(wpStyleManager
                        .getStyleIndex(styleName), oldName);
                break;
            // Re-creates the removed style from newAttrs and newType, at its old index when known;
            // when oldType is 1, the index returned by addStyle2 is also marked as in use.
            case 4: {

                int i = -1;
                if (styleIndex != -1){

                    i = wpStyleManager
                            .addStyle2(newAttrs, styleName, newType, styleIndex);

                }else
                    i = wpStyleManager.addStyle2(newAttrs, styleName, newType);

                if(oldType == 1)
                    wpStyleManager.addStyleInUse(i);

                TextUtils2.fireFieldChanged(document);
            }
            break;
            // Undoing an add removes the style by name and returns without firing a field change.
            case 3:
                wpStyleManager.removeStyle(styleName);
                return true;
            // Restores oldType on the style found by name.
            case 6: {
                wpStyleManager.setStyleType(
                        wpStyleManager.getStyleIndex(styleName), oldType);
                notifyChanged(false);
            }
            return true;
            default:
                return true;
        }
        notifyChanged(true);
        return true;
    }

}
