package emo.ss.model;

import android.app.AlertDialog;
import android.content.DialogInterface;

import emo.interfaces.ss.SheetObjects;
import emo.ss.ctrl.SheetView;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.pivot.model.PivotCellLayout;

/**
 * The field list of a pivot table: every source field of the pivot, checked when it stands on the
 * page, row, column or data area, under the pivot's name. PivotTableUtils opens it over the sheet
 * view (or refreshes it) when an item cannot take the name typed for it, and hides it when the
 * active cell of the sheet leaves every pivot. The list shows the pivot's layout; it does not
 * change it.
 */
public final class FieldListPanel {

    private static AlertDialog panel;
    private static SheetObjects shownPivot;

    private FieldListPanel() {
    }

    public static boolean isShowing() {
        return panel != null && panel.isShowing();
    }

    /** Opens the field list of the pivot over the view (a pivot without a definition opens none). */
    public static void show(SheetObjects pivot, SheetView view) {
        if (panel != null) {
            panel.dismiss();
            panel = null;
            shownPivot = null;
        }
        if (!(pivot instanceof PivotCellLayout) || view == null) {
            return;
        }
        PivotDataModel model = ((PivotCellLayout) pivot).getDataModel();
        if (model == null) {
            return;
        }
        LineItem[] fields = model.getLineItemArray();
        String[] names = new String[fields.length];
        final boolean[] placed = new boolean[fields.length];
        for (int i = 0; i < fields.length; i++) {
            LineItem field = fields[i];
            names[i] = field.getDisplayName();
            placed[i] = model.getPageFields().contains(field) || model.getRowFields().contains(field)
                    || model.getColumnFields().contains(field) || model.getDataFields().contains(field);
        }
        panel = new AlertDialog.Builder(view.getContext())
                .setTitle(model.getName())
                .setMultiChoiceItems(names, placed, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // the check keeps telling whether the field is placed
                        ((AlertDialog) dialog).getListView().setItemChecked(which, placed[which]);
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .create();
        shownPivot = pivot;
        panel.show();
    }

    /**
     * Shows the fields of the pivot in the open list: another pivot is always shown anew, the same
     * one only when reload asks for its current layout.
     */
    public static void update(SheetObjects pivot, SheetView view, boolean reload) {
        if (!isShowing()) {
            return;
        }
        if (reload || pivot != shownPivot) {
            show(pivot, view);
        }
    }

    /** Hides the list (false) or shows the list last opened again (true). */
    public static void setVisible(boolean visible) {
        if (panel == null) {
            return;
        }
        if (visible) {
            panel.show();
        } else {
            panel.hide();
        }
    }
}
