/*
 * Builds the playback plan for one slide's animations and the per-shape frame state the player
 * reads while a step runs. The constructor collects the animation infos in play order: selected
 * objects, master plus slide, or the slide alone. It records each info's shape id and the spring
 * cell rows, then splits the list into steps. buildStepFrames (or selectEntries) then picks the
 * entries for a step and sets their timing and rectangles. buildFrameTable runs applyAnimation and
 * updateFrame on each entry, writing flags and after-play colours into the shared animData rows
 * and the per-shape frame table. clear drops everything once playback ends.
 */
package emo.pg.animatic;

import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonkit.FillPaintKit;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.ptext.WordInfo;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AnimationPlan {
	
	public static void placeholder(boolean enabled)
	{
	}

	
	/**
	 * Read by the constructor as the whole animation list when fromSelection is set and this is
	 * non-null; every constructor call resets it to null at its end.
	 */
	private static Vector<AnimationInfo> cachedInfos = null;
	
	/**
	 * Every info of the slide in play order, master infos first when both exist; kept parallel to
	 * shapeIds.
	 */
	Vector<AnimationInfo> animInfos;          
	/**
	 * Infos for the last built step, one per row of the entry array that buildStepFrames or
	 * selectEntries returned, in the same order.
	 */
	Vector<AnimationInfo> frameInfos;         

	/**
	 * shapeIds[n] is the shape id of animInfos.get(n); buildStepFrames maps it to a shape index
	 * through the host.
	 */
	private int shapeIds[];           
	/**
	 * Spring rows, master first, then slide; getCellInfo reads cellIds[row][column + 1], so slot 0
	 * of each row is never used as an info id.
	 */
	private int cellIds[][];          
	/**
	 * Shape indices from keyMap in ascending order, filled by sortKeys.
	 */
	private int sortedKeys[];         
	// index of the first animation of every step, closed by the total count
	private Vector<Integer> stepStarts;        

	private BasicSlide slide = null;
	private DoorsSheet sheet = null;
	private PlaybackHost context = null;
	/**
	 * Per shape index; the code reads columns 1 and 3 (compared with -1), 6 and 7 as x and y
	 * offsets, and 15 as a fill flag.
	 */
	private int shapeAttrs[][];
	/**
	 * Per shape index, a row of blocks of 10 ints: block 0 at column 0, block 1 at column 10, and
	 * block p + 2 for paragraph p, so a row holds length / 10 - 2 paragraphs. Within a block,
	 * offset 0 holds flags, 3 the after-play kind, 4 and 5 colours, and paragraph blocks keep x
	 * and y offsets at 8 and 9.
	 */
	private int animData[][];
	private Rectangle bounds; 
	/**
	 * Scale factors for word-based text rectangles and the start and end frames.
	 */
	private double scaleX;
	private double scaleY;
	// per shape index: one row per part, holding flags, step count and the steps
	private Hashtable<Integer, int[][]> frameTable;
	/**
	 * Shape indices touched by applyAnimation; each value equals its key, so only the key set
	 * matters.
	 */
	Hashtable<Integer, Integer> keyMap;
	/**
	 * Start rectangles by shape index.
	 */
	private Hashtable<Integer, Rectangle> shapeRects;
	/**
	 * End rectangles by shape index; also paragraph rectangles under the key ((shapeIndex + 1) <<
	 * 16) + paragraph.
	 */
	private Hashtable<Integer, Rectangle> cellRects;
	
	// entries of { step, shape index, index in step, paragraph, kind, 0, text style, complex style };
	// kind 100 plays the shared template info
	private Vector<int[]> pendingEntries;
	
	/**
	 * One shared info with speed 0 and repeat 7; each kind-100 entry adds this same object to
	 * frameInfos, so all those slots point to one instance.
	 */
	private AnimationInfo templateInfo;


	public AnimationPlan(BasicSlide newSlide, PlaybackHost host, int attrs[][],
			int data[][], Rectangle rectangle, double sx, double sy,
			Hashtable<Integer, Rectangle> shapeRectTable,
			Hashtable<Integer, Rectangle> cellRectTable,
			boolean fromSelection, int effectId, int effectClass)
	{
		slide = newSlide;
		sheet = newSlide.getSheet();
		context = host;
		shapeAttrs = attrs;
		animData = data;
		bounds = rectangle;
		scaleX = sx;
		scaleY = sy;
		shapeRects = shapeRectTable;
		cellRects = cellRectTable;
		animInfos = null;
		shapeIds = null;
		int modelType = newSlide.getModelType();
		// Model type 4 takes the selection preview or the master-plus-slide merge; any other type
		// uses only the slide's own item.
		if (modelType == 4) {
			// Preview of the chosen effect on the selection: one info per selected object. The
			// first gets start condition 0 and the rest 1, so all land in a single step. Effect 41
			// targets paragraph 0 with text style 2 and complex style 1; any other effect targets
			// the whole shape (paragraph -1).
			if (fromSelection) {
				if (cachedInfos == null) {
					animInfos = new Vector();
					ShapeObject selected[] = newSlide.getParent().getMediator()
							.getSelectedObjects();
					int count = selected.length;
					DoorsSheet lightSheet = newSlide.getSheet();
					for (int n = 0; n < count; n++) {
						AnimationInfo info = new AnimationInfo(
								lightSheet);
						info.setEffectInfo(effectClass, effectId);
						info.setPeriod(3);
						info.setTextStyle(0);
						info.setPlayTime(1.0F);
						info.setStartCondition(n != 0 ? 1 : 0);
						info.setShapeID(selected[n].getObjectID());
						if (effectId == 41) {
							info.setParagraphIndex(0);
							info.setTextStyle(2);
							info.setComplexTextStyle(1);
						} else {
							info.setParagraphIndex(-1);
							info.setComplexTextStyle(0);
						}
						animInfos.add(info);
					}
				} else {
					animInfos = cachedInfos;
				}
				int size = animInfos.size();
				shapeIds = new int[size];
				for (int n = 0; n < size; n++)
					shapeIds[n] = animInfos.get(n).getShapeID();

			} else {
				// Master infos come first so that slide infos are appended behind them and
				// shapeIds stays parallel.
				BasicSlide master = ((Slide) newSlide).getMaster();
				AnimationItem item = master
						.getAnimationList().getAnimationItem();
				if (item != null && item.getLength() > 0) {
					animInfos = item.getAllInfo(host);
					if (animInfos != null) {
						int size = animInfos.size();
						shapeIds = new int[size];
						for (int n = 0; n < size; n++)
							shapeIds[n] = animInfos.get(n).getShapeID();

					}
				}
				item = newSlide.getAnimationList().getAnimationItemAt(0);
				if (item != null && item.getLength() > 0) {
					// When the master gave no list, the slide list is used alone. Otherwise it is
					// appended and its ids are concatenated after the master ids, e.g. 2 master
					// ids and 3 slide ids give a merged array of 5.
					Vector<AnimationInfo> masterInfos = animInfos;
					Vector<AnimationInfo> slideInfos = item.getAllInfo(host);
					if (masterInfos == null) {
						animInfos = slideInfos;
						if (slideInfos != null) {
							int size = slideInfos.size();
							shapeIds = new int[size];
							for (int n = 0; n < size; n++)
								shapeIds[n] = animInfos.get(n).getShapeID();

						}
					} else if (slideInfos != null) {
						masterInfos.addAll(slideInfos);
						int size = slideInfos.size();
						int slideIds[] = new int[size];
						for (int n = 0; n < size; n++)
							slideIds[n] = slideInfos.get(n).getShapeID();

						int merged[] = new int[shapeIds.length + size];
						System.arraycopy(shapeIds, 0, merged, 0, shapeIds.length);
						System.arraycopy(slideIds, 0, merged, shapeIds.length, size);
						shapeIds = merged;
					}
				}
				// cellIds stays null when neither the master nor the slide has spring rows; the
				// getters then return null or 0.
				int masterCells[][] = null;
				if (master != null)
					masterCells = master.getAnimationList().getSpringList();
				int slideCells[][] = newSlide.getAnimationList().getSpringList();
				int masterCount = masterCells != null ? masterCells.length : 0;
				int slideCount = slideCells != null ? slideCells.length : 0;
				int total = masterCount + slideCount;
				if (total > 0) {
					cellIds = new int[total][];
					if (masterCells != null)
						System.arraycopy(masterCells, 0, cellIds, 0, masterCount);
					if (slideCells != null)
						System.arraycopy(slideCells, 0, cellIds, masterCount, slideCount);
				}
			}
		} else {
			AnimationItem slideItem = newSlide.getAnimationList().getAnimationItem();
			if (slideItem != null) {
				animInfos = slideItem.getAllInfo(host);
				if (animInfos != null) {
					int size = animInfos.size();
					shapeIds = new int[size];
					for (int n = 0; n < size; n++)
						shapeIds[n] = animInfos.get(n).getShapeID();

				}
			}
		}
		// Example: start conditions [0, 1, 2, 0, 1] give stepStarts [0, 3, 5], two steps of 3 and
		// 2 infos. An empty list gives just [0], so getStepCount returns 0.
		stepStarts = new Vector();
		if (animInfos == null)
			animInfos = new Vector();
		int infoCount = animInfos.size();
		if (infoCount > 0)
			stepStarts.add(Integer.valueOf(0));
		// a new step starts at start condition 0 or at an index the host's map lists
		Hashtable<Integer, Integer> indexMap = host.getIndexMap();
		// Index 0 always opens the first step, so the scan starts at 1.
		for (int n = 1; n < infoCount; n++) {
			AnimationInfo info = animInfos.get(n);
			int condition = info.getStartCondition();
			if (condition == 0 || indexMap != null && indexMap.get(Integer.valueOf(n)) != null)
				stepStarts.add(Integer.valueOf(n));
		}

		// The closing total lets step s span stepStarts[s] up to stepStarts[s + 1] without a
		// special case for the last step.
		stepStarts.add(Integer.valueOf(animInfos.size()));
		cachedInfos = null;
	}

	
	/**
	 * Derives a part's new 4-bit flags from its previous flags (base, -1 when none), the block's
	 * cell value (-1 when its high byte is set), the after-play kind, the effect type and the back
	 * flag. Combinations no branch matches return fallback, which is base, or 15 when no previous
	 * flags exist. Example: base -1, cell -1, afterPlay 0, effect 0, back false gives 14. Base 5,
	 * cell -1, afterPlay 1, effect 2, back false gives 5 & 3 = 1.
	 */
	private int computeFlags(int base, int cell, int afterPlay, int effect, int fallback,
			boolean back)
	{
		if (cell == -1) {
			if (base != -1) {
				if (afterPlay < 3) {
					if (effect == 2)
						return base & (!back ? 3 : 15);
					if (effect == 0)
						return base | (back ? 2 : 14);
					return fallback;
				}
				if (afterPlay == 4 && effect != 2)
					return base & 7;
				if (afterPlay == 3 || afterPlay == 4)
					return base & 3;
				return fallback;
			}
			if (afterPlay < 3) {
				if (effect == 0)
					return !back ? 14 : 2;
				if (effect == 2)
					return !back ? 3 : 15;
				return fallback;
			}
			if (afterPlay == 3)
				return effect != 0 ? 3 : 2;
			if (afterPlay != 4)
				return fallback;
			if (effect == 0)
				return !back ? 6 : 2;
			return 7;
		} else if (base == -1) {
			if (afterPlay < 3) {
				if (effect == 0)
					return !back || (cell & 8) != 0 ? 14 : 2;
				if ((cell & 8) == 0)
					return 0;
				return effect == 2 && !back ? 3 : 15;
			}
			if (afterPlay == 3) {
				if (effect == 0)
					return 2;
				return (cell & 8) == 0 ? 0 : 3;
			}
			if (afterPlay != 4)
				return fallback;
			if (effect == 0)
				return !back || (cell & 8) != 0 ? 6 : 2;
			if ((cell & 8) == 0)
				return 0;
			return effect == 2 ? 3 : 7;
		} else {
			if (afterPlay < 3) {
				if (effect == 2) {
					if (!back)
						return base & 3;
					return (base & 8) == 0 ? 0 : 15;
				}
				if (effect != 0)
					return fallback;
				if (!back)
					return base | 0xe;
				return (base & 8) != 0 ? 15 : 2;
			}
			if (afterPlay == 3)
				return base & 3;
			if (afterPlay != 4)
				return fallback;
			if (effect == 2)
				return base & 3;
			if (!back)
				return base & 7;
			return (base & 8) == 0 ? 2 : 7;
		}
	}

	
	/**
	 * Writes after-play data into offsets 3 to 5 of the block at column. Kind 2 only takes over a
	 * slot that is unset or above 2, copying offset 5 into 4. Other kinds always store the kind.
	 * Only kinds 0 and 1 also store a colour, and only when the host has a shape object at this
	 * index.
	 */
	private void applyAfterPlay(AnimationInfo info, int shapeIndex, int column)
	{
		int afterPlay = info.getEffectAfterPlay();
		if (afterPlay == 2) {
			if (animData[shapeIndex][column + 3] == -1 || animData[shapeIndex][column + 3] > 2) {
				animData[shapeIndex][column + 3] = 2;
				animData[shapeIndex][column + 4] = animData[shapeIndex][column + 5];
			}
			return;
		}
		animData[shapeIndex][column + 3] = afterPlay;
		int hasColor = 0;
		int color = 0;
		switch (afterPlay) {
		case 0:
			color = info.getAfterPlaySchemeColor(slide);
			hasColor = 1;
			break;

		case 1:
			color = info.getAfterPlayColor();
			hasColor = 1;
			break;
		}
		if (hasColor != 0) {
			ShapeObject shapes[] = context.getObjects3();
			if (shapes[shapeIndex] != null) {
				SharedAttrLib attrLib = shapes[shapeIndex].getShareAttLib();
				int fillRow = shapes[shapeIndex].getFillAttRow();
				int fillLib = shapes[shapeIndex].getPaintFillLib();
				int fillType = FillPaintKit.getFillType(attrLib, fillRow, fillLib);
				// For fill type -1 with transparency t, alpha is 255 * (100 - t) / 100, e.g. t =
				// 40 gives 153.
				if (fillType == -1) {
					int transparency = FillPaintKit.getTransparency(attrLib, fillRow, fillLib);
					if (transparency != 0) {
						Color baseColor = new Color(color);
						Color fadedColor = new Color(baseColor.getRed(), baseColor.getGreen(),
								baseColor.getBlue(), (int) (255F * ((float) (100 - transparency) / 100F)));
						color = fadedColor.getRGB();
					}
				}
				// Block 1 of a shape whose columns 1 and 3 are both -1 gets 721 instead of the
				// colour.
				if (column == 10 && shapeAttrs[shapeIndex][1] == -1
						&& shapeAttrs[shapeIndex][3] == -1)
					animData[shapeIndex][column + 5] = 721;
				else
					animData[shapeIndex][column + 5] = color;
			}
		}
	}

	/**
	 * Each value is a shape index and becomes a kind-100 entry with step -1; buildStepFrames and
	 * selectEntries later play these with templateInfo.
	 */
	public void addEntries(Vector<Integer> vector)
	{
		if (vector != null) {
			int size = vector.size();
			if (pendingEntries == null)
				pendingEntries = new Vector();
			for (int n = 0; n < size; n++)
				pendingEntries.add(new int[] { -1, vector.get(n), -1, -1, 100, 0, -1, -1 });

		}
	}

	/**
	 * An entry whose step and index-in-step match an existing one is dropped, even if its shape
	 * differs.
	 */
	public void addEntry(int entry[])
	{
		if (pendingEntries == null)
			pendingEntries = new Vector();
		else
			for (int n = 0, size = pendingEntries.size(); n < size; n++) {
				int existing[] = pendingEntries.get(n);
				if (existing[0] == entry[0] && existing[2] == entry[2])
					return;
			}

		pendingEntries.add(entry);
	}

	/**
	 * Records one info's effect on a shape for a given step. A paragraph beyond the row's
	 * paragraph count marks the info as bad and changes nothing. Paragraph p uses column (p + 2) *
	 * 10; otherwise the column is objType * 10. Object type 0 uses part 0, type 1 part 1, and type
	 * 2 part p + 2, e.g. type 2 with p = 1 gives column 30 and part 3.
	 */
	public void applyAnimation(AnimationInfo info, int shapeIndex,
			int step)
	{
		if (frameTable == null)
			frameTable = new Hashtable();
		if (keyMap == null)
			keyMap = new Hashtable();
		int objType = info.getAnimationObjType();
		if (keyMap.get(Integer.valueOf(shapeIndex)) == null)
			keyMap.put(Integer.valueOf(shapeIndex), Integer.valueOf(shapeIndex));
		int paraIndex = info.getParagraphIndex();
		if (paraIndex >= animData[shapeIndex].length / 10 - 2) {
			info.setBadData(true);
			return;
		}
		int column = paraIndex != -1 ? (paraIndex + 2) * 10 : objType * 10;
		int part = 0;
		if (objType == 1)
			part = 1;
		else if (objType == 2)
			part = paraIndex + 2;
		int partCount = animData[shapeIndex].length / 10;
		if (objType == 0) {
			// When the shape itself is not played, only the paragraph parts get this step; column
			// (n - 2) * 10 + 20 equals n * 10.
			if (!info.getPlayShape()) {
				for (int n = 2; n < partCount; n++) {
					int partColumn = (n - 2) * 10 + 20;
					updateFrame(info, step, shapeIndex, n, partColumn);
				}

			} else if (info.getTextStyle() > 0
					|| info.getAnimationType() == 2) {
				updateFrame(info, step, shapeIndex, part, column);
				updateFrame(info, step, shapeIndex, 1, 10);
				for (int n = 2; n < partCount; n++) {
					int partColumn = (n - 2) * 10 + 20;
					updateFrame(info, step, shapeIndex, n, partColumn);
				}

				int parts[][] = frameTable.get(Integer.valueOf(shapeIndex));
				if (parts != null && parts[0] != null) {
					parts[0][1]--;
					if (!info.getPlayShape()
							&& parts[1] != null)
						parts[1][1]--;
				}
			} else if (info.getTextStyle() == 0) {
				updateFrame(info, step, shapeIndex, part, column);
				applyAfterPlay(info, shapeIndex, 10);
				for (int n = 2; n < partCount; n++) {
					int partColumn = (n - 2) * 10 + 20;
					applyAfterPlay(info, shapeIndex, partColumn);
				}

			}
		} else {
			// A plain flag value still in block 0 (not -1, 0xff00 or 0xf000, bit 8 clear) is
			// copied into every unset part block. Block 0 and part 0's flags are then cleared to
			// -1, so the part-level animation takes over from the shape.
			int shapeValue = animData[shapeIndex][0];
			if (shapeValue != -1 && shapeValue != 0xff00 && shapeValue != 0xf000 && (shapeValue & 8) == 0) {
				for (int n = 1; n < partCount; n++) {
					int partColumn = n * 10;
					if (animData[shapeIndex][partColumn] == -1)
						animData[shapeIndex][partColumn] = shapeValue;
				}

				int parts[][] = frameTable.get(Integer.valueOf(shapeIndex));
				if (parts != null && parts[0] != null)
					parts[0][0] = -1;
				animData[shapeIndex][0] = -1;
			}
			updateFrame(info, step, shapeIndex, part, column);
		}
	}

	
	/**
	 * Starting flags come from this part, else from part 0, else -1 with fallback 15. A negative
	 * column returns before anything is written.
	 */
	public void updateFrame(AnimationInfo info, int step, int shapeIndex, int part,
			int column)
	{
		int base;
		int fallback;
		int objType = info.getAnimationObjType();
		int parts[][] = frameTable.get(Integer.valueOf(shapeIndex));
		if (parts != null) {
			if (parts[part] != null) {
				base = parts[part][0];
				fallback = base;
			} else if (parts[0] != null) {
				base = parts[0][0];
				fallback = base;
			} else {
				base = -1;
				fallback = 15;
			}
		} else {
			base = -1;
			fallback = 15;
		}
		if (column < 0)
			return;
		int cellValue = animData[shapeIndex][column];
		// A cell value with any bit of 0xff00 set counts as no cell, e.g. 0xf000 gives -1 while 5
		// stays 5.
		int cell = (cellValue & 0xff00) == 0 ? cellValue : -1;
		int effect = info.getEffectType();
		int afterPlay = info.getEffectAfterPlay();
		boolean back = info.isBackAfterPlay();
		int flags = computeFlags(base, cell, afterPlay, effect, fallback, back);
		applyAfterPlay(info, shapeIndex, column);
		int partCount = animData[shapeIndex].length / 10;
		// The parts array has one slot per block of the row, so part indices match block indices.
		if (parts == null)
			parts = new int[partCount][];
		if (parts[part] == null)
			parts[part] = new int[7];
		int length = parts[part].length;
		// slot 0 holds the flags, slot 1 the number of steps stored after it
		if (parts[part][1] >= length - 2) {
			int grown[] = new int[length + 4];
			System.arraycopy(parts[part], 0, grown, 0, length);
			parts[part] = grown;
		}
		parts[part][0] = flags;
		parts[part][1]++;
		parts[part][parts[part][1] + 1] = step;
		if (objType == 0) {
			// A plain whole-shape step masks every other part's flags with the shape's new flags.
			if (info.getTextStyle() == 0
					&& info.getAnimationType() < 2) {
				for (int n = 1; n < partCount; n++)
					if (parts[n] != null)
						parts[n][0] &= flags;

			}
			int row[] = animData[shapeIndex];
			int rowLength = row.length;
			// When block 0's after-play kind is 0 or 1, that kind and both colour slots are copied
			// into every block whose kind is unset or 2.
			if (row[3] < 2 && row[3] != -1) {
				for (int offset = 10; offset < rowLength; offset += 10) {
					int slot = offset + 3;
					if (row[slot] == -1 || row[slot] == 2) {
						row[slot] = row[3];
						row[offset + 4] = row[4];
						row[offset + 5] = row[5];
					}
				}

			}
		}
		// Stores the array again because it may have been created or grown above.
		frameTable.put(Integer.valueOf(shapeIndex), parts);
	}

	public void reset()
	{
	}

	/**
	 * Drops the references to release memory. shapeRects is the caller's own table, so clearing it
	 * empties it for the caller too. frameTable is emptied but kept, so getFrameTable returns an
	 * empty table afterwards; cellRects is left as is.
	 */
	public void clear()
	{
		sheet = null;
		cellIds = null;
		slide = null;
		templateInfo = null;
		context = null;
		shapeAttrs = null;
		animData = null;
		bounds = null;
		shapeIds = null;
		if (pendingEntries != null) {
			pendingEntries.clear();
			pendingEntries = null;
		}
		if (stepStarts != null) {
			stepStarts.clear();
			stepStarts = null;
		}
		if (animInfos != null) {
			animInfos.clear();
			animInfos = null;
		}
		if (shapeRects != null) {
			shapeRects.clear();
			shapeRects = null;
		}
		if (frameTable != null)
			frameTable.clear();
		sortedKeys = null;
		if (keyMap != null) {
			keyMap.clear();
			keyMap = null;
		}
	}

	public Vector<AnimationInfo> getAnimInfos()
	{
		return animInfos;
	}

	public int getStepCount()
	{
		// Minus one for the closing total in stepStarts.
		return stepStarts == null ? 0 : stepStarts.size() - 1;
	}

	public Hashtable<Integer, int[][]> getFrameTable()
	{
		return frameTable;
	}

	/**
	 * Expects frameInfos to match entries row by row. Passes the row position n, not the step
	 * number, as the step stored in each frame row. Builds fresh tables on each call and sorts the
	 * touched shape indices at the end.
	 */
	public Hashtable<Integer, int[][]> buildFrameTable(int entries[][])
	{
		int size = frameInfos.size();
		frameTable = new Hashtable();
		keyMap = new Hashtable();
		for (int n = 0; n < size; n++) {
			int x = entries[n][1] ; // 每个 step 动画对应的图形索引
			AnimationInfo info = frameInfos.get(n);
			applyAnimation(info, x, n);
		}

		sortKeys();
		return frameTable;
	}

	public Vector<AnimationInfo> getFrameInfos()
	{
		return frameInfos;
	}

	public int[] getSortedKeys()
	{
		return sortedKeys;
	}

	public int[] getShapeIds()
	{
		return shapeIds;
	}

	/**
	 * Returns null for a row outside cellIds; column + 1 skips the row's first slot before the id
	 * is looked up in the sheet's cell objects.
	 */
	public AnimationInfo getCellInfo(int row, int column)
	{
		if (cellIds == null)
			return null;
		if (row < cellIds.length)
			return (AnimationInfo) sheet.getCellObject(76, cellIds[row][column + 1]);
		else
			return null;
	}

	public int getCellCount(int row)
	{
		// Counts a row's ids without its first slot.
		return cellIds == null || row >= cellIds.length ? 0 : cellIds[row].length - 1;
	}

	public int getRowCount()
	{
		return cellIds == null ? 0 : cellIds.length;
	}

	public int[][] getCellIds()
	{
		return cellIds;
	}

	/**
	 * Keeps the pending entries whose shape has no row, or whose block-1 value is -1 or 0xf000, or
	 * has bit 0x1 set without 0x20, or has both 0x8 and 0x20 set. Example: value 9 is kept (9 &
	 * 0x21 == 1), value 2 is skipped. Every kept entry gets the shared templateInfo in frameInfos,
	 * initialised again once per entry; with no pending entries the result is empty.
	 */
	public int[][] selectEntries()
	{
		int size = pendingEntries == null ? 0 : pendingEntries.size();
		int n = 0;
		Vector selected = new Vector();
		int result[][] = null;
		while (n < size) {
			int entry[] = pendingEntries.get(n);
			int shapeIndex = entry[1] ; // 图形索引
			int row[] = animData[shapeIndex];
			int value;
			if (row != null && (value = row[10]) != -1 && value != 0xf000
					&& (value & 0x21) != 1 && (value & 0x28) != 40) {
				n++;
			} else {
				selected.add(entry);
				n++;
			}
		}
		int count = selected.size();
		result = new int[count][];
		if (pendingEntries != null) {
			if (frameInfos == null)
				frameInfos = new Vector();
			frameInfos.clear();
			if (templateInfo == null) {
				templateInfo = new AnimationInfo(slide.getSheet());
				templateInfo.setSpeed(0);
				templateInfo.setRepeat(7);
			}
			for (int k = 0; k < count; k++) {
				int entry[] = (int[]) selected.get(k);
				result[k] = entry;
				int pageCount = context.getPageCount();
				templateInfo.initFrame(pageCount, false, context.isPaused() ? context
						.getCurrentIndex() : 0);
				frameInfos.add(templateInfo);
			}

		}
		return result;
	}

	/**
	 * Sets an info's start and end frames for one shape. The start comes from shapeRects and the
	 * end from cellRects, both moved by the shape's offsets. Example: shape rectangle (100, 50,
	 * 200, 80) with offsets 10 and -5 gives a start of (110, 45, 200, 80). A paragraph out of
	 * range marks the info bad and returns early, skipping adjustWordInfoSort.
	 */
	public void computeFrameRects(AnimationInfo info, int shapeIndex,
			ShapeObject shape, boolean running)
	{
		int animType = info.getAnimationType();
		info.tempInfoClear();
		Rectangle shapeRect = shapeRects.get(shapeIndex);
		Rectangle cellRect = cellRects.get(shapeIndex);
		int dx = shapeAttrs[shapeIndex][6];
		int dy = shapeAttrs[shapeIndex][7];
		int startX = shapeRect.x + dx;
		int startY = shapeRect.y + dy;
		int startWidth = shapeRect.width;
		int startHeight = shapeRect.height;
		int endX = cellRect.x + dx;
		int endY = cellRect.y + dy;
		int endWidth = cellRect.width;
		int endHeight = cellRect.height;
		Rectangle startRect = new Rectangle(startX, startY, startWidth, startHeight);
		Rectangle endRect = new Rectangle(endX, endY, endWidth, endHeight);
		int paraIndex = info.getParagraphIndex();
		if (paraIndex >= animData[shapeIndex].length / 10 - 2) {
			info.setBadData(true);
			return;
		}
		int fillFlag = shapeAttrs[shapeIndex][15];
		boolean noFillAndLine = fillFlag == 1 && shapeAttrs[shapeIndex][1] == -1
				&& shapeAttrs[shapeIndex][3] == -1;
		info.setNoFillAndLine(noFillAndLine);
		int textStyle = info.getTextStyle();
		int complexStyle = info.getComplexTextStyle();
		// Three paths: whole-shape text (paragraph -1, complex style 0), one paragraph (paragraph
		// 0 or more), and a plain shape (paragraph -1, complex -1).
		if (paraIndex != -1 || complexStyle != -1) {
			Rectangle textRect = null;
			double maxWidth = 0.0D;
			if (paraIndex == -1 && complexStyle == 0) {
				int paraCount = 0;
				paraCount = TextAnimUtilities.getParaCount(shape);
				// Free tables are treated as having no paragraphs, so only the start and end
				// frames are set.
				if (shape.isPGFreeTable())
					paraCount = 0;
				if (paraCount > 0) {
					Vector paraWords = new Vector();
					Rectangle paraRects[] = new Rectangle[paraCount];
					int wordCount = 0;
					if (textStyle == 0) {
						if (animType != 2) {
							if (info.getPlayShape()) {
								textRect = startRect;
							} else {
								// The text rectangle spans all paragraph rectangles, from the top
								// of the first to the bottom of the last. Example: (10, 0, 50, 20)
								// and (5, 25, 80, 20) give left 5, right 85 and the rectangle (5,
								// 0, 80, 45).
								int left = Integer.MAX_VALUE;
								int right = 0;
								for (int n = 0; n < paraCount; n++) {
									// Because + binds tighter than <<, shape 2 and paragraph 3
									// give key (3 << 16) + 3 = 196611.
									paraRects[n] = cellRects.get((shapeIndex + 1 << 16) + n);
									if (paraRects[n].x + paraRects[n].width > right)
										right = paraRects[n].width + paraRects[n].x;
									if (paraRects[n].x < left)
										left = paraRects[n].x;
								}
								int last = paraCount - 1;
								textRect = new Rectangle(left, paraRects[0].y, right - left,
										paraRects[last].y + paraRects[last].height - paraRects[0].y);
							}
						} else {
							// Type-2 animations of style-0 text split into characters; the text
							// rectangle is then built from them below.
							for (int n = 0; n < paraCount; n++) {
								WordInfo chars[] = TextAnimUtilities
										.getcharinfo(shape, n, context.isRunning());
								if (chars != null)
									wordCount += chars.length;
								paraWords.add(chars);
							}

						}
					} else if (textStyle == 1) {
						for (int n = 0; n < paraCount; n++) {
							WordInfo words[] = TextAnimUtilities
									.getWordInfoInPara(shape, n, running);
							if (words != null)
								wordCount += words.length;
							paraWords.add(words);
						}

					} else if (textStyle == 2) {
						for (int n = 0; n < paraCount; n++) {
							WordInfo chars[] = TextAnimUtilities.getcharinfo(shape, n, context.isRunning());
							if (chars != null)
								wordCount += chars.length;
							paraWords.add(chars);
						}

					}
					// Words are flattened in paragraph order, with paraRanges mapping each
					// paragraph to its start and end positions in the array. Each word is moved by
					// its paragraph's offsets at columns p * 10 + 28 and + 29, e.g. paragraph 1
					// reads columns 38 and 39.
					if (wordCount > 0) {
						WordInfo allWords[] = new WordInfo[wordCount];
						int paraTotal = paraWords.size();
						Hashtable paraRanges = new Hashtable();
						int offset = 0;
						for (int n = 0; n < paraTotal; n++) {
							WordInfo words[] = (WordInfo[]) paraWords.get(n);
							if (words != null) {
								int length = words.length;
								if (length > 0) {
									paraRanges.put(Integer.valueOf(n), new int[] { offset,
													offset + length });
									for (int w = 0; w < length; w++) {
										int base = words[w].getParaindex() * 10;
										float offsetX = (float) animData[shapeIndex][base + 28];
										float offsetY = (float) animData[shapeIndex][base + 29];
										if (w == 0) {
											words[0].setParaFirstPos(true);
											words[0].setBNPos(offsetX, offsetY);
										}
										words[w]
												.setX2(words[w].getX()
														+ offsetX);
										words[w]
												.setY2(words[w].getY()
														+ offsetY);
										Rectangle2D wordRect = words[w]
												.getWordrect2();
										wordRect.setFrame(
												wordRect.getX() + offsetX,
												wordRect.getY() + offsetY,
												wordRect.getWidth(),
												wordRect.getHeight());
									}

									System.arraycopy(words, 0, allWords, offset,
											words.length);
									offset += words.length;
								}
							}
						}

						// The text rectangle sits at the origin and is as large as the biggest
						// word box, scaled, e.g. a width of 40 with scaleX 0.5 gives 20.
						double maxHeight = 0.0D;
						for (int n = 0; n < wordCount; n++) {
							double width = allWords[n].getWordrect2()
									.getWidth();
							double height = allWords[n].getWordrect2()
									.getHeight();
							if (width > maxWidth)
								maxWidth = width;
							if (height > maxHeight)
								maxHeight = height;
						}

						info.setWordInfo(allWords);
						info.setRecordParaInfo(paraRanges);
						textRect = new Rectangle(0, 0, (int) (scaleX * maxWidth),
								(int) (maxHeight * scaleY));
					}
				}
				info.setStartEndFrames(startRect, endRect,
						bounds, scaleX, scaleY, slide, shape,
						textRect, animData[shapeIndex], null, context.isRunning());
			} else if (paraIndex > -1) {
				Rectangle paraRect = cellRects.get((shapeIndex + 1 << 16) + paraIndex);
				WordInfo words[] = null;
				// Style 0 with type below 2 animates the paragraph as one rectangle; other styles
				// or types work word by word or character by character.
				if (textStyle == 0) {
					if (animType < 2)
						textRect = paraRect;
					else if (animType == 2)
						words = TextAnimUtilities.getcharinfo(
								shape, paraIndex, context.isRunning());
				} else if (textStyle == 1)
					words = TextAnimUtilities.getWordInfoInPara(shape, paraIndex, running);
				else
					words = TextAnimUtilities.getcharinfo(shape, paraIndex, context.isRunning());
				double maxHeight = 0.0D;
				int wordCount;
				if (words != null && (wordCount = words.length) > 0) {
					int base = paraIndex * 10;
					float offsetX = (float) animData[shapeIndex][base + 28];
					float offsetY = (float) animData[shapeIndex][base + 29];
					words[0].setParaFirstPos(true);
					words[0].setBNPos(offsetX, offsetY);
					for (int w = 0; w < wordCount; w++) {
						words[w].setX2(words[w].getX() + offsetX);
						words[w].setY2(words[w].getY() + offsetY);
						Rectangle2D wordRect = words[w].getWordrect2();
						double width = wordRect.getWidth();
						double height = wordRect.getHeight();
						wordRect.setFrame(wordRect.getX() + offsetX,
								wordRect.getY() + offsetY, width, height);
						if (width > maxWidth)
							maxWidth = width;
						if (height > maxHeight)
							maxHeight = height;
					}

					info.setWordInfo(words);
				}
				Rectangle frameRect = textRect;
				if (textRect == null)
					frameRect = new Rectangle(0, 0, (int) (scaleX * maxWidth),
							(int) (maxHeight * scaleY));
				// The paragraph frame gets the same shape offsets as the start and end rectangles.
				int paraX = paraRect.x + dx;
				int paraY = paraRect.y + dy;
				Rectangle paraFrame = new Rectangle(paraX, paraY, paraRect.width,
						paraRect.height);
				info.setStartEndFrames(startRect, endRect,
						bounds, scaleX, scaleY, slide, shape, frameRect,
						animData[shapeIndex], paraFrame, context.isRunning());
			}
		} else {
			info.setStartEndFrames(startRect, endRect, bounds,
					scaleX, scaleY, slide, shape, null, null, null,
					running);
		}
		info.adjustWordInfoSort();
	}

	/**
	 * Builds the entry rows and infos for one step, which must be below getStepCount. Pending
	 * entries fill the first slots, and the step's own animations follow at pendingCount + n. Null
	 * slots are dropped at the end. Rows have the layout described at pendingEntries.
	 */
	public int[][] buildStepFrames(int step)
	{
		int first = stepStarts.get(step).intValue();
		int next = stepStarts.get(step + 1).intValue();
		int count = next - first;
		ShapeObject shapes[] = context.getObjects3();
		if (shapes == null || count < 1)
			return null;

		int pendingCount = pendingEntries != null ? pendingEntries.size() : 0;
		int total = count + pendingCount;
		int entries[][] = new int[total][];
		// steps whose entries are replayed in a loop
		Hashtable<Integer, Integer> loopSteps = new Hashtable<Integer, Integer>();
		int skipped = 0;
		if (pendingEntries != null) {
			for (int n = 0; n < pendingCount; n++) {
				int entry[] = pendingEntries.get(n);
				int row[] = animData[entry[1]];
				// Kind-100 entries whose shape fails the block-1 test in selectEntries are
				// skipped. Any other pending entry is kept, and its step is marked as looping.
				if (row != null && entry[4] == 100) {
					int value = row[10];
					if (value != -1 && value != 0xf000 && (value & 0x21) != 1
							&& (value & 0x28) != 40) {
						skipped++;
					} else {
						entries[n] = pendingEntries.get(n);
						loopSteps.put(Integer.valueOf(entry[0]), Integer.valueOf(entry[0]));
					}
				} else {
					entries[n] = pendingEntries.get(n);
					loopSteps.put(Integer.valueOf(entry[0]), Integer.valueOf(entry[0]));
				}
			}
		}
		for (int n = 0; n < count; n++) {
			int index = n + first;
			// Shape ids the host cannot map leave a null slot that is counted as skipped below.
			Integer mapped = context.mapIndex(shapeIds[index]);
			int mappedIndex = mapped != null ? mapped.intValue() : -1;
			if (mappedIndex != -1) {
				AnimationInfo info = animInfos.get(index);
				int paraIndex = info.getParagraphIndex();
				if (paraIndex > -1 && animData[mappedIndex] != null
						&& paraIndex >= animData[mappedIndex].length / 10 - 2) {
					skipped++;
					continue;
				}
				entries[pendingCount + n] = new int[] { step, mappedIndex, n, paraIndex, 0, 0,
						info.getTextStyle(), info.getComplexTextStyle() };
				// Repeat 7 or speed 6 also keeps the entry pending, so later calls replay it in a
				// loop; addEntry ignores a second copy with the same step and index.
				if (info.getRepeatNum() == 7
						|| info.getSpeed() == 6) {
					if (pendingEntries == null)
						pendingEntries = new Vector();
					addEntry(new int[] { step, mappedIndex, n, paraIndex, 0, 0, info.getTextStyle(),
									info.getComplexTextStyle() });
				}
			}
			if (entries[pendingCount + n] == null)
				skipped++;
		}

		// Compaction keeps the order, e.g. 5 slots with 2 nulls become 3 rows.
		if (skipped > 0) {
			int kept[][] = new int[total - skipped][];
			int k = 0;
			for (int n = 0; n < total; n++)
				if (entries[n] != null) {
					kept[k] = entries[n];
					k++;
				}

			entries = kept;
		}
		if (frameInfos == null)
			frameInfos = new Vector();
		else
			frameInfos.clear();
		int length = entries.length;
		int pageCount = context.getPageCount();
		// Timing groups: an info with start condition 2 waits for the previous group's end and
		// opens a new group; any other info uses the current group's start and may extend its end.
		// Example: if the first returns 2, a condition-2 info is delayed by 2 and returns 5, and a
		// later condition-1 info is also delayed by 2.
		float groupStart = 0.0F;
		float groupEnd = 0.0F;
		for (int n = 0; n < length; n++) {
			if (entries[n][4] == 100) {
				if (templateInfo == null) {
					templateInfo = new AnimationInfo(slide.getSheet());
					templateInfo.setSpeed(0);
					templateInfo.setRepeat(7);
				}
				templateInfo.initFrame(pageCount, false, context.isPaused() ? context
							.getCurrentIndex() : 0);
				frameInfos.add(templateInfo);
				continue;
			}
			AnimationInfo info;
			int target;
			// Non-negative steps index animInfos from that step's start; negative steps name
			// spring cells at row -(step + 1) and column -index, e.g. step -1 is row 0.
			if (entries[n][0] >= 0) {
				if (entries[n][0] == step) {
					info = animInfos.get(entries[n][2] + first);
				} else {
					int stepStart = stepStarts.get(entries[n][0]).intValue();
					info = animInfos.get(entries[n][2] + stepStart);
				}
				info.initOperation();
				target = entries[n][1];
				// Looping entries take part in no timing group; the loop status is set only while
				// their frames are initialised.
				if (loopSteps.get(Integer.valueOf(entries[n][0])) != null) {
					info.setLoopStatus(true);
					info.initFrame(pageCount, context.isAutoPlay(), context.getCurrentIndex());
					info.setLoopStatus(false);
					frameInfos.add(info);
					computeFrameRects(info, target, shapes[target], context.isRunning());
					continue;
				}
				if (info.getStartCondition() == 2) {
					info.addPlayDelay(groupEnd);
					info.initFrame(pageCount, context.isAutoPlay(),
							context.getCurrentIndex());
					computeFrameRects(info, target, shapes[target], context
							.isRunning());
					float time = info.getTotalRepeatTime();
					groupStart = groupEnd;
					groupEnd = time;
				} else {
					info.addPlayDelay(groupStart);
					info.initFrame(pageCount, context.isAutoPlay(),
							context.getCurrentIndex());
					computeFrameRects(info, target, shapes[target], context
							.isRunning());
					float time = info.getTotalRepeatTime();
					if (time > groupEnd)
						groupEnd = time;
				}
			} else {
				info = getCellInfo(-(entries[n][0] + 1), -entries[n][2]);
				target = entries[n][1];
				computeFrameRects(info, target, shapes[target], context
						.isRunning());
			}
			frameInfos.add(info);
		}

		// Built from the final entries so its row positions match frameInfos.
		frameTable = buildFrameTable(entries);
		return entries;
	}

	/**
	 * Hashtable keys come out in no fixed order, so they are sorted ascending.
	 */
	public void sortKeys()
	{
		if (keyMap != null) {
			int size = keyMap.size();
			Enumeration enumeration = keyMap.keys();
			sortedKeys = new int[size];
			for (int n = 0; n < size; n++)
				sortedKeys[n] = ((Integer) enumeration.nextElement()).intValue();

			Arrays.sort(sortedKeys);
		}
	}

	/**
	 * Replaces the rows that later calls read and write; later calls assume the same row layout.
	 */
	public void setAnimData(int data[][])
	{
		animData = data;
	}

	public void setShapeAttrs(int attrs[][])
	{
		shapeAttrs = attrs;
	}


}
