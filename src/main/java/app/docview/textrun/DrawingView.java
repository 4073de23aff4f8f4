package app.docview.textrun;

import android.graphics.Canvas;

import app.editor2.EditorContext;
import layout.view.ScaleProvider;

import com.android.java.awt.Graphics;

import emo.simpletext.view.ContainerView;

public class DrawingView extends ContainerView
{
	public DrawingView(EditorContext editorContext)
	{
		super(editorContext);
	}

	/**
	 * Adds nothing to the inherited drawing. All arguments pass through unchanged.
	 */
	@Override
	public void drawView(Canvas c, Graphics gra, ScaleProvider scaleProvider, float x, float y, float r)
	{
		super.drawView(c, gra, scaleProvider, x, y, r);
	}
}
