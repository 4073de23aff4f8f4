/*
 * Holds a bitmap together with transform settings: area size, bit depth, start point, rotation,
 * skew and scale. Each setting is stored by a setter and returned unchanged by its getter, and
 * nothing in this class combines or applies them.
 */
package emo.graphics.function;

/**
 * 图形的旋转、缩放、倾斜变换
 *
 */
public class ShapeTransform extends com.android.java.awt.image.BufferedImage {
	/**
	 * 位图的宽度
	 */
	private int width;
	/**
	 * 位图的高度
	 */
	private int height;
	/**
	 * 位图的位深
	 */
	private int depth;
	/**
	 * 旋转角度
	 */
	private int rotation;
	private int startX;
	private int startY;
	/**
	 * 倾斜
	 */
	private double skewX, skewY;
	/**
	 * 缩放
	 */
	private double scaleX, scaleY;
	
	/**
	 * The dimensions go only to the superclass (getWidth/getHeight give the image size). The area
	 * width and height and the depth here stay 0 until their setters run.
	 */
	public ShapeTransform(int imageWidth, int imageHeight, int imageType) {
		super(imageWidth, imageHeight, imageType);
	}

	/**
	 * Every setting starts at 0, so an unset scale reads 0 rather than 1; rotation is an int while
	 * skew and scale are doubles.
	 */
	public int getRotation() {
		return rotation;
	}

	public double getSkewX() {
		return skewX;
	}

	public double getSkewY() {
		return skewY;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setDepth(int depth){
		this.depth = depth;
	}
	
	public void setAreaHeight(int height){
		this.height = height;
	}

	public void setAreaWidth(int width){
		this.width = width;
	}
	
	public void setStartX(int startX){
		this.startX = startX;
	}
	
	public void setStartY(int startY){
		this.startY = startY;
	}

	public void setRotation(int rotation){
		this.rotation = rotation;
	}
	
	public void setSkewX(double skewX) {
		this.skewX = skewX;
	}

	public void setSkewY(double skewY) {
		this.skewY = skewY;
	}
	
	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	public int getDepth(){
		return this.depth;
	}
	
	public int getAreaHeight(){
		return this.height;
	}

	public int getAreaWidth(){
		return this.width;
	}
	
	public int getStartX(){
		return this.startX;
	}
	
	public int getStartY(){
		return this.startY;
	}
}
