/*
 * Keeps the horizontal and vertical guide-line positions for one part of a Presentation, either
 * slides (kind 0) or notes (kind 1). The constructor reads the two arrays from the presentation,
 * and every add or set writes the resulting array back through the matching presentation setter.
 * An add grows the array by one and puts the new position at the end, while a set replaces the
 * whole array. The count methods treat a null array as having no lines.
 */
package emo.pg.model;

/**
 * 辅助线对象
 * 说明：辅助线管理对象，管理可使用的辅助线类型
 */
public final class GuideLineSet {
	/**
	 * The presentation is where the arrays are read from and written back to; the two array fields
	 * hold whatever was last read or written.
	 */
	private Presentation presentation;
	/**
	 * 辅助线所有对象的类型（0-幻灯片，1-备注）
	 */
	int kind;
	/**
	 * 位置
	 */
	float[] guideLinesH;
	/**
	 * 位置
	 */
	float[] guideLinesV;

	/**
	 * 构造方法
	 * 
	 * @param presentation
	 *            Presentation对象
	 * @param kind
	 *            辅助线所有对象的类型
	 */

	public GuideLineSet(Presentation presentation, int kind) {
		this.presentation = presentation;
		this.kind = kind;
		// With any kind other than 0 or 1, both arrays stay null, so both counts start at 0.
		if (kind == 0) {
			guideLinesH = presentation.getSlideGuideLineH();
			guideLinesV = presentation.getSlideGuideLineV();
		} else if (kind == 1) {
			guideLinesH = presentation.getNoteGuideLineH();
			guideLinesV = presentation.getNoteGuideLineV();
		}

	}

	/**
	 * 标记为已编辑状态
	 */
	private void markEdited() {
		presentation.setEditFlag(true);
	}

	/**
	 * 添加水平辅助线
	 * 
	 * @param position
	 *            位置
	 */
	public void addGuideLineH(float position) {
		// A null array means there are no lines yet, so a one-element array is built and nothing
		// is copied.
		if (getGuideLinesH() == null) {
			guideLinesH = new float[1];
			guideLinesH[0] = position;

		} else {
			// The array is copied into one a slot longer and the position is appended, so [10, 40]
			// plus 25 gives [10, 40, 25]; positions keep the order they were added in and are not
			// sorted.
			float[] newGuide = new float[guideLinesH.length + 1];
			System.arraycopy(guideLinesH, 0, newGuide, 0, guideLinesH.length);
			newGuide[guideLinesH.length] = position;
			guideLinesH = newGuide;
			markEdited();
		}
		// Writes the array back: kind 0 goes to the slide setter, and every other kind goes to the
		// note setter.
		if (kind == 0) {
			presentation.setSlideGuideLineH(guideLinesH);
		} else {
			presentation.setNoteGuideLineH(guideLinesH);
		}
	}

	/**
	 * 添加垂直辅助线
	 * 
	 * @param position
	 *            位置
	 */
	public void addGuideLineV(float position) {
		// Uses the same grow-and-append steps as the horizontal case.
		if (getGuideLinesV() == null) {
			guideLinesV = new float[1];
			guideLinesV[0] = position;

		} else {
			float[] newGuide = new float[guideLinesV.length + 1];
			System.arraycopy(guideLinesV, 0, newGuide, 0, guideLinesV.length);
			newGuide[guideLinesV.length] = position;
			guideLinesV = newGuide;
			markEdited();
		}
		if (kind == 0) {
			presentation.setSlideGuideLineV(guideLinesV);
		} else {
			presentation.setNoteGuideLineV(guideLinesV);
		}
	}

	/**
	 * 获取水平辅助线
	 * 
	 * @return 水平辅助线
	 */
	public float[] getGuideLinesH() {
		return guideLinesH;
	}

	/**
	 * 获取水平辅助线数量
	 * 
	 * @return 水平辅助线数量
	 */
	public int getGuideLinesHCount() {
		if (guideLinesH == null) {
			return 0;
		} else {
			return guideLinesH.length;
		}
	}

	/**
	 * 获取垂直辅助线
	 * 
	 * @return 垂直辅助线
	 */
	public float[] getGuideLinesV() {
		return guideLinesV;
	}

	/**
	 * 获取垂直辅助线数量
	 * 
	 * @return 垂直辅助线数量
	 */
	public int getGuideLinesVCount() {

		if (guideLinesV == null) {
			return 0;
		} else {
			return guideLinesV.length;
		}
	}

	/**
	 * 设置水平辅助线
	 * 
	 * @param guides
	 *            辅助线
	 */
	public void setGuideLinesH(float[] guides) {
		// The array is stored and passed on as given, so passing null clears the lines.
		this.guideLinesH = guides;
		if (kind == 0) {
			presentation.setSlideGuideLineH(guides);
		} else {
			presentation.setNoteGuideLineH(guides);
		}
	}

	/**
	 * 设置垂直辅助线
	 * 
	 * @param guides
	 *            辅助线
	 */
	public void setGuideLinesV(float[] guides) {
		this.guideLinesV = guides;
		if (kind == 0) {
			presentation.setSlideGuideLineV(guides);
		} else {
			presentation.setNoteGuideLineV(guides);
		}
	}
}
