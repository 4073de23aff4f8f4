package emo.doors.file;

import emo.doors.DoorsAttribute;

/**
 * A DoorsAttribute carrying text and a float box, with paired getters and setters for X, Y, width and
 * height.
 */
public abstract interface PositionedText extends DoorsAttribute {
	public abstract String getText();

	public abstract void setText(String text);

	public abstract float getX();

	public abstract float getY();

	public abstract float getWidth();

	public abstract float getHeight();

	public abstract void setX(float x);

	public abstract void setY(float y);

	public abstract void setWidth(float width);

	public abstract void setHeight(float height);
}
