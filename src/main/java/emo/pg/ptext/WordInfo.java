/*
 * Holds the layout and animation state of one piece of text: its source text object and layout
 * leaf, paragraph and line indices, document offsets, bounding rectangles, font, color and a
 * precomputed path of positions. setX and setY give both the target point (x, y) and the start
 * point (x2, y2), and setX2/setY2 can then move the start. initPosition fills posX/posY with
 * evenly spaced points from the start toward the point it is given, and getCurrentPosX/Y read that
 * path by frame index. adjustFor3D derives a 3D translation from wordrect2, so wordrect should be
 * set before it runs.
 */
package emo.pg.ptext;

import doc.model.api.Document2;
import layout.view.LayoutView;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;

import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;

public final class WordInfo{
	private TextObject textObject;
	private LayoutView leaf;
	private int paraindex;
	private int lineindex;
	private long startoffset;
	private long endoffset;
	private int referPointType;
	private float x;
	private float y;
	/*起点稍加一点点所在的位置x*/
	private float x2;
	/*起点稍加一点点所在的位置y*/
	private float y2;
	
	/**水平方向和竖直方向的变换*/
	private float transX3D;
	/**
	 * Offsets derived by adjustFor3D from a reference point on wordrect2; the axis that
	 * adjustFor3D does not set keeps its old value.
	 */
	private float transY3D;
	
	/**所有的位置点以起点为表准*/
	private float[] posX;
	/**
	 * Frame positions filled by initPosition, one entry per frame; they stay null until it runs
	 * and again after dispose.
	 */
	private float[] posY;
	
	private Rectangle2D wordrect;
	/*位置稍加一点点*/
	private Rectangle2D wordrect2;
	private char charValue;
	/*是否换行*/
	private boolean isSpanLine;
	private String text;
	private Color charColor;

	//字体
	private Font font;
	private float fontSize;
	private STAttrStyleManager asm;
	private boolean isParaFirstPos;
	
	private float bnX, bnY;
	
	public WordInfo(){
		
	}
	
	/**
	 * The type picks one of nine reference points on wordrect2, and hightScale multiplies the
	 * chosen coordinate. When both flags are set, both offsets are zeroed. With only isX set, just
	 * transY3D changes. With only isY set, just transX3D changes. A type outside 0 to 8, or both
	 * flags false, leaves the offsets as they were. Example: isX, type 5, wordrect2 y=10,
	 * height=20, scale 2 gives centerY 20, so transY3D is 40.
	 */
	public void adjustFor3D(int type,boolean isX,boolean isY,double hightScale){
		setReferPointType(type);
		if(isX || isY){
			//如果两个都为true
			if(isX && isY){
				transX3D = 0;
				transY3D = 0;
			}else if(isX){
				//1、2、3为顶部，4、0、5为中部，6、7、8为底部参考点
				switch(type){
					case 1:
					case 2:
					case 3:
						transY3D = (float) (getWordrect2().getY()*hightScale);
						break;
					case 4:
					case 0:
					case 5:
						transY3D = (float) (getWordrect2().getCenterY()*hightScale);
						break;
					case 6:
					case 7:
					case 8:
						transY3D = (float) ((getWordrect2().getY() + getWordrect2().getHeight())*hightScale);
						break;
				}
			}else if(isY){
				//1、4、6为左侧，2、0、7为中间，3、5、8为右侧参考点
				switch(type){
				case 1:
				case 4:
				case 6:
					transX3D = (float) (getWordrect2().getX()*hightScale);
					break;
				case 2:
				case 0:
				case 7:
					transX3D = (float) (getWordrect2().getCenterX()*hightScale);
					break;
				case 3:
				case 5:
				case 8:
					transX3D = (float) ((getWordrect2().getX() + getWordrect2().getWidth())*hightScale);
					break;
				}
			}
			
		}
	}

	public void dispose(){
		wordrect = null;
		posX = null;
		posY = null;
		charColor = null;
		font = null;
		textObject = null;
		leaf = null;
		asm = null;
	}
	
	/**
	 * Resolves the manager lazily through textObject, its SimpleTextView and that view's document,
	 * then caches it. If any link is null it returns null and tries again on the next call.
	 */
	public STAttrStyleManager getAttrStylemanager(){
		if(asm==null && textObject != null){
			SimpleTextView eWord = textObject.getEWord();
			if(eWord != null){
				Document2 doc = eWord.getDocument();
				if(doc != null){
					asm = doc.getAttributeStyleManager();
				}
			}
		}
		return asm;
	}
	public float getBNX() {
		return bnX;
	}

	public float getBNY() {
		return bnY;
	}

	public Color getCharColor() {
		return charColor;
	}

	/**
	 * @return char
	 */
	public char getCharValue() {
		return charValue;
	}

	/**
	 * The modulo wraps the frame index, so with 4 frames index 5 reads entry 1. initPosition must
	 * have run first, or the null array throws.
	 */
	public float getCurrentPosX(int index){
		return posX[index % posX.length];
	}
	
	public float getCurrentPosY(int index){
		return posY[index % posX.length];
	}
	
	public long getEndoffset() {
		return endoffset;
	}

	public Font getFont() {
		return font;
	}

	public float getFontSize() {
		return fontSize;
	}
	
	public float getLastPosX(){
		return posX[posX.length-1];
	}
	
	public float getLastPosY(){
		return posY[posX.length-1];
	}

	public LayoutView getLeaf() {
		return leaf;
	}

	public int getLineindex() {
		return lineindex;
	}

	public int getParaindex() {
		return paraindex;
	}

	public float[] getPosXs() {
		return posX;
	}
	
	public float[] getPosYs() {
		return posY;
	}
	
	public int getReferPointType() {
		return referPointType;
	}

	public long getStartoffset() {
		return startoffset;
	}

	public String getText() {
		return text;
	}

	public TextObject getTextObject() {
		return textObject;
	}

	public float getTransX3D() {
		return transX3D;
	}
	
	public float getTransY3D() {
		return transY3D;
	}

	public Rectangle2D getWordrect() {
		if(wordrect == null){
			wordrect = new Rectangle2D.Float();
		}
		return wordrect;
	}
	
	/**
	 * Copies wordrect's frame only on first access. Later changes to wordrect do not reach this
	 * copy unless setWordrect2 replaces it.
	 */
	public Rectangle2D getWordrect2() {
		if(wordrect2 == null){
			RectangularShape r = getWordrect();
			wordrect2 = new Rectangle2D.Float();
			wordrect2.setFrame(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		}
		return wordrect2;
	}

	/**
	 * Returns the x.
	 * @return float
	 */
	public float getX() {
		return x;
	}

	public float getX2() {
		return x2;
	}

	/**
	 * Returns the y.
	 * @return float
	 */
	public float getY() {
		return y;
	}

	public float getY2() {
		return y2;
	}

	/**
	 * 初始化位置
	 * @param x
	 * @param y
	 * @param t
	 * @param isJustifyText 
	 */
	public void initPosition(float x , float y , int t ,boolean isJustifyText){
		//求每一帧应该移动多少
		float xt = t > 1 ? (x - x2) /(t-1) : 0;
		float yt = t > 1 ? (y - y2) /(t-1) : 0;
	
		// Each step is (target minus start) divided by (t-1), so the last entry lands on the
		// target. Example: x2=0, x=30, t=4 gives a step of 10 and posX 0, 10, 20, 30. With t=1 the
		// step is 0 and the only point is the start.
		posX = new float[t];
		posY = new float[t];
		
		for (int i = 0; i < t; i++) {
			//计算每一个移动点的位置
			posX[i] = x2 + (xt * i);
			posY[i] = y2 + (yt * i);
			
		}
		//最后一个位置回到起点位置
		if(isJustifyText){
			// Justified text ends back at its start. This needs t of at least 1, because t=0
			// indexes -1 and throws.
			posX[t-1] = posX[0];
			posY[t-1] = posY[0];
		}
		
	}
	
	public boolean isParaFirstPos() {
		return isParaFirstPos;
	}

	public boolean isSpanLine() {
		return isSpanLine;
	}
	
	public void setAsm(WPStyleManager asm) {
		this.asm = asm;
	}

	public void setBNPos(float x , float y){
		this.bnX = x;
		this.bnY = y;
	}
	
	public void setCharColor(Color charColor) {
		this.charColor = charColor;
	}

	/**
	 * Sets the char.
	 * @param s The char to set
	 */
	public void setCharValue(char s) {
		charValue = s;
	}

	public void setEndoffset(long endoffset) {
		this.endoffset = endoffset;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public void setLeaf(LayoutView leaf) {
		this.leaf = leaf;
	}
	
	public void setLineindex(int lineindex) {
		this.lineindex = lineindex;
	}

	public void setParaFirstPos(boolean isParaFirstPos) {
		this.isParaFirstPos = isParaFirstPos;
	}

	public void setParaindex(int paraindex) {
		this.paraindex = paraindex;
	}

	public void setReferPointType(int referPointType) {
		this.referPointType = referPointType;
	}
	
	public void setSpanLine(boolean isSpanLine) {
		this.isSpanLine = isSpanLine;
	}
	
	public void setStartoffset(long startoffset) {
		this.startoffset = startoffset;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setTextObject(TextObject textObject) {
		this.textObject = textObject;
	}
	
	public void setTransX3D(float transX3D) {
		this.transX3D = transX3D;
	}
	
	public void setTransY3D(float transY3D) {
		this.transY3D = transY3D;
	}
	
	public void setWordrect(Rectangle2D wordrect) {
		this.wordrect = wordrect;
	}

	public void setWordrect2(Rectangle2D wordrect2) {
		this.wordrect2 = wordrect2;
	}

	/**
	 * Sets the x.
	 * @param x The x to set
	 */
	public void setX(float x) {
		this.x = x;
		// Setting x also resets the start x2, so setX2 must follow setX to give the path a
		// different start.
		this.x2 = x;
	}

	public void setX2(float x2) {
		this.x2 = x2;
	}

	/**
	 * Sets the y.
	 * @param y The y to set
	 */
	public void setY(float y) {
		this.y = y;
		this.y2 = y;
	}
	
	public void setY2(float y2) {
		this.y2 = y2;
	}
}
