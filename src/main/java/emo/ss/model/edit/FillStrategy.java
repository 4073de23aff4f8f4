package emo.ss.model.edit;

/**
 * Class implementing context-less fill categorical strategy.
 * 上下文无关的填充分类策略
 */
public abstract class FillStrategy {
	/**
	 * 最近一次步长计算得到的总跨度
	 */
	protected static double totalSpan;
	/**
	 * baseValue is the value at the last position set by setLinear.
	 */
	protected double baseValue;
	protected double step;
	
	/**
	 * Internal variable
	 */
	protected Object cell;

	/**
	 * Default constructor with default fill step.
	 */
	protected FillStrategy() {
		// The sign of the default step comes from FillDirection.reverse at construction time.
		// Changing that flag later does not affect an existing strategy.
		step = FillDirection.reverse ? -1 : 1;
	}

	/**
	 * Interface for setting initial double values.
	 */
	protected abstract void setRange(Object[] targets,
		byte[] spans, int m, int n);

	/**
	 * Clear the targets in the given range.
	 */
	protected void clearRange(Object[] targets,
			byte[] spans, int m, int n) {
		for(; m <= n;m++) {
			targets[m] = null;
			// "& 0 | 0" sets the span mark to 0.
			spans[m] = (byte)(spans[m] & 0 | 0);
		}
	}
	
	/**
	 * Interface for setting initial linear values.
	 */
	protected void setLinear(Object[] targets, byte[] spans,
			int m, int n, double d, double step) {
		this.step = step;
		// Example: d 10, m 2, n 4, step 3 gives baseValue 16, the value at position n.
		baseValue = d + (n - m) * step;
		for(; m <= n; m++) {
			targets[m] = this;
			spans[m] = (byte)(spans[m] & 0 | 5);
		}
	}

	/**
	 * Interface for setting initial shared formula.
	 */
	protected void setSharedFormula(Object[] targets, byte[] spans,
			int[] spanIds, int offset) {
		this.step = 0;
		for(int n = spanIds.length; --n >= 0;) {
			int pos = offset + spanIds[n];
			targets[pos] = this;
			// OR keeps any bits already set at this position.
			spans[pos] |= 4;
		}
	}
	
	/**
	 * Interface for setting initial values of shared array processing.
	 */
	protected void setSharedArray(Object[] targets, byte[] spans,
			int[] spanIds, int offset, double step) {
		double[] _d = new double[spanIds.length - 1];
		this.step = step;
		// spanIds[0] is skipped. Each remaining target must still be a FillStrategy: its baseValue
		// is read before the target is replaced by the shared array.
		for(int n = _d.length; --n >= 0;) {
			int pos = offset + spanIds[n + 1];
			_d[n] = ((FillStrategy)targets[pos]).baseValue;
			targets[pos] = _d;
			spans[pos] = (byte)(spans[pos] & 0 | 5);
		}
	}
	
	/**
	 * Compute non-linear step after a series of compatibility
	 * check, which will return a step of MAX_VALUE if detects
	 * any abnormal values.
	 */
	protected double computeStep(double[] values, int[] spans) {
		final int cases = 2;
		final double last;
		// Requires at least two values. The unit step is value change per span.
		int m = spans[1] - spans[0];
		double s = toDouble(values[1] - values[0]);
		totalSpan = s;
		final double unit = s / m;
		for(int n = cases; n < values.length; n++) {
			double ev = values[n];
			// check each valid values step
			int ms = spans[n] - spans[n-1];
			double _s = toDouble(ev - values[n-1]);
			// check each unit step validation
			if(!approxEqual(_s / ms, unit)) {
				return Double.MAX_VALUE;
			}
			if(s > _s) {
				s = _s;
			}
			totalSpan += _s;
		}
		// totalSpan is the sum of all deltas plus the smallest one. Example: values 1, 3, 5 at
		// spans 0, 1, 2 give step 2 and totalSpan 6.
		totalSpan += s;
		last = s;
		return last;
	}
	
	/**
	 * Compute int step value.
	 */
	protected int computeIntStep(int[] values, int[] spans) {
		final int cases = 2;
		int s = normalizeInt(values[1] - values[0]);
		long m = spans[1] - spans[0];
		final long unit = s;
		long sum = unit;
		for(int n = cases; n < values.length; n++) {
			// check each valid values step
			long _s = (spans[n] - spans[n-1]) * unit;
			int ev = normalizeInt(values[n] - values[n-1]);
			// check each unit step validation
			if(_s != m * ev) {
				return Integer.MIN_VALUE;
			}
			if(s > ev) {
				s = ev;
			}
			sum += ev;
		}
		totalSpan = sum + s;
		return s;
	}

	/**
	 * Compute long step value.
	 */
	protected long computeLongStep(long[] values, int[] spans) {
		final int cases = 2;
		long s = values[1] - values[0];
		long m = spans[1] - spans[0];
		long s2, _s2;
		long maxs;
		long min = s;
		long sum = s;
		for(int n = cases; n < values.length; n++) {
			// check each valid values step
			_s2 = s * (spans[n] - spans[n -1]);
			s2 = m * (values[n] - values[n - 1]);
			// check each unit step validation
			if(_s2 != s2) {
				// Integer.MIN_VALUE widens to a long here, and callers compare against that value.
				return Integer.MIN_VALUE;
			}
			maxs = values[n] - values[n - 1];
			if(maxs < min) {
				min = maxs;
			}
			sum += maxs;
		}
		totalSpan = sum + min;
		return min;
	}

	/**
	 * 有时等差数据不能够与原来数据精度一致，这个判断两个数在 float 精度下相等
	 */
	protected boolean approxEqual(double d1, double d2) {
		if(d1 == d2) {
			return true;
		}
		if(d1 == 0) {
			return false;
		}
		// Treated as equal when the ratio rounds to 1 in float precision, about seven significant
		// digits. A zero d1 only matches a zero d2.
		return (float)(d2 / d1) == 1;
	}
	
	protected double toDouble(double delta) {
		return delta;
	}
	
	/**
	 * Returns the int value unchanged.
	 */
	protected int normalizeInt(int value) {
		return value;
	}
	
	/**
	 * Set the value to every target after m up to n, skipping
	 * positions marked as 2.
	 */
	protected void fillValue(Object[] targets, byte[] spans,
			Object value, int m, int n) {
		// m itself is not written: with m 2 and n 5, positions 3, 4 and 5 are set.
		while(m++ < n) {
			if(spans[m] != 2) {
				targets[m] = value;
				spans[m] = (byte)(spans[m] & 0 | 5);
			}
		}
	}
	
	/**
	 * Collect the offsets (relative to m) of the positions between
	 * m and n which are not marked as 2.
	 */
	protected int[] collectIndices(byte[] spans, int m, int n) {
		int[] indices = new int[n - m + 1];
		int i = 0;
		for(int x = m; x <= n; x++) {
			if(spans[x] != 2) {
				indices[i++] = x - m;
			}
		}
		// The result is trimmed to the kept offsets, and is empty when every position is marked 2.
		if(i != indices.length) {
			int[] targets = new int[i];
			System.arraycopy(indices, 0, targets, 0, i);
			indices = targets;
		}
		return indices;
	}

    protected abstract boolean isCompatible(final FillStrategy fillstrategy);

	/**
	 * Interface for creating the first value or the valid value.
	 */
	protected abstract Object createValue(boolean dval,
			Object value, int pos);
}
