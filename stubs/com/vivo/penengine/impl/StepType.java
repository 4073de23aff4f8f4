package com.vivo.penengine.impl;

/**
 * Stand-in for the phone maker's pen engine SDK canvas step kinds.
 */
public enum StepType {
    NEW, UNDO, REDO, CLEAR
}
