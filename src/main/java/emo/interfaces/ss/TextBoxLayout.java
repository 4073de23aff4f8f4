/*
 * Declares get/set pairs for the layout of a text box: integer margins, width and height,
 * alignment and rotation. It also covers horizontal, vertical and combined float scales, plus
 * display, fit-to-cell and combined-scale switches.
 */
package emo.interfaces.ss;

public interface TextBoxLayout {
	
	int getLeftMargin();
	
	boolean isBoth();
	
	void setDisplay(boolean d);
	
	void setLeftMargin(int lm);
	
	float getHoriScale();
	
	int getWidth();
	
	int getTopMargin();
	
	int getHeight();
	
	void setTopMargin(int tm);
	
	float getVertScale();
	
	void setVerticalAlign(int vertAlign);
	
	/**
	 * The float scale is stored apart from the boolean that setBoth sets and isBoth reads.
	 */
	void setBothScale(float bs);
	
	boolean isFitToCell();
	
	float getBothScale();
	
	void setHorizontalAlign(int ha);
	
	void setBoth(boolean b);
	
	int getVerticalAlign();
	
	int getHorizontalAlign();
	
	void setRotation(int rotation);
	
	void setHoriScale(float hs);
	
	int getRotation();
	
	boolean isDisplay();
	
	void setVertScale(float vs);
	
	void setFitToCell(boolean b);

}
