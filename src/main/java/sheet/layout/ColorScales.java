/*
 * Builds a ragged table of icon resource ids grouped into rows, then runs ColorUtil.rgbColor calls
 * whose results are discarded. Fields initialize in textual order, so colorGrid is complete before
 * prepareScales runs. Only reading a non-constant field triggers this initialization; implementing
 * the interface alone does not.
 */
package sheet.layout;

import emo.commonkit.ColorUtil;
import sheet.icons.SheetIcons;

public interface ColorScales {
	/**
	 * Twenty rows: rows 0 to 9 hold three ids, rows 10 to 14 hold four, and rows 15 to 19 hold
	 * five, so callers must use each row's own length.
	 */
	public final static int[][] colorGrid = initColorGrid();

	/**
	 * Static interface methods are public, so a caller can invoke ColorScales.initColorGrid() and
	 * get a new, separate array on each call.
	 */
	static int[][] initColorGrid() {
		int[][] colorGrid = new int[20][];
		colorGrid[0] = new int[] { SheetIcons.icon4521, SheetIcons.icon4520,
				SheetIcons.icon4519 };
		colorGrid[1] = new int[] { SheetIcons.icon4524, SheetIcons.icon4523,
				SheetIcons.icon4522 };
		colorGrid[2] = new int[] { SheetIcons.icon4527, SheetIcons.icon4526,
				SheetIcons.icon4525 };
		colorGrid[3] = new int[] { SheetIcons.icon4530, SheetIcons.icon4529,
				SheetIcons.icon4528 };
		colorGrid[4] = new int[] { SheetIcons.icon4534, SheetIcons.icon4533,
				SheetIcons.icon4532 };
		colorGrid[5] = new int[] { SheetIcons.icon4536, SheetIcons.icon4535,
				SheetIcons.icon4528 };
		colorGrid[6] = new int[] { SheetIcons.icon4539, SheetIcons.icon4538,
				SheetIcons.icon4537 };
		colorGrid[7] = new int[] { SheetIcons.icon4542, SheetIcons.icon4541,
				SheetIcons.icon4540 };
		colorGrid[8] = new int[] { SheetIcons.icon4562, SheetIcons.icon4561,
				SheetIcons.icon4560 };
		colorGrid[9] = new int[] { SheetIcons.icon4565, SheetIcons.icon4564,
				SheetIcons.icon4563 };
		colorGrid[10] = new int[] { SheetIcons.icon4521, SheetIcons.icon4544,
				SheetIcons.icon4543, SheetIcons.icon4519 };
		colorGrid[11] = new int[] { SheetIcons.icon4524, SheetIcons.icon4546,
				SheetIcons.icon4545, SheetIcons.icon4522 };
		colorGrid[12] = new int[] { SheetIcons.icon4550, SheetIcons.icon4549,
				SheetIcons.icon4548, SheetIcons.icon4547 };
		colorGrid[13] = new int[] { SheetIcons.icon4556, SheetIcons.icon4557,
				SheetIcons.icon4558, SheetIcons.icon4559 };
		colorGrid[14] = new int[] { SheetIcons.icon4531, SheetIcons.icon4530,
				SheetIcons.icon4529, SheetIcons.icon4528 };
		// Interleaves rows 0 and 10: row 0's ids 4521, 4520 and 4519 sit at the even positions,
		// and row 10's middle ids 4544 and 4543 sit at the odd ones. Row 16 follows the same
		// pattern with rows 1 and 11.
		colorGrid[15] = new int[] { SheetIcons.icon4521, SheetIcons.icon4544,
				SheetIcons.icon4520, SheetIcons.icon4543, SheetIcons.icon4519 };
		colorGrid[16] = new int[] { SheetIcons.icon4524, SheetIcons.icon4546,
				SheetIcons.icon4523, SheetIcons.icon4545, SheetIcons.icon4522 };
		colorGrid[17] = new int[] { SheetIcons.icon4555, SheetIcons.icon4556,
				SheetIcons.icon4557, SheetIcons.icon4558, SheetIcons.icon4559 };
		colorGrid[18] = new int[] { SheetIcons.icon4554, SheetIcons.icon4553,
				SheetIcons.icon4552, SheetIcons.icon4551, SheetIcons.icon4550 };
		colorGrid[19] = new int[] { SheetIcons.icon4570, SheetIcons.icon4569,
				SheetIcons.icon4568, SheetIcons.icon4567, SheetIcons.icon4566 };
		return colorGrid;
	}

	/**
	 * Always true; the field exists only so that prepareScales runs as part of initialization.
	 */
	public final static boolean scalesReady = prepareScales();

	// Called only for its side effects; the results are not kept.
	static boolean prepareScales() {
		ColorUtil.rgbColor(248, 105, 107);
		ColorUtil.rgbColor(255, 113, 40);
		ColorUtil.rgbColor(255, 239, 156);
		ColorUtil.rgbColor(255, 235, 132);
		ColorUtil.rgbColor(99, 190, 123);
		ColorUtil.rgbColor(99, 142, 198);
		return true;
	}
}
