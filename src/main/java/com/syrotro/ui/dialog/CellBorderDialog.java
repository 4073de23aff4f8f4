/*
 * Runs a full-screen dialog for editing cell borders: it reads a border model from the host
 * activity, mirrors its eight edge slots onto checkboxes, and writes the chosen line style, width
 * and color back into that model as edges are toggled or the none, outside and inside buttons are
 * clicked. The current style index, which points into two parallel tables, and the current packed
 * color are shared state that every edge writer reads, so the style list and color palette must
 * update them before an edge is applied. Two flags mute the checkbox listener and the preview
 * repaint during programmatic changes. Confirming hands the mutated model back to the activity
 * through an action call.
 */
package com.syrotro.ui.dialog;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.android.java.awt.Color;
import com.syrotro.AppFrameActivity;
import com.syrotro.ui.widget.LineDrawable;
import com.syrotro.ui.widget.OptionGroupAdapterAbstract;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.ui.widget.SSBorderPreview;
import com.syrotro.vivo.office.R;

import app.commonobj.style.ArrowStyle;

/**
 * Acts as its own listener for the style list, the color palette, the three preset image buttons
 * and all eight edge checkboxes, so each handler dispatches on the view or group id.
 */
public class CellBorderDialog extends FullScreenBaseDialog implements OptionGroupRecyclerView.Callback,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Line pattern ids, parallel to BORDER_LINE_THNS: entry i of both arrays together describes
     * style option i, and currentLineIndex indexes both. The two arrays must keep the same length
     * and order, because every (pattern, width) pair is unique and updateLineButtonColor maps a
     * pair back to its one index.
     */
    private final int[] BORDER_LINE_STYLE_IDS = {
            0,
            1,
            2,
            2,
            4,
            5,
            2,
            4,
            5,
            0,
            0,
            6,
    };

    /**
     * Line widths for each style option; for example index 3 is pattern 2 at 0.5 while index 2 is
     * pattern 2 at 0.25, so the width is what tells those two apart.
     */
    private final float[] BORDER_LINE_THNS = {
            0.75f,
            0.25f,
            0.25f,
            0.5f,
            0.5f,
            0.5f,
            1.5f,
            1.5f,
            1.5f,
            1.5f,
            2.25f,
            0.75f
    };
    private ImageView borderNoneView, borderOutsideView, borderInsideView;
    /**
     * Eight edge toggles, each bound to one slot of borderAttr: top to Mid, bottom to First, left
     * to End, right to Start, horizontal to Second, vertical to Third, left slope to Fourth and
     * right slope to Fifth.
     */
    private CheckBox borderTopView, borderHorizontalView, borderBottomView,
            borderRightSlopView, borderLeftView, borderVerticalView, borderRightView, borderLeftSlopView;
    private OptionGroupRecyclerView borderStyleView;
    private OptionGroupRecyclerView allBorderColorView;

    /**
     * Index into both line tables for the style that newly applied edges get.
     */
    private int currentLineIndex;
    /**
     * Palette position of currentLineColor, or -1 when the color read from the model is not in the
     * palette.
     */
    private int currentLineColorIndex;
    private AppFrameActivity activity;
    private SSBorderPreview ssBorderPreview;
    /**
     * When false, onCheckedChanged ignores events, so programmatic setChecked calls do not write
     * edge slots.
     */
    private boolean isNeedCheckChangedListener;
    /**
     * Gates rePaintPreview.
     */
    private boolean isNeedRepaint;
    /**
     * Border model taken from the activity; it is edited in place and also handed to the preview,
     * so each change shows on the next repaint.
     */
    private ArrowStyle borderAttr;
    private int currentLineColor;
    /**
     * Packed ARGB palette loaded from resources; its last entry serves as the default color.
     */
    private int[] allColors;

    public CellBorderDialog(AppFrameActivity context) {
        super(context);
        activity = context;
        setTitle(context.getResources().getString(R.string.yozo_ui_ss_option_title_cell_border));
        // Views must exist before initData fills them, and listeners are attached last so the
        // setChecked calls made in initData do not fire onCheckedChanged.
        initView();
        initData();
        initListener();
    }

    /**
     * Rebuilds the style list so every sample is drawn in currentLineColor, then re-selects
     * currentLineIndex; it is called after a color change and at the end of initData.
     */
    private void changeUpdateLineStyle() {
        borderStyleView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
            @Override
            public Object getItem(int index) {
                // Each item is an array of its position, the group id and a LineDrawable built
                // from the matching pattern and width entries.
                return new Object[]{index, R.id.yozo_ui_ss_option_id_cell_border_style_group,
                        new LineDrawable(activity, currentLineColor, BORDER_LINE_STYLE_IDS[index],
                                BORDER_LINE_THNS[index])};
            }

            @Override
            public int getItemCount() {
                return BORDER_LINE_STYLE_IDS.length;
            }
        });
        borderStyleView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_cell_border_style_group, currentLineIndex);
    }

    /**
     * Wraps the packed int color in a Color object for the model's setters.
     */
    private Color getLineColor() {
        return new Color(currentLineColor);
    }

    /**
     * Writes the bottom edge (the First slot): when checked it copies the current color, pattern
     * and width and clears the default flag; when unchecked it marks the pattern as -1 and clears
     * both the set and default flags.
     */
    private void initBottomButtonData() {

        if (borderBottomView.isChecked()) {
            borderAttr.setFirstSet(true);
            borderAttr.setFirstColor(getLineColor());
            borderAttr.setFirstIndex(BORDER_LINE_STYLE_IDS[currentLineIndex]);
            borderAttr.setFirstWidth(BORDER_LINE_THNS[currentLineIndex]);


            if (borderAttr.isFirstDefault()) {
                borderAttr.setFirstDefault(false);
            }

        } else {

            borderAttr.setFirstIndex(-1);
            borderAttr.setFirstSet(false);
            borderAttr.setFirstDefault(false);
        }
    }

    /**
     * Loads the palette, reads the model, derives the starting style and color from it, then syncs
     * the palette selection, preview, button visibility, checkbox states and style list.
     */
    private void initData() {
        TypedArray typedArray = activity.getResources()
                .obtainTypedArray(R.array.yozo_ui_option_group_font_color_group_all);
        int length = typedArray.length();
        allColors = new int[length];
        for (int i = 0; i < length; ++i) {
            // An entry that is not a color yields -1.
            allColors[i] = typedArray.getColor(i, -1);
        }
        // The TypedArray must be recycled once the colors have been copied into allColors.
        typedArray.recycle();
        borderAttr = (ArrowStyle) activity.getActionValue(147);
        isNeedRepaint = true;
        isNeedCheckChangedListener = true;
        // Must run before the palette selection and style list are set, since both read
        // currentLineColorIndex, currentLineColor and currentLineIndex.
        initLineStyleAndColor();
        allBorderColorView.setGroupCheckedItem(com.syrotro.vivo.pdf.R.id.yozo_ui_wp_option_id_circle_color_group,
                currentLineColorIndex);
        ssBorderPreview.setBorderAttr(borderAttr);
        // Only the first matching flag applies: getFlipped hides inside, horizontal and vertical;
        // otherwise getTailFlipped hides only vertical; otherwise isOutward hides only horizontal.
        if (borderAttr.getFlipped()) {
            borderInsideView.setVisibility(View.INVISIBLE);
            borderHorizontalView.setVisibility(View.INVISIBLE);
            borderVerticalView.setVisibility(View.INVISIBLE);
        } else if (borderAttr.getTailFlipped()) {

            borderVerticalView.setVisibility(View.INVISIBLE);
        } else if (borderAttr.isOutward()) {
            borderHorizontalView.setVisibility(View.INVISIBLE);
        }
        borderTopView.setChecked(borderAttr.isMidSet());
        borderBottomView.setChecked(borderAttr.isFirstSet());
        borderLeftView.setChecked(borderAttr.isEndSet());
        borderRightView.setChecked(borderAttr.isStartSet());
        borderHorizontalView.setChecked(borderAttr.isSecondSet());
        borderVerticalView.setChecked(borderAttr.isThirdSet());
        borderLeftSlopView.setChecked(borderAttr.isFourthSet());
        borderRightSlopView.setChecked(borderAttr.isFifthSet());
        // Runs last so the style list is drawn in the color picked by initLineStyleAndColor.
        changeUpdateLineStyle();
    }

    /**
     * Same pattern as the bottom writer, for the left edge stored in the End slot through the raw
     * index setter.
     */
    private void initLeftButtonData() {
        if (borderLeftView.isChecked()) {
            borderAttr.setEndSet(true);
            borderAttr.setEndColor(getLineColor());
            borderAttr.setEndIndexRaw(BORDER_LINE_STYLE_IDS[currentLineIndex]);
            borderAttr.setEndWidth(BORDER_LINE_THNS[currentLineIndex]);

            if (borderAttr.isEndDefault()) {
                borderAttr.setEndDefault(false);
            }
        } else {
            borderAttr.setEndIndexRaw(-1);
            borderAttr.setEndSet(false);
            borderAttr.setEndDefault(false);
        }
    }

    /**
     * Same pattern for the left slope, stored in the Fourth slot; here the set flag is written
     * after the line values.
     */
    private void initLeftObliqueButtonData() {
        if (borderLeftSlopView.isChecked()) {
            borderAttr.setFourthColor(getLineColor());
            borderAttr.setFourthIndex(BORDER_LINE_STYLE_IDS[currentLineIndex]);
            borderAttr.setFourthWidth(BORDER_LINE_THNS[currentLineIndex]);
            borderAttr.setFourthSet(true);
            if (borderAttr.isFourthDefault()) {
                borderAttr.setFourthDefault(false);
            }
        } else {
            borderAttr.setFourthIndex(-1);
            borderAttr.setFourthSet(false);
            borderAttr.setFourthDefault(false);
        }
    }


    /**
     * Picks the starting style and color from the model. Variant 0 gets the default: last palette
     * color and style 0. Variant 4 uses the End slot if it is set, otherwise the first set slot in
     * the order Mid, First, Start, Third, Second, Fourth, Fifth, and falls back to the default
     * when none is set. Any other variant reads the End slot directly. For example, with variant
     * 4, End unset and both First and Third set, First wins because it is checked before Third.
     */
    private void initLineStyleAndColor() {
        int lineId;
        float width;
        Color color;
        switch (borderAttr.getShapeVariant()) {
            case 0:
                currentLineColorIndex = allColors.length - 1;
                currentLineColor = allColors[currentLineColorIndex];
                currentLineIndex = 0;
                break;
            case 4:
                if (!borderAttr.isEndSet()) {
                    if (borderAttr.isMidSet()) {
                        lineId = borderAttr.getMidIndex();
                        width = borderAttr.getMidWidth();
                        color = borderAttr.getMidColor();
                    } else if (borderAttr.isFirstSet()) {
                        lineId = borderAttr.getFirstIndex();
                        width = borderAttr.getFirstWidth();
                        color = borderAttr.getFirstColor();
                    } else if (borderAttr.isStartSet()) {
                        lineId = borderAttr.getStartIndex();
                        width = borderAttr.getStartWidth();
                        color = borderAttr.getStartColor();
                    } else if (borderAttr.isThirdSet()) {
                        lineId = borderAttr.getThirdIndex();
                        width = borderAttr.getThirdWidth();
                        color = borderAttr.getThirdColor();
                    } else if (borderAttr.isSecondSet()) {
                        lineId = borderAttr.getSecondIndex();
                        width = borderAttr.getSecondWidth();
                        color = borderAttr.getSecondColor();
                    } else if (borderAttr.isFourthSet()) {
                        lineId = borderAttr.getFourthIndex();
                        width = borderAttr.getFourthWidth();
                        color = borderAttr.getFourthColor();
                    } else if (borderAttr.isFifthSet()) {
                        lineId = borderAttr.getFifthIndex();
                        width = borderAttr.getFifthWidth();
                        color = borderAttr.getFifthColor();

                    } else {
                        currentLineColorIndex = allColors.length - 1;
                        currentLineColor = allColors[currentLineColorIndex];
                        currentLineIndex = 0;
                        // Returns early because lineId, width and color are unassigned on this
                        // path.
                        return;
                    }
                } else {
                    lineId = borderAttr.getEndIndex();
                    width = borderAttr.getEndWidth();
                    color = borderAttr.getEndColor();
                }
                updateLineButtonColor(lineId, width, color);
                break;
            default:
                lineId = borderAttr.getEndIndex();
                width = borderAttr.getEndWidth();
                color = borderAttr.getEndColor();
                updateLineButtonColor(lineId, width, color);
                break;

        }
    }

    /**
     * Both option groups report to onGroupCheckedChanged, the image buttons to onClick and the
     * checkboxes to onCheckedChanged.
     */
    private void initListener() {
        allBorderColorView.setCallback(this);
        borderStyleView.setCallback(this);
        borderNoneView.setOnClickListener(this);
        borderOutsideView.setOnClickListener(this);
        borderInsideView.setOnClickListener(this);
        borderTopView.setOnCheckedChangeListener(this);
        borderHorizontalView.setOnCheckedChangeListener(this);
        borderBottomView.setOnCheckedChangeListener(this);
        borderRightSlopView.setOnCheckedChangeListener(this);
        borderLeftView.setOnCheckedChangeListener(this);
        borderVerticalView.setOnCheckedChangeListener(this);
        borderRightView.setOnCheckedChangeListener(this);
        borderLeftSlopView.setOnCheckedChangeListener(this);
    }

    /**
     * Horizontal inner edge, stored in the Second slot, using the same checked and unchecked
     * handling as the other edge writers.
     */
    private void initMidHorButtonData() {
        if (borderHorizontalView.isChecked()) {
            borderAttr.setSecondColor(getLineColor());
            borderAttr.setSecondIndex(BORDER_LINE_STYLE_IDS[currentLineIndex]);
            borderAttr.setSecondWidth(BORDER_LINE_THNS[currentLineIndex]);
            borderAttr.setSecondSet(true);
            if (borderAttr.isSecondDefault()) {
                borderAttr.setSecondDefault(false);
            }
        } else {
            borderAttr.setSecondIndex(-1);
            borderAttr.setSecondSet(false);
            borderAttr.setSecondDefault(false);
        }
    }

    /**
     * Vertical inner edge, stored in the Third slot.
     */
    private void initMidVerButtonData() {
        if (borderVerticalView.isChecked()) {
            borderAttr.setThirdColor(getLineColor());
            borderAttr.setThirdIndex(BORDER_LINE_STYLE_IDS[currentLineIndex]);
            borderAttr.setThirdWidth(BORDER_LINE_THNS[currentLineIndex]);
            borderAttr.setThirdSet(true);
            if (borderAttr.isThirdDefault()) {
                borderAttr.setThirdDefault(false);
            }
        } else {
            borderAttr.setThirdIndex(-1);
            borderAttr.setThirdSet(false);
            borderAttr.setThirdDefault(false);
        }
    }

    /**
     * Right edge, stored in the Start slot through the raw index setter.
     */
    private void initRightButtonData() {
        if (borderRightView.isChecked()) {
            borderAttr.setStartSet(true);
            borderAttr.setStartColor(getLineColor());
            borderAttr.setStartIndexRaw(BORDER_LINE_STYLE_IDS[currentLineIndex]);
            borderAttr.setStartWidth(BORDER_LINE_THNS[currentLineIndex]);
            if (borderAttr.isStartDefault()) {
                borderAttr.setStartDefault(false);
            }
        } else {
            borderAttr.setStartIndexRaw(-1);
            borderAttr.setStartSet(false);
            borderAttr.setStartDefault(false);
        }
    }


    /**
     * Right slope, stored in the Fifth slot.
     */
    private void initRightObliqueButtonData() {

        if (borderRightSlopView.isChecked()) {

            borderAttr.setFifthColor(getLineColor());
            borderAttr.setFifthIndex(BORDER_LINE_STYLE_IDS[currentLineIndex]);
            borderAttr.setFifthWidth(BORDER_LINE_THNS[currentLineIndex]);
            borderAttr.setFifthSet(true);
            if (borderAttr.isFifthDefault()) {
                borderAttr.setFifthDefault(false);
            }
        } else {

            borderAttr.setFifthIndex(-1);
            borderAttr.setFifthSet(false);
            borderAttr.setFifthDefault(false);
        }
    }

    /**
     * Top edge, stored in the Mid slot.
     */
    private void initTopButtonData() {
        if (borderTopView.isChecked()) {
            borderAttr.setMidSet(true);
            borderAttr.setMidColor(getLineColor());
            borderAttr.setMidIndexRaw(BORDER_LINE_STYLE_IDS[currentLineIndex]);
            borderAttr.setMidWidth(BORDER_LINE_THNS[currentLineIndex]);

            if (borderAttr.isMidDefault()) {
                borderAttr.setMidDefault(false);
            }
        } else {
            borderAttr.setMidIndexRaw(-1);
            borderAttr.setMidSet(false);
            borderAttr.setMidDefault(false);
        }

    }

    private void initView() {
        View rootView = View.inflate(activity,
                R.layout.yozo_ui_dialog_layout_ss_cell_border, null);
        setContainer(rootView);

        borderStyleView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_style);
        allBorderColorView = rootView.findViewById(R.id.yozo_ui_option_id_border_color_all);

        ssBorderPreview = rootView.findViewById(R.id.ss_border_preview);
        borderNoneView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_none);
        borderOutsideView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_outside_border);
        borderInsideView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_inside_border);

        borderTopView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_top_border);
        borderHorizontalView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_horizontal_border);
        borderBottomView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_bottom_border);
        borderRightSlopView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_right_slop_border);
        borderLeftView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_left_border);
        borderVerticalView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_vertical_border);
        borderRightView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_right_border);
        borderLeftSlopView = rootView.findViewById(R.id.yozo_ui_ss_option_id_cell_border_left_slop_border);

    }

    /**
     * postInvalidate only schedules a redraw of the preview, which reads the model it was given in
     * initData.
     */
    private void rePaintPreview() {
        if (isNeedRepaint) {
            ssBorderPreview.postInvalidate();
        }
    }

    /**
     * Finds the first table index whose pattern and width both equal the given pair; if none
     * matches, currentLineIndex stays unchanged. For example, pattern 0 at width 1.5 gives index
     * 9. A null color selects the last palette entry. A color missing from the palette keeps its
     * raw RGB with index -1, so no palette item is checked.
     */
    private void updateLineButtonColor(int lineId, float width, Color color) {

        for (int i = 0; i < BORDER_LINE_STYLE_IDS.length; ++i) {
            if (BORDER_LINE_STYLE_IDS[i] == lineId && BORDER_LINE_THNS[i] == width) {
                currentLineIndex = i;
                break;
            }
        }
        if (color != null) {
            currentLineColorIndex = -1;
            currentLineColor = color.getRGB();
            for (int i = 0; i < allColors.length; i++) {
                if (allColors[i] == color.getRGB()) {
                    currentLineColorIndex = i;
                    currentLineColor = allColors[currentLineColorIndex];
                    break;
                }
            }
        } else {
            currentLineColorIndex = allColors.length - 1;
            currentLineColor = allColors[currentLineColorIndex];
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isNeedCheckChangedListener) {
            return;
        }

        int id = buttonView.getId();
        if (id == R.id.yozo_ui_ss_option_id_cell_border_top_border) {
            borderAttr.setShapeVariant(4);
            initTopButtonData();
        } else if (id == R.id.yozo_ui_ss_option_id_cell_border_horizontal_border) {
            borderAttr.setShapeVariant(4);
            initMidHorButtonData();
        } else if (id == R.id.yozo_ui_ss_option_id_cell_border_bottom_border) {
            borderAttr.setShapeVariant(4);
            initBottomButtonData();
        } else if (id == R.id.yozo_ui_ss_option_id_cell_border_right_slop_border) {
            borderAttr.setShapeVariant(4);
            initRightObliqueButtonData();
        } else if (id == R.id.yozo_ui_ss_option_id_cell_border_left_border) {
            borderAttr.setShapeVariant(4);
            initLeftButtonData();
        } else if (id == R.id.yozo_ui_ss_option_id_cell_border_vertical_border) {
            borderAttr.setShapeVariant(4);
            initMidVerButtonData();
        } else if (id == R.id.yozo_ui_ss_option_id_cell_border_right_border) {
            borderAttr.setShapeVariant(4);
            initRightButtonData();
        } else if (id == R.id.yozo_ui_ss_option_id_cell_border_left_slop_border) {
            borderAttr.setShapeVariant(4);
            initLeftObliqueButtonData();
        } else {
            return;
        }
        rePaintPreview();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.yozo_ui_ss_option_id_cell_border_none) {
            // Muted so that the unchecking below does not run the edge writers, which would set
            // variant 4 and write -1 patterns over the cleared slots.
            isNeedCheckChangedListener = false;
            // The Second and Third slots are cleared only under these model conditions, while the
            // other six slots are always cleared.
            if (borderAttr.isSecondDefault() && borderAttr.getKind() == 1) {
                borderAttr.setSecondSet(false);
                borderAttr.setSecondDefault(false);
            }

            if (borderAttr.isBevel() || borderAttr.getTailFlipped()) {
                borderAttr.setSecondSet(false);
                borderAttr.setSecondDefault(false);
            }
            if (borderAttr.isBevel() || borderAttr.isOutward()) {
                borderAttr.setThirdSet(false);
                borderAttr.setThirdDefault(false);
            }
            borderAttr.setFourthSet(false);
            borderAttr.setFourthDefault(false);
            borderAttr.setFifthSet(false);
            borderAttr.setFifthDefault(false);
            borderAttr.setMidSet(false);
            borderAttr.setMidDefault(false);
            borderAttr.setFirstSet(false);
            borderAttr.setFirstDefault(false);
            borderAttr.setStartSet(false);
            borderAttr.setStartDefault(false);
            borderAttr.setEndSet(false);
            borderAttr.setEndDefault(false);
            borderAttr.clearState();
            borderTopView.setChecked(false);
            borderHorizontalView.setChecked(false);
            borderBottomView.setChecked(false);
            borderRightSlopView.setChecked(false);
            borderLeftView.setChecked(false);
            borderVerticalView.setChecked(false);
            borderRightView.setChecked(false);
            borderLeftSlopView.setChecked(false);
            isNeedCheckChangedListener = true;
        } else if (id == R.id.yozo_ui_ss_option_id_cell_border_outside_border) {
            // Both flags are lowered while the boxes are checked, then each edge writer is called
            // directly. setChecked(true) on a box that is already checked fires no event, so the
            // direct calls make sure all four edges get the current style even then. The repaint
            // happens once at the end.
            isNeedRepaint = false;
            isNeedCheckChangedListener = false;
            borderTopView.setChecked(true);
            borderBottomView.setChecked(true);
            borderLeftView.setChecked(true);
            borderRightView.setChecked(true);
            isNeedRepaint = true;
            isNeedCheckChangedListener = true;
            initTopButtonData();
            initBottomButtonData();
            initLeftButtonData();
            initRightButtonData();
        } else if (id == R.id.yozo_ui_ss_option_id_cell_border_inside_border) {
            // Same approach for the horizontal and vertical inner edges.
            isNeedRepaint = false;
            isNeedCheckChangedListener = false;
            borderHorizontalView.setChecked(true);
            borderVerticalView.setChecked(true);
            isNeedRepaint = true;
            isNeedCheckChangedListener = true;
            initMidHorButtonData();
            initMidVerButtonData();
        } else {
            return;
        }
        rePaintPreview();

    }

    @Override
    public void onGroupCheckedChanged(OptionGroupRecyclerView group, int id, int index) {
        int groupId = group.getId();
        if (groupId == R.id.yozo_ui_option_id_border_color_all) {
            currentLineColor = allColors[index];

            changeUpdateLineStyle();
        } else if (groupId == R.id.yozo_ui_ss_option_id_cell_border_style) {
            currentLineIndex = index;
        }
    }

    @Override
    public void onItemCheckedChanged(OptionGroupRecyclerView group, int id, boolean isChecked) {

    }

    @Override
    public void onItemClicked(OptionGroupRecyclerView group, int itemId) {

    }

    @Override
    public void processCancel() {
        dismiss();
    }

    @Override
    public void processOk() {
        // Hands the model, edited in place, back to the activity before the dialog closes.
        activity.performAction(146, borderAttr);
        dismiss();
    }


}
