/*
 * A container view that adds nothing of its own: construction and painting pass straight through
 * to the ContainerView superclass with the same arguments.
 */
package app.docview.textrun;

import android.graphics.Canvas;

import app.editor2.EditorContext;
import layout.view.ScaleProvider;

import emo.commonkit.font.GraphicsContext;

import emo.simpletext.view.ContainerView;

public class DrawingView extends ContainerView
{
	public DrawingView(EditorContext editorContext)
	{
		super(editorContext);
	}

	@Override
	public void paint(Canvas c, GraphicsContext gra, ScaleProvider scaleProvider, float x, float y, float r)
	{
		super.paint(c, gra, scaleProvider, x, y, r);
	}
}
