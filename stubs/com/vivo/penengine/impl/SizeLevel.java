package com.vivo.penengine.impl;

/**
 * Stand-in for the phone maker's pen engine SDK pen size levels, thinnest first.
 */
public enum SizeLevel {
    LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4
}
