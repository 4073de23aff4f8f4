/*
 * Declares a view factory that adds nothing to the scale handling it inherits.
 */
package emo.simpletext.view;

import layout.view.AbstractScaleProvider;

public class ViewFactory extends AbstractScaleProvider  {
}
