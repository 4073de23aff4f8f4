/*
 * Turns the state of a word-processing view into one integer status code, then refreshes the
 * status manager, font-size flags and style list from that code. update is the entry point:
 * getFinalCode takes the code from computeStatus and may replace some negative codes with a hint
 * code. The result is compared with the previous code held in minDistance, and apply runs every
 * time. Codes 100 to 104, 106 and 112 count as special and reset the enabled state. Negative codes
 * are bitwise complements of object types, so type 5 becomes -6. actionMap maps each displayed
 * style entry back to its style name.
 */
package emo.wp.control;

import app.util.TextStyle;
import app.ui.labels2.StyleLabels;
import app.solid.SolidLinkUtils;

import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.list.BNUtility;

import java.util.Hashtable;

public class WpStatusControl extends emo.simpletext.control.WordStatusCalculator {
	@Override
    public int getCode(emo.simpletext.control.SimpleTextView ctrl) {
        return computeStatus(ctrl, true);
    }

    /**
     * Calculates the status code based on selection and edit mode.
     */
    private int computeStatus(emo.simpletext.control.SimpleTextView ctrl,
            boolean computeDrawTextbox) {
        app.editor.EditorController mediator = ctrl.getMediator();
        // With no mediator no shape state can be read, so the neutral code 106 is returned; as a
        // result every other code is computed with a mediator present, which getHintCode and apply
        // rely on.
        if (mediator == null) {
            return 106;
        }
        int editMode = mediator.getView().getEditMode();
        // Null here means no shape is selected, and control drops to the text-selection checks
        // after this block.
        app.editor.ShapeObject[] objects = emo.commonkit.ShapeHelper.filterShapes(mediator
                .getSelectedObjectsAndComment(2));
        if (objects != null) {
            // The default 7 survives only when a single type-1 object holds a TextObject.
            int code = 7;
            if (editMode == 0) {
                if (objects.length == 1) {
                    int type = objects[0].getObjectType();
                    if (type == 22) {
                        // After comments are removed, no text-holding objects gives 107, some
                        // gives 108 and all gives 109; a lone type-22 object that holds text and
                        // is not an empty link gives 109.
                        if (computeDrawTextbox) {
                            objects = emo.commonkit.ShapeHelper.excludeComments(objects);
                            int selType = getSelectionType(objects);
                            if (selType == 0) {
                                return 107;
                            }
                            if (selType == 1) {
                                return 108;
                            }
                            if (selType == 2) {
                                return 109;
                            }
                        }
                        code = type;
                    } else if (type == 1) {
                        if (!(objects[0].getDataByPointer() instanceof TextObject)) {
                            if (objects[0].isInkMark()) {
                                code = 105;
                            } else {
                                code = type;
                            }
                        }
                    } else {
                        code = type;
                    }
                    // layout type 6 is reported as the bitwise complement of the code
                    return objects[0].getLayoutType() == 6 ? ~code : code;
                }
                // Several objects in edit mode 0 are graded only by how many hold text, giving
                // 107, 108 or 109.
                objects = emo.commonkit.ShapeHelper.excludeComments(objects);
                int selectionType = getSelectionType(objects);
                if (selectionType == 0) {
                    return 107;
                }
                if (selectionType == 1) {
                    return 108;
                }
                if (selectionType == 2) {
                    return 109;
                }
            } else {
                // Outside edit mode 0 only the first object's type is consulted, except that type
                // 21 also needs exactly two objects to give 110.
                if (editMode == 2) {
                    return 102;
                }
                if (editMode == 1) {
                    int type = objects[0].getObjectType();
                    if (type != 7 && type != 1 && type != 22) {
                        if (type == 23) {
                            return 101;
                        }
                        if (type == 18) {
                            return 103;
                        }
                        if (type == 28) {
                            return 104;
                        }
                        if (objects.length == 2 && type == 21) {
                            return 110;
                        }
                        // Any other type is reported as its complement, for example type 2 gives
                        // -3, which getFinalCode may later swap for a hint code.
                        return ~type;
                    }
                    // Types 7, 1 and 22 in edit mode 1 all give 100.
                    return 100;
                }
                if (editMode == 5) {
                    return 113;
                }
            }
            return 106;
        }
        if (editMode == 5) {
            return 113;
        }
        // No shape selected: in a worksheet or link-range selection the status manager chooses
        // between shape offset (100), link selection (101) and warp link range (112), checked in
        // that order; everything else gives 106.
        emo.simpletext.control.StatusManager statusMgr = ctrl.getStatusManager();
        if (statusMgr.isSelectWorkSheet() || statusMgr.isSelectLinkRange()) {
            if (TextControl.isShapeOffset(ctrl.getSelectionStart())) {
                return 100;
            }
            if (SelectionOps.isLinkSelection(ctrl, ctrl
                    .getSelectionStart())) {
                return 101;
            }
            if (statusMgr.isSelectWarpLinkRange()) {
                return 112;
            }
        }
        return 106;
    }

    private int toLevelCode(int code) {
        // Groups codes into levels: 5 becomes 3, 3 and 4 become 2, 1 and 2 become 1, 0 stays 0,
        // and anything else becomes -1.
        if (code == 5) {
            code = 3;
        } else if (code == 3 || code == 4) {
            code = 2;
        } else if (code == 1 || code == 2) {
            code = 1;
        } else if (code == 0) {
            code = 0;
        } else {
            code = -1;
        }
        return code;
    }

    private boolean isEditableObject(app.editor.ShapeObject shape) {
        // Linked objects whose link has no content count as editable and are never counted as text
        // in getSelectionType.
        return emo.commonkit.ShapeHelper.isLinked(shape) && !SolidLinkUtils.hasContent(shape);
    }

    @Override
    public int getSelectionType(app.editor.ShapeObject[] objects) {
        // Counts objects that hold a TextObject and are not editable links, then grades the count:
        // none gives 0, all gives 2, some gives 1. For example three objects with two holding text
        // give 1, and an empty array gives 0.
        int count = 0;
        for (int i = 0; i < objects.length; i++) {
            if (!isEditableObject(objects[i])) {
                if (objects[i].getDataByPointer() instanceof TextObject) {
                    count++;
                }
            }
        }

        int type = -1;
        if (count == 0) {
            type = 0;
        } else if (count == objects.length) {
            type = 2;
        } else if (count > 0 && count < objects.length) {
            type = 1;
        }
        return type;
    }

    @Override
    protected int getFinalCode(emo.simpletext.control.SimpleTextView ctrl) {
        int code = getCode(ctrl);
        // These are the complements of object types 2, 8, 6, 5, 0, 24, 14, 3, 9, 16 and 17. Only
        // for them is the hint consulted, and only a hint of 111 or 110 replaces the code, so
        // hints of -1 and 101 are ignored.
        if (code == -3
                || code == -9
                || code == -7
                || code == -6
                || code == -1
                || code == -25
                || code == -15
                || code == -4
                || code == -10
                || code == -17
                || code == -18) {
            int newCode = getHintCode(ctrl);
            if (newCode == 111
                    || newCode == 110) {
                code = newCode;
            }
        }
        return code;
    }

    @Override
    public void update(boolean force, emo.simpletext.control.SimpleTextView ctrl) {
        // A null view is ignored and nothing is refreshed.
        if (ctrl == null) {
            return;
        }
        // initialized asks for a one-time reset of the enabled state and is cleared by the first
        // update that sees it.
        if (initialized) {
            ctrl.getStatusManager().initStatusEnabled();
            initialized = false;
        }
        int code = getFinalCode(ctrl);
        // Codes that trigger the full refresh even when the code is unchanged since the last
        // update.
        boolean isLinkText = code == 18
                || code == -19
                || code == 7
                || code == -8
                || code == 104
                || code == 28
                || code == -29;
        // minDistance holds the previous final code; Integer.MAX_VALUE means none is stored yet,
        // so the first update always refreshes.
        if (this.minDistance != code || force || isLinkText
                || this.minDistance == Integer.MAX_VALUE) {
            if (isSpecialStatus(this.minDistance)) {
                if (isSpecialStatus(code)) {
                    isLinkText = false;
                }
            }

            // The enabled state is reset when the new code is special or in the set above; the
            // stored code and font-size flags are then updated.
            if (isSpecialStatus(code) || isLinkText) {
                ctrl.getStatusManager().initStatusEnabled();
            }
            this.minDistance = code;
            applyFontSizeFlags(ctrl, code);
        }

        // apply runs on every update, whether or not the code changed.
        apply(ctrl, code);
    }

    @Override
    protected void markInitialized() {
        if (initialized) {
            initialized = false;
        }
    }

    public void onAttach(emo.simpletext.control.SimpleTextView ctrl) {
        app.editor2.EditWordHolder holder = TextControl.getEditWordHolder(ctrl);
        if (holder != null) {
            holder.isOpen();
        }
        if (ctrl instanceof EWord) {
            boolean isCollectMode = ((EWord) ctrl).isCollectMode();
        }
    }

    @Override
    public void onAction(int docMode, emo.simpletext.control.SimpleTextView ctrl) {}

    @Override
    protected void apply(emo.simpletext.control.SimpleTextView view, int code) {
        int docMode = TextControl.getDocType(view.getDocument());
        boolean isLinkSelection = SelectionOps.isLinkSelection(view,
                view.getSelectionStart());
        // Doc type 2 with the caret inside a link selection is handed to onAction as type 0, and
        // pending state is reset.
        if (isLinkSelection && docMode == 2) {
            docMode = 0;
            onAction(docMode, view);
            resetPending();
        } else {
            onAction(docMode, view);
        }
        updateCollectMode(view);
        // Codes 18 and -19, type 18 either plain or complemented, refresh the shared current
        // graphics.
        if (code == 18
                || code == -19) {
            MainApp.getInstance().getMainControl()
                    .getAutoShapeManager();
            app.editor.AttributeResolver.currentGraphics.refresh();
        }
        int viewTypeForZoom = view.getViewTypeForZoom();
        onZoomChanged(view, viewTypeForZoom);
        // lastCode follows the paragraph level at the caret's focus offset, but only when its
        // level group from toLevelCode changes.
        long f_pos = view.getCaret().getFocusOffset();
        updateLastLevel(TextControl.getParagraphLevel(f_pos));
        refreshSelectedObjects(view);
        checkLayoutTypes(view);

        onBeforeStatus(view);
        prepareDocument(view);
        touchDocument(view);
        onStatusCodeChanged(code);
        boolean isWord = view instanceof EWord;
        boolean isParaEditing = false;
        if (isWord) {
            isParaEditing = view.getAdjustParaHandler().isParaEditing;
        }
        boolean isInkMark = view.getMediator() != null && view.getMediator().getView().isInkMark();
		applyFlag(TextControl.getSelectTextStatus(view));
        boolean isBarVisible = shouldShowBar(view, code);
        boolean isCollectMode = false;
        if (isWord) {
            isCollectMode = ((EWord) view).isCollectMode();
        }
        boolean isVisible = isSpecialViewAllowed(view);
        // Argument 0 takes its visibility from isSpecialViewAllowed, always false in this class;
        // argument 1 is hidden only for view type 23.
        view.getControlHandler().onStateChanged(view, 0, isVisible);
        view.getControlHandler().onStateChanged(view, 1,
                isStatusVisible(view));
        // The status manager is rebuilt in a fixed order: init, selection state from the selection
        // array and range, then the standard bar and view menu, before any code-specific bars are
        // set.
        view.getStatusManager().init();
        view.getStatusManager().initStatusSet(view.getSelectionArray2(), view.getSelectionStart(), view.getSelectionEnd());
        view.getStatusManager().setStandardBar();
        view.getStatusManager().setViewMenu();
        applyStatusExtras(view, code);
        // Code 102 stops after the header and footer bar, so the style list is not refreshed for
        // it.
        if (code == 102) {
            view.getStatusManager().setHeadFootBar();
            return;
        }
        if (isSpecialStatus(code) == false) {
            // Non-special codes arise only when a mediator was present, so getMediator is called
            // here without a null check; the selected objects format the object bars.
            app.editor.ShapeObject objs[] = emo.commonkit.ShapeHelper.filterShapes(view.getMediator()
                    .getSelectedObjects());
            view.getStatusManager().updateWpSelObjFormat(objs, code);
            if (code == 110
                    && view.getStatusManager().isSelectWorkSheet()) {
                view.getStatusManager().updateWPStatus();
            } else {
                view.getStatusManager().setHeadFootBar();
            }
        } else {
           view.getStatusManager().updateWPStatus();
        }
        // While link pasting is on, it stays on only if at least one link object exists.
        if (emo.system.link.pastelink.PasteLinkUtils.isLinkPasting()) {
            emo.system.link.pastelink.DocumentLinkable[] linkajbe = emo.system.link.pastelink.PasteLinkUtils
                    .getAllLinkObjects();
            emo.system.link.pastelink.PasteLinkUtils.setLinkPasting(linkajbe != null && linkajbe.length > 0);
        }
        // A null key keeps the current style category, so the list is rebuilt for it.
        fillStyleNames(view, null);
    }
    
    public boolean isSpecialViewAllowed(emo.simpletext.control.SimpleTextView view) {
        return false;
    }

   
    public boolean shouldShowBar(emo.simpletext.control.SimpleTextView view, int code) {
        // The bar is hidden for view type 23, for code 102 and for doc types 2, 3, 6 and 7.
        boolean readOnly = code == 102;
        int viewType = view.getViewType();
        int docMode = TextControl.getDocType(view.getDocument());
        return viewType != 23
                && docMode != 2
                && docMode != 3
                && docMode != 6
                && !readOnly
                && docMode != 7;
    }

   
    public boolean isStatusVisible(emo.simpletext.control.SimpleTextView view) {
        int viewType = view.getViewType();
        return viewType != 23;
    }

    public void fillStyleNames(emo.simpletext.control.SimpleTextView view, String keyItem) {
        doc.model.api.Document2 document = view.getDocument();
        STAttrStyleManager manager = (emo.wp.model.WPStyleManager) document.getAttributeStyleManager();
        ESimpleAttributeSet set;
        // With no key given and none stored, the valid-styles category becomes the default. A key
        // equal to the stored one returns early without rebuilding, and a null key rebuilds the
        // stored category.
        if (keyItem == null && this.keyString == null) {
            keyItem = StyleLabels.validStyles;
            this.keyString = keyItem;
        } else if (keyItem != null) {
            if (this.keyString != null) {
                if (this.keyString.equals(keyItem)) {
                    return;
                }
                this.keyString = keyItem;
            }
        }
        String[] names = null;
        if (this.keyString.equals(StyleLabels.stylesInUse)) {
            names = document.getAttributeStyleManager().getUsingStyleNames();
        } else if (this.keyString.equals(StyleLabels.validStyles)) {
            names = document.getAttributeStyleManager().getValidStyleNames();
        } else if (this.keyString.equals(StyleLabels.allStyles)) {
            names = document.getAttributeStyleManager().getAllStyleNames();
        } else if (this.keyString.equals(StyleLabels.userDefinedStyles)) {
            names = document.getAttributeStyleManager().getCustomizedStyleNames();
        }
        // An unrecognised category leaves names null, and nothing is built.
        if (names == null) {
            return;
        }
        int count = names.length;
        float[] sizes = new float[count];
        String[] dims = new String[count];
        String sizeStr = "";

        // actionMap is created once and reused; entries are added and never removed here, so
        // display strings from earlier calls stay mapped.
        this.actionMap = this.actionMap == null ? new Hashtable<Object, Object>() : this.actionMap;
        set = new ESimpleAttributeSet();
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                continue;
            }
            set.setAttributes(manager.getStyle(names[i]));
            sizes[i] = manager.getFontSize(set);
            // The size text is a leading space for sizes below 10, then the size truncated to int,
            // so 9.5 gives " 9" and 12 gives "12", before padding with the unit name.
            sizeStr = sizes[i] < 10 ? " " : "";
            sizeStr = sizeStr + (int) sizes[i];
            sizeStr = TextControl.padText(sizeStr, emo.commonkit.Units
                    .getUnitName(), " ");
            int index = manager.getStyleIndex(names[i]);
            int type = manager.getBNIndex(set);
            byte level = manager.getBNLevel(set);
            // Styles with list numbering get one space per level, followed by the list text for
            // the style's index.
            if (type >= 0 && level >= 0) {
                for (int j = 0; j < level; j++) {
                    sizeStr = sizeStr.concat(" ");
                }
                Object prefix = BNUtility.getListTextInStyle(document, index);
                if (prefix instanceof String) {
                    sizeStr = sizeStr.concat((String) prefix);
                }
            }
            // Each entry is the size part plus the name with two spaces on each side; the entry
            // string is the map key, so a picked entry resolves to its style name.
            sizeStr += "  " + names[i] + "  ";
            dims[i] = sizeStr;
            this.actionMap.put(dims[i], names[i]);
        }
    }

    protected boolean isSpecialStatus(int code) {
        // Codes not tied to a selected object's type; 105 and 107 to 111 fall outside this set.
        return code == 106
                || code == 100
                || code == 101
                || code == 104
                || code == 102
                || code == 103
                || code == 112;
    }

    public void updateLastLevel(int level) {
        // Stores the new level only when its level group differs: lastCode 3 and level 4 both
        // group to 2, so nothing changes.
        if (toLevelCode(lastCode) != toLevelCode(level)) {
            lastCode = level;
        }
    }

    private int getHintCode(emo.simpletext.control.SimpleTextView ctrl) {
        // Reached only from getFinalCode for complemented codes, which exist only when a mediator
        // was present, so there is no null check; unlike computeStatus it uses the unfiltered
        // selection.
        app.editor.EditorController mediator = ctrl.getMediator();
        app.editor.ShapeObject[] shapes = mediator.getSelectedObjectsAndComment(2);
        if (shapes == null) {
            return -1;
        }
        // Only edit mode 1 with a type outside 7, 1 and 22 yields a hint: 101 for type 23, 111
        // when the objects' offset is in a link selection, 110 for a shape offset, otherwise -1.
        if (mediator.getView().getEditMode() == 1) {
            int type = shapes[0].getObjectType();
            if (type == 7
                    || type == 1
                    || type == 22) {
            } else {
                if (type == 23) {
                    return 101;
                }
                long offset = (SelectionOps.getObjectsOffset(ctrl.getDocument(), shapes));
                if (SelectionOps.isLinkSelection(ctrl, offset)) {
                    return 111;
                }
                if (TextControl.isShapeOffset(offset)) {
                    return 110;
                }
            }
        }
        return -1;
    }

    private void checkLayoutTypes(emo.simpletext.control.SimpleTextView ctrl) {
        if (ctrl.getMediator() == null) {
            return;
        }
        app.editor.ShapeObject[] shapes = emo.commonkit.ShapeHelper.filterShapes(ctrl.getMediator()
                .getSelectedObjectsAndComment(2));
        if (shapes == null) {
            return;
        }
        byte layout = shapes[0].getLayoutType();
        for (int i = 1; i < shapes.length; i++) {
            if (shapes[1].getLayoutType() != layout) {
                layout = -1;
            }
        }
    }

    private void refreshSelectedObjects(emo.simpletext.control.SimpleTextView ctrl) {
        // Passes null objects when there is no mediator; the value 8 goes to onObjectsChanged,
        // whose body is empty in this class.
        app.editor.ShapeObject objects[] = ctrl.getMediator() == null ? null : emo.commonkit.ShapeHelper.filterShapes(ctrl.getMediator()
                .getSelectedObjectsAndComment(2));
        this.onObjectsChanged(objects, ctrl, 8);
    }

    private void onBeforeStatus(emo.simpletext.control.SimpleTextView view) {}

    private void prepareDocument(emo.simpletext.control.SimpleTextView view) {
        doc.model.api.Document2 doc = (view.getDocument());
    }

    public void touchDocument(emo.simpletext.control.SimpleTextView view) {
        doc.model.api.Document2 document = (view.getDocument());
    }
    
    public void onStatusCodeChanged(int code) {
    }
    
    private void applyStatusExtras(emo.simpletext.control.SimpleTextView view, int code) {}
    
    @Override
    public void dispose() {
        // Clearing keyString makes the next fillStyleNames call fall back to the valid-styles
        // default.
        actionMap = null;
        keyString = null;
    }
    
    public void onZoomChanged(emo.simpletext.control.SimpleTextView view, int viewTypeForZoom) {
        
    }
    
    private void resetPending() {}
    
    public void updateCollectMode(emo.simpletext.control.SimpleTextView view) {
        if (view instanceof EWord) {
            ((EWord) view).isCollectMode();
        }
    }
    
    protected void onObjectsChanged(app.editor.ShapeObject[] objects, emo.simpletext.control.SimpleTextView ctrl, int code) {
        
    }
    
    protected void applyFontSizeFlags(emo.simpletext.control.SimpleTextView ctrl, int code) {
        // Flags are written into the shared TextStyle.instance, so every view sees them; a code in
        // neither group leaves the attributes unchanged.
        Boolean valueDisable = Boolean.valueOf(false);
        Boolean valueEnable = Boolean.valueOf(true);
        TextStyle style;
        switch (code) {
            case -22:
            case -16:
            case 15:
            case 21:
            case 112:
            case -2:
            case 1:
                // The first group enables 20, 21 and 22 and disables 956 to 971, 974 and 978 to
                // 982.
                style = TextStyle.instance;
                style.attributes.put(22, valueEnable);
                style.attributes.put(20, valueEnable);
                style.attributes.put(21, valueEnable);
                style.attributes.put(956, valueDisable);
                style.attributes.put(957, valueDisable);
                style.attributes.put(958, valueDisable);
                style.attributes.put(959, valueDisable);
                style.attributes.put(960, valueDisable);
                style.attributes.put(961, valueDisable);
                style.attributes.put(962, valueDisable);
                style.attributes.put(963, valueDisable);
                style.attributes.put(964, valueDisable);
                style.attributes.put(965, valueDisable);
                style.attributes.put(966, valueDisable);
                style.attributes.put(967, valueDisable);
                style.attributes.put(968, valueDisable);
                style.attributes.put(969, valueDisable);
                style.attributes.put(970, valueDisable);
                style.attributes.put(971, valueDisable);
                style.attributes.put(974, valueDisable);
                style.attributes.put(978, valueDisable);
                style.attributes.put(979, valueDisable);
                style.attributes.put(980, valueDisable);
                style.attributes.put(981, valueDisable);
                style.attributes.put(982, valueDisable);
                break;
            case -36:
            case -25:
            case -9:
            case 8:
            case 24:
            case -7:
            case -6:
            case -1:
            case 0:
            case 5:
            case 6:
                // The second group disables 956 to 977 and 983 and leaves 20 to 22 as they are.
                style = TextStyle.instance;
                style.attributes.put(956, valueDisable);
                style.attributes.put(957, valueDisable);
                style.attributes.put(958, valueDisable);
                style.attributes.put(959, valueDisable);
                style.attributes.put(960, valueDisable);
                style.attributes.put(961, valueDisable);
                style.attributes.put(962, valueDisable);
                style.attributes.put(963, valueDisable);
                style.attributes.put(964, valueDisable);
                style.attributes.put(965, valueDisable);
                style.attributes.put(966, valueDisable);
                style.attributes.put(967, valueDisable);
                style.attributes.put(968, valueDisable);
                style.attributes.put(969, valueDisable);
                style.attributes.put(970, valueDisable);
                style.attributes.put(971, valueDisable);
                style.attributes.put(972, valueDisable);
                style.attributes.put(973, valueDisable);
                style.attributes.put(974, valueDisable);
                style.attributes.put(975, valueDisable);
                style.attributes.put(976, valueDisable);
                style.attributes.put(977, valueDisable);
                style.attributes.put(983, valueDisable);
                break;
        }
    }
    
    public void applyFlag(boolean flag) {
    }
    
}
