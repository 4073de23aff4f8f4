package emo.wp.funcs.list;

import emo.commonobj.style.ListSelectionProperty;

/**
 * The list part of a paragraph style request, as BNUtility.createListInStyle reads it: whether
 * the request changes the style's list at all, the list chosen for it, and the name of the style
 * it is made for. The style dialog that asks hands it in; nothing in the program makes one.
 */
public interface ListRequest {

    boolean isListChanged();

    ListSelectionProperty getListInfo();

    String getStyleName();
}
