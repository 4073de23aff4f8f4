package com.vivo.penengine.impl;

/**
 * Stand-in for the phone maker's pen engine SDK pen kinds.
 */
public enum PenType {
    PENCIL, FOUNTAIN_PEN, MARK_PEN, WATERCOLOR_PEN, LASSO, POINT_ERASE, STROKE_ERASE
}
