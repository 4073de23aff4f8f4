package com.vivo.penengine.entity;

/**
 * Stand-in for the phone maker's pen engine canvas step kinds.
 */
public enum StepTypeInternal {
    NEW, UNDO, REDO, CLEAR
}
