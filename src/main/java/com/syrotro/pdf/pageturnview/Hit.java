/*
 * Package-private enum of three values naming what a hit landed on: nothing, a widget or an
 * annotation.
 */
package com.syrotro.pdf.pageturnview;

enum Hit
{
    Nothing,
    Widget,
    Annotation
}
