package emo.table.view;

/** A view that positions stop at: FTView.getAbsPointToRoot sums the offsets up to the first one that is an anchor. */
public interface AnchorView {
    boolean isAnchor();
}
