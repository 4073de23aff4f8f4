package app.sheet;

/** A sheet view's pane controller: SheetView declares a field of this type; nothing calls it yet. */
public class PaneController {
}
