/*
 * Stand-in: a page of an OFD document, as PageRenderer draws it. OFD is not among the program's
 * jobs and the program has none of its logic; OFDContext (the OFD stand-in) never has a page,
 * so nothing makes one of these.
 */
package emo.graphics.function;

import emo.commonkit.font.GraphicsContext;

public abstract class CanvasMediator {

    /** The page's width, in the units render's scale is taken against. */
    public abstract float getWidth();

    public abstract float getHeight();

    /** Draws the page into g at the given scale. */
    public abstract void render(GraphicsContext g, float scale, boolean print);
}
