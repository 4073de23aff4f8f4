/*
 * Holds up to five HandlePoint formulas for one adjust handle, reached by index 0 to 4: start, x
 * range, y range, polar center and radius range. The setters store a "first,second" pair of
 * expressions and mark the set dirty. ensureParsed evaluates every formula against the shape once
 * each time the set is dirty. getComputedX/Y turn the values into the handle's position.
 * updateAdjust does the reverse: it turns a dragged position into adj values, held within
 * clampToRange or the radius range. For polar shapes, setSize swaps the x and y ranges when the
 * width/height relation flips.
 */
package emo.graphics.shapes;

/**
 * 控制点的公式集合：起点、取值范围以及极坐标参数
 */
public class ShapeFormulas implements Cloneable {

	/** 起点坐标；极坐标时为半径和角度 */
	HandlePoint startFormula;

	/** x方向的取值范围 */
	HandlePoint xFormula;

	/** y方向的取值范围 */
	HandlePoint minFormula;

	/** 极坐标的中心点 */
	HandlePoint valueFormula;

	/** 极坐标半径的取值范围 */
	HandlePoint maxFormula;

	/** 当前的范围公式标记，极坐标时随宽高关系变化 */
	boolean currentFlag,
			/** 设置范围公式时给定的标记 */
			initialFlag;

	/** 是否需要重新分析所有公式 */
	boolean dirty;

	/** 为true时尺寸变化不交换范围公式 */
	boolean fixedRange;

	/** 坐标模式，默认-1，0为极坐标 */
	private int mode = -1;

	private final void storeFormula(String f, int n) {
		// The text is split at the first comma: "a,b,c" gives first "a" and second "b,c". With no
		// comma, indexOf returns -1 and substring throws. Each slot is created the first time it
		// is stored. It is only called with slots 0 to 4.
		int comma = f.indexOf(',');
		HandlePoint formula = getFormula(n);
		if (formula == null) {
			switch (n) {
			case 0:
				formula = startFormula = new HandlePoint();
				break;
			case 1:
				formula = xFormula = new HandlePoint();
				break;
			case 2:
				formula = minFormula = new HandlePoint();
				break;
			case 3:
				formula = valueFormula = new HandlePoint();
				break;
			case 4:
				formula = maxFormula = new HandlePoint();
				break;
			}
		}
		formula.firstExpr = f.substring(0, comma);
		formula.secondExpr = f.substring(comma + 1);
	}

	public final HandlePoint getFormula(int n) {
		switch (n) {
		case 0:
			return startFormula;
		case 1:
			return xFormula;
		case 2:
			return minFormula;
		case 3:
			return valueFormula;
		case 4:
			return maxFormula;
		default:
			return null;
		}
	}

	/**
	 * 控制点的x坐标
	 * 
	 * @param shape
	 *            对应形状
	 * 
	 * @return x坐标
	 */
	public double getComputedX(BaseShape shape) {
		// Without a center, the start formula's first value is the x itself. With one, x = center
		// x + radius × cos(angle), where the angle in degrees is the stored value divided by
		// 65536. Example: 5898240 / 65536 = 90°, so x equals the center's x. Only polar mode
		// scales the result by the shape's x scale.
		if (valueFormula == null) {
			return getFormula(0).firstValue;
		}
		double x = getFormula(3).firstValue;
		HandlePoint formula = getFormula(0);
		x += formula.firstValue * Math.cos(formula.secondValue / 65536f * Math.PI / 180f);
		return (isPolar() ? shape.getXScale() : 1) * x;
	}

	/**
	 * 控制点的y坐标
	 * 
	 * @param shape
	 *            对应形状
	 * 
	 * @return y坐标
	 */
	public double getComputedY(BaseShape shape) {
		// The same as getComputedX, but uses the second value of the start formula, or the
		// center's y plus radius × sin(angle), and the shape's y scale in polar mode.
		if (valueFormula == null) {
			return getFormula(0).secondValue;
		}
		double y = getFormula(3).secondValue;
		HandlePoint formula = getFormula(0);
		y += formula.firstValue * Math.sin(formula.secondValue / 65536f * Math.PI / 180f);
		return (isPolar() ? shape.getYScale() : 1) * y;
	}

	/**
	 * 克隆
	 * 
	 * @return 获取克隆的对象
	 */
	@Override
	public Object clone() {
		try {
			// Each non-null formula is cloned separately, so evaluating or swapping one in the
			// copy leaves the original's values alone.
			ShapeFormulas formulas = (ShapeFormulas) super.clone();
			if (startFormula != null) {
				formulas.startFormula = (HandlePoint) startFormula.clone();
			}
			if (xFormula != null) {
				formulas.xFormula = (HandlePoint) xFormula.clone();
			}
			if (minFormula != null) {
				formulas.minFormula = (HandlePoint) minFormula.clone();
			}
			if (valueFormula != null) {
				formulas.valueFormula = (HandlePoint) valueFormula.clone();
			}
			if (maxFormula != null) {
				formulas.maxFormula = (HandlePoint) maxFormula.clone();
			}
			return formulas;
		} catch (CloneNotSupportedException exc) {
			return null;
		}
	}

	/**
	 * 区分极坐标与非极坐标
	 * 
	 * @return 为极坐标时返回true，否则返回false
	 */
	boolean isPolar() {
		return mode == 0;
	}

	/**
	 * 是否有定义公式（起点和/或极坐标中心）
	 * 
	 * @return true该对象中含公式，否则返回false
	 */
	public boolean hasFormula() {
		return startFormula != null || valueFormula != null;
	}

	/**
	 * 强制x或y坐标在最大值和最小值之间
	 * 
	 * @param shape
	 *            对应形状
	 * @param v
	 *            原值
	 * @param checkX
	 *            要求检查x还是y
	 * 
	 * @return 强制后的值
	 */
	double clampToRange(BaseShape shape, double v, boolean checkX) {
		// With no range formulas at all, the value passes through unchanged. Example: a non-polar
		// x range (0, 21600) turns -5 into 0.
		if (xFormula == null && minFormula == null) {
			return v;
		}
		double lowerBound;
		double upperBound;
		boolean polar = isPolar();
		if (checkX && xFormula != null) {
			lowerBound = xFormula.firstValue;
			// In polar mode the range values are rescaled by coordWidth / width before the
			// comparison.
			if (polar) {
				lowerBound = lowerBound / shape.width * shape.coordWidth;
			}
			upperBound = xFormula.secondValue;
			if (polar) {
				upperBound = upperBound / shape.width * shape.coordWidth;
			}
		} else {
			if (!checkX && minFormula != null) {
				if (polar) {
					double s = 1f / shape.width * shape.coordWidth;
					lowerBound = s * minFormula.firstValue;
					upperBound = s * minFormula.secondValue;
				} else {
					lowerBound = minFormula.firstValue;
					upperBound = minFormula.secondValue;
				}
			} else {
				// If the requested axis has no range, there is no bound.
				lowerBound = -Double.MAX_VALUE;
				upperBound = Double.MAX_VALUE;
			}
		}
		if (v < lowerBound) {
			return lowerBound;
		} else if (v > upperBound) {
			return upperBound;
		}
		return v;
	}

	/**
	 * 确保所有公式都已经分析
	 * 
	 * @param shape
	 *            对应的形状
	 */
	void ensureParsed(BaseShape shape) {
		// shape.parseFormulas runs on every call. The five slots are evaluated only while dirty.
		shape.parseFormulas();
		if (dirty) {
			for (int i = 0; i < 5; i++) {
				HandlePoint formula = getFormula(i);
				if (formula != null) {
					formula.evaluate(shape);
				}
			}
			dirty = false;
		}
	}

	/**
	 * 设置是否需要重新分析公式
	 * 
	 * @param dirty
	 *            boolean
	 */
	void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * 根据指定位置的字符是否为't'设置{@code fixedRange}
	 * 
	 * @param s
	 *            公式值
	 * @param index
	 *            字符位置
	 */
	void parseFlag(String s, int index) {
		// Either 't' or 'T' at index sets fixedRange. Any other character clears it. An index
		// outside s throws.
		fixedRange = Character.toLowerCase(s.charAt(index)) == 't';
	}

	/**
	 * 根据拖动后的控制点位置更新形状的调整值，并做取值范围约束
	 * 
	 * @param shape
	 *            对应的形状
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	void updateAdjust(BaseShape shape, double x, double y) {
		ensureParsed(shape);
		double scaleX;
		double scaleY;
		// The position is divided by the shape's scale to get coordinate units. Polar mode uses
		// one scale for both axes, taken from the shorter side: when width > height that is the y
		// scale.
		if (!isPolar()) {
			scaleX = x / shape.getXScale();
			scaleY = y / shape.getYScale();
		} else {
			// 极坐标时x、y使用同一比例
			double scale;
			if (shape.width > shape.height) {
				scale = shape.getYScale();
			} else {
				scale = shape.getXScale();
			}
			scaleX = x / scale;
			scaleY = y / scale;
		}

		// getAdjIndex gives -1 when that axis maps to no adj value, and such an axis is skipped
		// below. startFormula must already be set.
		int adjIndexX = startFormula.getAdjIndex(true);
		int adjIndexY = startFormula.getAdjIndex(false);
		int newAdj;
		if (valueFormula == null) {
			if (adjIndexX != -1) {
				newAdj = (int) Math.round(clampToRange(shape, scaleX, true));
				shape.setAdj(adjIndexX, newAdj);
			}
			if (adjIndexY != -1) {
				newAdj = (int) Math.round(clampToRange(shape, scaleY, false));
				shape.setAdj(adjIndexY, newAdj);
			}
		} else {
			double startX = valueFormula.firstValue;
			double startY = valueFormula.secondValue;
			double dx = scaleX - startX;
			double dy = scaleY - startY;
			// The angle from the center is stored in degrees × 65536. Example: dx 0 and dy 10 give
			// 90° and so 5898240, which goes to the y adj index.
			double rotateAngle = Math.atan2(dy, dx) * 180.0 / Math.PI * 65536.0;
			startFormula.secondValue = rotateAngle;
			shape.setAdj(adjIndexY, (int) rotateAngle);
			// The radius is held within the radius range and written to the x adj index. Without
			// that formula, only the angle changes.
			if (maxFormula != null) {
				double dis = Math.sqrt(dx * dx + dy * dy);
				if (dis < maxFormula.firstValue) {
					dis = maxFormula.firstValue;
				} else if (dis > maxFormula.secondValue) {
					dis = maxFormula.secondValue;
				}
				startFormula.firstValue = dis;
				shape.setAdj(adjIndexX, (int) dis);
			}
		}
	}

	public void setValueFormula(String f) {
		storeFormula(f, 3);
		dirty = true;
	}

	public void setStartFormula(String f) {
		storeFormula(f, 0);
		dirty = true;
	}

	public void setMaxFormula(String f) {
		storeFormula(f, 4);
		dirty = true;
	}

	public void setFormulaByFlag(String f, boolean flag) {
		// true selects the x-range slot (1) and false the y-range slot (2). The flag is stored as
		// both initial and current, so setSize starts with no swap pending.
		storeFormula(f, flag ? 1 : 2);
		dirty = true;
		initialFlag = currentFlag = flag;
	}

	/**
	 * 设置该形状是极坐标形状，不同于普通形状
	 */
	public void markPolar() {
		mode = 0;
	}

	/**
	 * 更新形状尺寸，极坐标时按宽高关系交换x、y方向的范围公式
	 * 
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 */
	void setSize(float width, float height) {
		if (!fixedRange) {
			boolean oldFlag = currentFlag;
			if (mode == 0) {
				// The values are truncated to int before comparing. Example: with initialFlag
				// true, 100×50 gives true; resizing to 40×50 gives false, which triggers a swap.
				// Non-polar shapes never change currentFlag, so nothing is swapped for them.
				currentFlag = initialFlag ? (int) width >= (int) height : (int) height > (int) width;
			}
			if (oldFlag != currentFlag) {
				// Swapping the start formula's pair and exchanging the x and y ranges keeps the
				// handle's axes matched to the new orientation. Setting dirty makes everything
				// evaluate again.
				getFormula(0).swap();
				HandlePoint f = xFormula;
				xFormula = minFormula;
				minFormula = f;
				dirty = true;
			}
		}
	}
}
