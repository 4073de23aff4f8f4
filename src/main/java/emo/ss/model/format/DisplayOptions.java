/*
 * Mutable holder of sheet display flags and an outline level. Every visibility flag starts true
 * and selected starts false. Only the constructor checks the level.
 */
package emo.ss.model.format;

/**
 * 显示选项类，表示哪些分级显示项将显示或隐藏，以及分级显示的级别
 */
public class DisplayOptions {
	
	private int mode = 1;
	
	/** 分级显示的级别 */
	private int level = 1;
	
	/** 网格线是否显示 */
	private boolean gridVisible = true;
	
	/** 标题是否显示 */
	private boolean headerVisible = true;
	
	/** 边框是否显示 */
	private boolean borderVisible = true;
	
	/** 公式是否显示 */
	private boolean formulaVisible = true;
	
	/** 值是否显示 */
	private boolean valueVisible = true;
	
	/**
	 * Defaults to false; it is read by isSelected and changed only by setSelected.
	 */
	private boolean selected;
	
	/**
	 * Passes -1, which the next constructor turns into level 1.
	 */
	public DisplayOptions() {
		this(-1);
	}
	
	/**
	 * Negative levels fall back to 1 and zero is kept, so -5 gives 1 and 0 gives 0.
	 */
	public DisplayOptions(int level) {
		this.level = (level >= 0 ? level : 1);
	}
	
	public int getLevel() {
		return this.level;
	}
	
	public boolean getBorderVisible() {
		return this.borderVisible;
	}
	
	public boolean getFormulaVisible() {
		return this.formulaVisible;
	}
	
	public boolean getHeaderVisible() {
		return this.headerVisible;
	}
	
	public boolean getGridVisible() {
		return this.gridVisible;
	}
	
	public boolean getValueVisible() {
		return this.valueVisible;
	}
	
	public boolean isSelected() {
		return this.selected;
	}
	
	public void setBorderVisible(boolean visible) {
		this.borderVisible = visible;
	}
	
	/**
	 * Unlike the constructor, this stores any value, negatives included.
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setFormulaVisible(boolean visible) {
		this.formulaVisible = visible;
	}
	
	public void setHeaderVisible(boolean visible) {
		this.headerVisible = visible;
	}
	
	public void setGridVisible(boolean visible) {
		this.gridVisible = visible;
	}
	
	public void setValueVisible(boolean visible) {
		this.valueVisible = visible;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
