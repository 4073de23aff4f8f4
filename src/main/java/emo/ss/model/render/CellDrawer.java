/*
 * Empty abstract base type, extended by the indicator painter in this package.
 */
package emo.ss.model.render;

public abstract class CellDrawer {
}
