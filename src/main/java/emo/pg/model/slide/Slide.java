/*
 * Models one slide: its placeholders, master, layout, header and footer settings, and the pen
 * strokes drawn on it during a show. Layout changes run through changeLayout. It first records the
 * current holders. It then matches them to the new layout's slots with _findHolder or
 * _findHolder2, moves and retypes them, and creates holders for slots that nothing matched.
 * Leftover holders are deleted when empty, with clearAnimaitonInfo dropping their animations, or
 * detached when they have content. Every step adds an undo edit to one compound edit. Header,
 * footer, date and scheme getters use the slide's own value from the others attributes when it is
 * set, and otherwise defer to the presentation or master.
 */
package emo.pg.model.slide;

import app.editor.ShapeObject;
import app.slide.strings.TitleStrings;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.GeneralPath;

import emo.commonkit.TextAttrUtil;
import emo.commonkit.media.PGMedia;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.SlideLayout;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.commonpg.ViewChange;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.Group;
import emo.graphics.shapes.line.Line;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.model.PgModelUtil;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.AnimationInfoEdit;
import emo.pg.undo.ChangeOrderEdit;
import emo.pg.undo.DeleteObjectEdit;
import emo.pg.undo.HolderChangeEdit;
import emo.pg.undo.IgnoreEdit;
import emo.pg.undo.InsertObjectEdit;
import emo.pg.undo.LayoutEdit;
import emo.pg.undo.TextRecalcEdit;
import emo.resource.object.slide.SlideShowConstantsObj;
import emo.simpletext.model.ComposeElement;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.wp.control.TextObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public final class Slide extends BasicSlide
{
	/**
	 * Set only by code outside this file; read through isAlone.
	 */
	private transient boolean alone;
	/**
	 * Kept out of serialization and reset to null by clone, so a copied slide needs setMaster
	 * before changeLayout does anything, since that method returns null while this is null.
	 */
	private transient MainMaster master;
	/**
	 * Parallel to penColors and penTypes: all three are created together in addPenShapes and
	 * removed or cleared together, so one index names one pen stroke in each list.
	 */
	private transient ArrayList<Line> penLines;
	private transient ArrayList<Color> penColors;
	private transient ArrayList<Integer> penTypes;
	/**
	 * Filled separately by addPenStrokes, so its indexes line up with the pen lists only if
	 * callers add one stroke per pen.
	 */
	private transient ArrayList<Float> penStrokes;
	/**
	 * -1 until setLinkSlideIndex stores an index.
	 */
	private transient int linkIndex = -1;
	transient boolean notifyOutline = true;
	private transient boolean isRehearsed = false;
	public transient boolean isOpened = false;
	public transient boolean isReady = true;
	public transient boolean isStartHide = false;
	
	/**
	 * Takes the first holder whose type matches by isMatch and removes it from the list, so a
	 * later layout slot cannot claim it again. For odd or even placeholder types the holder must
	 * also have text content, so an empty title or body is left behind to be deleted. Returns null
	 * when nothing qualifies.
	 */
	private ShapeObject _findHolder(List<ShapeObject> holders, int holderType)
	{
		int size = holders.size();
		for(int i = 0; i < size; i++)
		{
			ShapeObject holder = holders.get(i);
			int holderType1 = holder.getPlaceHolderType();
			if(PGRenderUtils.isEvenPlaceholderType(holderType) || PGRenderUtils.isOddPlaceholderType(holderType))
			{
				// The cast assumes odd and even placeholders always carry a TextObject.
				if((isMatch(holderType1, holderType)) && (((TextObject) holder.getDataByPointer()).hasContent()))
				{
					holders.remove(i);
					return holder;
				}
			}
			else if(isMatch(holderType1, holderType))
			{
				holders.remove(i);
				return holder;
			}
		}
		return null;
	}


	/**
	 * Matches a body slot by body index. The first content-bearing holder whose body index equals
	 * the slot index wins at once. Otherwise, for slots above 1, it falls back to the last
	 * matching holder seen. Example: for slot 2 with content holders at body indexes 1 and 3,
	 * neither equals 2, so the one at index 3 is returned and removed. Slot 1 without an exact
	 * match returns null.
	 */
	private ShapeObject _findHolder2(List<ShapeObject> holders, int holderType, int bodyIndex)
	{
		int size = holders.size();
		ShapeObject holder1 = null;
		ShapeObject titleHolder = null;

		for(int i = 0; i < size; i++)
		{
			ShapeObject holder = holders.get(i);
			int holderType1 = holder.getPlaceHolderType();
			if((isMatch(holderType1, holderType)) && (((TextObject) holder.getDataByPointer()).hasContent()))
			{
				int bodyIndex2 = holder.getBodyIndex();
				if(bodyIndex2 == bodyIndex)
				{
					holder1 = holder;
					titleHolder = holder1;
					break;
				}
				titleHolder = holder;
			}
		}
		// Slot 1 gets no fallback, so an unmatched first body becomes a new holder in
		// changeLayout.
		if((bodyIndex > 1) && (holder1 == null))
		{
			holder1 = titleHolder;
		}
		if(holder1 != null)
		{
			holders.remove(holder1);
		}
		return holder1;
	}

	/**
	 * Switches between a master and its pair when the layout type crosses zero. Going from nonzero
	 * to zero uses the current master's pair if it has one. Going from zero to nonzero does so
	 * only when the current master is a title master. Returns true only if changeMaster was
	 * called.
	 */
	private boolean adjustMasterForLayout(SlideLayout oldLayout, SlideLayout newLayout)
	{
		MainMaster toMaster;
		if((oldLayout.getLayoutType() != 0) && (newLayout.getLayoutType() == 0))
		{
			MainMaster currentMaster = getMaster();
			toMaster = currentMaster.getPairMaster();
			if(toMaster == null)
			{
				return false;
			}
		} else
		{
			// Reached only when old and new types are both zero or both nonzero, or when the old
			// type is zero and the new one is not; only the last case continues.
			if((oldLayout.getLayoutType() != 0) || (newLayout.getLayoutType() == 0))
			{
				return false;
			}
			MainMaster oldMaster = getMaster();
			if(!oldMaster.isTitleMaster())
			{
				return false;
			}
			toMaster = oldMaster.getPairMaster();
		}
		this.changeMaster(toMaster);
		return true;
	}

	// Removes the animations and spring animations that refer to the removed objects.
	private void clearAnimaitonInfo(Hashtable objIDs, ECompoundEdit editInGroup)
	{
		// objIDs maps object ID to sheet column, as built in changeLayout. Matched entries are
		// looked up in sheet unit 49 by that column to reach the motion object that owns the path.
		SlideAnimationHelper animations = this.getAnimationList();
		AnimationItem animationItem = animations.getAnimationItem();
		boolean springChanged = false;
		DoorsSheet sheet = this.getSheet();
		if(animationItem != null)
		{
			int itemLen = animationItem.getLength();
			int[] objects = animationItem.getShapeIDs();
			// Runs backwards so that removeAnimation(i) does not shift entries not yet visited.
			for(int i = itemLen - 1; i >= 0; --i)
			{
				Object tmpColumn = objIDs.get(objects[i]);
				if(tmpColumn != null)
				{
					// The shape ID and info columns are captured before and after the removal, so
					// undo can restore the animation list as it was.
					AnimationInfoEdit undoEdits = new AnimationInfoEdit(animations, this.parent, 2);
					undoEdits.addOld(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
					AnimationInfo animationPara = animationItem.getAnimation(i);
					// Effect type 3 owns a path on the shape. The path goes into the edit before
					// it is removed, so undo can put it back.
					if(animationPara.getEffectType() == 3)
					{
						ShapeObject motionObject = (ShapeObject)sheet.getCellObject(49, ((Integer)objIDs.get(objects[i])).intValue());
						int pathCol = animationPara.getPathID();
						undoEdits.add(motionObject.getAnimationPath(pathCol));
						motionObject.removeAnimationPath(pathCol);
					}
					animationItem.removeAnimation(i);
					undoEdits.addNew(animationItem.getShapeIDs(), animationItem.getAnimationInfoCol());
					editInGroup.addEdit(undoEdits);
				}
			}

		}

		// Each spring row holds the target shape ID at index 0, followed by its animations. A
		// removed target drops the whole row; otherwise each animation whose spring object was
		// removed is dropped.
		int[][] spring = animations.getSpringList();
		if(spring == null)
		{
			return;
		}
		for(int i = spring.length - 1; i >= 0; --i)
		{
			Object object = objIDs.get(Integer.valueOf(spring[i][0]));
			if(object != null)
			{
				springChanged = true;
				// Removing the only row leaves no list at all rather than an empty array.
				if(spring.length == 1)
				{
					spring = null;
					break;
				}
				// Copies around row i. Example: 4 rows with i = 2 keeps rows 0 and 1, then copies
				// row 3 to index 2.
				int[][] tmp = new int[spring.length - 1][];
				System.arraycopy(spring, 0, tmp, 0, i);
				System.arraycopy(spring, i + 1, tmp, i, spring.length - i - 1);
				spring = tmp;
			} else
			{
				int[] targets = spring[i];
				// Stops at j = 1 because index 0 is the target. The animation for entry j is
				// fetched at j - 1.
				for(int j = targets.length - 1; j >= 1; --j)
				{
					AnimationInfo animationPara = animations.getSpringAnimation(i, j - 1);
					object = objIDs.get(Integer.valueOf(animationPara.getSpringObject()));
					if(object != null)
					{
						ShapeObject animationPath = null;
						if(animationPara.getEffectType() == 3)
						{
							ShapeObject motionObject = (ShapeObject)sheet.getCellObject(49, ((Integer)objIDs.get(animationPara.getSpringObject())).intValue());
							animationPath = motionObject.getAnimationPath(animationPara.getPathID());
							motionObject.removeAnimationPath(animationPara.getPathID());
						}
						UndoEdit2 tmpEdit = animations.removeSpringAnimation(targets[0], i, j);
						if(animationPath != null)
						{
							((AnimationInfoEdit)tmpEdit).add(animationPath);
						}
						editInGroup.addEdit(tmpEdit);
						springChanged = true;
					}
				}
			}
		}
		// Writes back only on change, because the row array may have been replaced by a copy.
		if(springChanged)
		{
			animations.setSpringList(spring);
		}
	}

	/**
	 * Splits a flat effect number into a group index and an offset within that group, using the
	 * cumulative end indexes from initEffectAndStyle. Example: if the director groups held 3 and 4
	 * entries, the ends are {2, 6}. Input 5 passes 2 and stops at 6, giving group 1 and style 5 -
	 * 2 - 1 = 2. Negative input and 0 both give {0, 0}.
	 */
	private int[] getEffectAndStyle(int effectAndStyle)
	{
		if(effectAndStyle < 0)
		{
			effectAndStyle = 0;
		}
		int[] fronts = this.initEffectAndStyle();
		int length = fronts.length;
		int[] effectAndStyles = new int[2];
		if(effectAndStyle != 0)
		{
			int i;
			for(i = 0; i < length && effectAndStyle > fronts[i]; ++i)
			{
			}
			if(i >= length)
			{
				i = 0;
			}
			effectAndStyles[0] = i;
			effectAndStyles[1] = effectAndStyle - fronts[(i - 1)] - 1;
		} else
		{
			effectAndStyles[0] = 0;
			effectAndStyles[1] = 0;
		}
		return effectAndStyles;
	}


	/**
	 * Finds the z-order index where layout holders begin. For the first layout holder type matched
	 * by any object, it takes the index of the last matching object in the object list. If no
	 * object matches any type, it returns the object count, so holders go on top.
	 */
	private int getLayoutStartLayer(SlideLayout layout)
	{
		int holderCount = layout.getHolderCount();
		int objectCount = getObjectCount();
		int minOrder = -1;
		for(int i = 0; i < holderCount; i++)
		{
			int holderType = layout.getHolderType(i);

			for(int j = 0; j < objectCount; j++)
			{
				ShapeObject holder = getObject(j);
				if(isMatch(holder.getPlaceHolderType(), holderType))
				{
					minOrder = getObjectIndex(holder);
				}
			}
			if(minOrder >= 0)
			{
				break;
			}
		}

		if(minOrder < 0)
		{
			minOrder = objectCount;
		}
		return minOrder;
	}

	/**
	 * Builds cumulative last indexes of each director group. Example: group lengths 3 and 4 give
	 * {2, 6}.
	 */
	private int[] initEffectAndStyle()
	{
		String[][] directors = SlideShowConstantsObj.DIRECTORS;
		int length = directors.length;
		int[] endCount = new int[length];
		int tmpcount = 0;
		for(int i = 0; i < length; i++)
		{
			tmpcount += directors[i].length;
			endCount[i] = (tmpcount - 1);
		}
		return endCount;
	}

	// Holder types match when equal or when both belong to the same placeholder kind.
	private boolean isMatch(int holerF, int holderT)
	{
		return (holerF == holderT) || ((PGRenderUtils.isOddPlaceholderType(holderT)) && (PGRenderUtils.isOddPlaceholderType(holerF))) || ((PGRenderUtils.isEvenPlaceholderType(holderT)) && (PGRenderUtils.isEvenPlaceholderType(holerF)));
	}

	public void addPenShapes(Line info, Color color)
	{
		addPenShapes(info, color, 0);
	}

	/**
	 * All three pen lists are created on the first add, so later code can test penLines alone for
	 * null.
	 */
	public void addPenShapes(Line info, Color color, int type)
	{
		if(penLines == null)
		{
			penLines = new ArrayList();
			penColors = new ArrayList();
			penTypes = new ArrayList();
		}
		penLines.add(info);
		penColors.add(color);
		penTypes.add(Integer.valueOf(type));
	}

	public void addPenStrokes(float stroke)
	{
		if(penStrokes == null)
		{
			penStrokes = new ArrayList();
		}
		penStrokes.add(stroke);
	}

	public void applyMaster(MainMaster aimMaster)
	{
		applyMaster(aimMaster, true);
	}

	public void applyMaster(MainMaster aimMaster, boolean aimInArray)
	{
		applyMaster(aimMaster, aimInArray, false, null);
	}


	/**
	 * Chain of overloads: applyMaster(m) means (m, true), which means (m, true, false, null),
	 * which reaches here with doApply true. When aimInArray is set, a title slide given a slide
	 * master with a pair takes the pair instead.
	 */
	public void applyMaster(MainMaster aimMaster, boolean aimInArray, boolean applyAll, boolean doApply, long[] shapes)
	{
		if((aimInArray) && (isTitleSlide()) && (aimMaster.isSlideMaster()) && (aimMaster.getPairMaster() != null))
		{
			aimMaster = aimMaster.getPairMaster();
		}
		setMaster(aimMaster);
		Master master = getMaster();
		// Only holders bound to a layout slot are re-parented. Odd placeholder types take the
		// master's first holder lib, and other slide holders take the second.
		for(int i = 0; i < getObjectCount(); i++)
		{
			ShapeObject object = getObject(i);
			if(object.getLayoutPosition() != -1)
			{
				if(PGRenderUtils.isOddPlaceholderType(object.getPlaceHolderType()))
				{
					object.setParentLib(master.getHolderLib1(), getParent().getMediator());
				} else if(object.isSlideHolder())
				{
					object.setParentLib(master.getHolderLib2(), getParent().getMediator());
				}

				if((doApply) && (object.isSlideHolder()))
				{
					// Holders the user has moved keep their bounds; only unmodified ones snap to
					// the master's position.
					if(!object.isPositionModify())
					{
						PgModelUtil.applyHolderPosition(parent, this, object);
					}
				}
			}
		}
		if(applyAll)
		{
			// Since applyAll is true here, the second argument is always false.
			PModelUtil.applyMaster(this, !applyAll, shapes);
		} else
		{
			PModelUtil.applyMaster(this);
		}
	}


	public void applyMaster(MainMaster aimMaster, boolean aimInArray, boolean applyAll, long[] shapes)
	{
		applyMaster(aimMaster, aimInArray, applyAll, true, shapes);
	}

	/**
	 * Returns null when the flag already has the requested value, so callers add an edit only on a
	 * real change.
	 */
	public UndoEdit2 changeIgnore(boolean ignore)
	{
		if(isIgnore() != ignore)
		{
			UndoEdit2 editBefore = new IgnoreEdit(this, ignore);
			setIgnore(ignore);
			return editBefore;
		}
		return null;
	}

	/**
	 * Returns null without changes if either the layout or the master is missing. Otherwise
	 * returns an ended compound edit that undoes every step below.
	 */
	public UndoEdit2 changeLayout(SlideLayout layout)
	{
		if((layout == null) || (master == null))
		{
			return null;
		}
		// Paired with the false at the end; any exception in between leaves it set.
		PasteLinkFlags.setInitialized(true);
		ECompoundEdit editBefore = new ECompoundEdit();
		SlideLayout currentLayout = getSlideLayout();
		int oldLayoutColumn = getSlideLayoutCol();
		setSlideLayout(layout);
		// LayoutEdit entries opening and closing the compound edit (flags true and false) bracket
		// the holder edits between them.
		LayoutEdit layoutEdit = new LayoutEdit(this, oldLayoutColumn, getSlideLayoutCol(), true);
		editBefore.addEdit(layoutEdit);
		boolean changeStyle = false;
		// A style change is flagged only when exactly one of the old and new layout types is zero.
		if(((layout.getLayoutType() == 0) && (currentLayout.getLayoutType() != 0)) || ((layout.getLayoutType() != 0) && (currentLayout.getLayoutType() == 0)))
		{
			changeStyle = true;
		}
		adjustMasterForLayout(currentLayout, layout);
		layoutEdit.setChangeStyle(changeStyle);
		// Working set of candidate holders. Matched ones are removed by the finders, and what
		// remains after the slot loop is deleted or detached.
		java.util.LinkedList<ShapeObject> holders = new java.util.LinkedList();

		int oldPosition = 0;
		// Each slide holder and content holder (19) records a size edit before anything moves it, so undo restores its
		// bounds.
		for(int i = 0; i < getObjectCount(); i++)
		{
			ShapeObject object = getObject(i);
			if(object.isSlideHolder() || object.getPlaceHolderType() == 19)
			{
				UndoEdit2 sizeEdit = new ShapeUndoEditKit.ChangeSizeUndoEdit(this.parent.getMediator(), new ShapeObject[]{object});
				editBefore.addEdit(sizeEdit);
				if((!object.hasContent()) && (PGRenderUtils.isOddPlaceholderType(object.getPlaceHolderType())))
				{
					UndoEdit2 clearEdit = PModelUtil.clearFormat(object);
					editBefore.addEdit(clearEdit);
				}
				object.removeAllConnector();
				holders.add(object);
				if(object.getPlaceHolderType() == 14)
				{
					// Type 14 holders lose their body index here. A two-text layout gives it back
					// below when they are matched to a body slot.
					editBefore.addEdit(PModelUtil.setBodyIndex(object, -1));
				}
			}
		}
		// Computed after the holders are collected but before any move, so each slot j lands at
		// insertIndex + j in z-order.
		int insertIndex = getLayoutStartLayer(layout);
		int holderCount = layout.getHolderCount();
		for(int j = 0; j < holderCount; j++)
		{
			int layoutHolderType = layout.getHolderType(j);

			ShapeObject holder = null;
			// Two-text and title-text layouts match every slot after the first by body index;
			// other slots match by type only.
			if(((layout.isTwoTextLayout()) || (layout.isTitleText())) && (j > 0))
			{
				holder = _findHolder2(holders, layoutHolderType, j);
			} else
			{
				holder = _findHolder(holders, layoutHolderType);
			}
			if(holder != null)
			{
				int holderIndex = getObjectIndex(holder);
				// The object list is captured before and after the move so ChangeOrderEdit can
				// restore the order.
				if(holderIndex != insertIndex + j)
				{
					int[] oldList = getObjectList();
					changePosition(holderIndex, insertIndex + j);
					editBefore.addEdit(new ChangeOrderEdit(this, new ShapeObject[]{holder}, oldList, getObjectList()));
				}

				int oldLayoutPostion = holder.getLayoutPosition();
				if(oldLayoutPostion != j)
				{
					UndoEdit2 change = new HolderChangeEdit(holder, 2, holder.getLayoutPosition(), j);
					editBefore.addEdit(change);
					holder.setLayoutPosition(j);
				}
				int oldPlaceHolderType = holder.getPlaceHolderType();
				if(oldPlaceHolderType != layoutHolderType)
				{
					UndoEdit2 change = new HolderChangeEdit(holder, 0, oldPlaceHolderType, layoutHolderType);
					editBefore.addEdit(change);
					holder.setPlaceHolderType(layoutHolderType);
				}

				// The body index changes on the holder and through PModelUtil, and each change has
				// its own edit.
				if((layout.isTwoTextLayout()) && (j > 0))
				{
					oldPosition = holder.getBodyIndex();
					UndoEdit2 change = new HolderChangeEdit(holder, 3, oldPosition, j);
					holder.setBodyIndex(j);
					editBefore.addEdit(change);
					change = PModelUtil.setBodyIndex(holder, j);
					editBefore.addEdit(change);
				}
				UndoEdit2 edit = PgModelUtil.applyHolderPosition(parent, this, holder);
				if(edit != null)
				{
					editBefore.addEdit(edit);
				}
				if(PGRenderUtils.isEvenPlaceholderType(layoutHolderType))
				{
					TextObject data = (TextObject)holder.getDataByPointer();
					// Type 16 gets default text type 1; other even types get 2.
					data.setDefaultTextType((byte)(layoutHolderType == 16 ? 1 : 2));
					// A second body appearing where the old layout had only one is announced to
					// the outline through presentTextAdded.
					if((holder.getBodyIndex() == 2) && (!currentLayout.isTwoBodyLayout()))
					{
						UndoEdit2 tmpEdit = PModelUtil.presentTextAdded(holder, parent, parent.getSlideIndex(this), 2, false);
						editBefore.addEdit(tmpEdit);
					}
				}
				if((PGRenderUtils.isOddPlaceholderType(layoutHolderType)) || (PGRenderUtils.isEvenPlaceholderType(layoutHolderType)))
				{
					// A holder new to the layout, with a negative old layout position, is restyled
					// even when the layout type did not cross zero.
					if((changeStyle) || (oldLayoutPostion < 0))
					{
						PModelUtil.changeStyleForLayout(holder, this);
					}
					if(changeStyle)
					{
						int styleID = -1;
						if(PGRenderUtils.isOddPlaceholderType(layoutHolderType))
						{
							if(master.getMainHolder1() != null)
							{
								styleID = master.getMainHolder1().getShapeType();
							}
						}
						if(PGRenderUtils.isEvenPlaceholderType(layoutHolderType))
						{
							if(master.getMainHolder2() != null)
							{
								styleID = master.getMainHolder2().getShapeType();
							}
						}
						// Shape type is synced with the master's main holder only when that holder
						// exists and gives a positive type.
						if((styleID > 0) && (holder.getShapeType() != styleID))
						{
							edit = parent.getMediator().getUndoEditKit().changeShapeType(new ShapeObject[]{holder}, styleID);
							editBefore.addEdit(edit);
						}
					}
					TextObject data = (TextObject)holder.getDataByPointer();
					// The text flag is forced to 1 or 0 as needsTextFlag requires. The paper size
					// is reset after each change, so text reflows to the new flag.
					if(PgModelUtil.needsTextFlag(layoutHolderType))
					{
						int nChange = TextAttrUtil.getTextFlag(getSharedAttrLib(), holder.getTextAttRow(), holder.getTextAttLib());
						if(nChange != 1)
						{
							UndoEdit2 change = new HolderChangeEdit(holder, 1, 0, 1);
							editBefore.addEdit(change);
							holder.setTextAttLib(TextAttrUtil.setTextFlag(getSharedAttrLib(), holder.getTextAttRow(), holder.getTextAttLib(), 1));
							PUtilities.setPaperSize(data.getEWord().getDocument(), holder);
						}
					} else
					{
						int nChange = TextAttrUtil.getTextFlag(getSharedAttrLib(), holder.getTextAttRow(), holder.getTextAttLib());
						if(nChange != 0)
						{
							UndoEdit2 change = new HolderChangeEdit(holder, 1, 1, 0);
							editBefore.addEdit(change);
							holder.setTextAttLib(TextAttrUtil.setTextFlag(getSharedAttrLib(), holder.getTextAttRow(), holder.getTextAttLib(), 0));
							PUtilities.setPaperSize(data.getEWord().getDocument(), holder);
						}
					}
					holder.setWantRecalTextSize();
				}
			} else
			{
				// No existing holder fits this slot, so a fresh one is created, positioned, and
				// inserted at its slot's z-order before the edit is recorded.
				holder = PgModelUtil.createHolder(this, layoutHolderType, false);
				holder.setLayoutPosition(j);
				if((PGRenderUtils.isEvenPlaceholderType(layoutHolderType)))
				{
					holder.setBodyIndex(j);
					PModelUtil.setBodyIndex(holder, j);
				}
				PgModelUtil.applyHolderPosition(parent, this, holder);
				addObject(insertIndex + j, holder);
				UndoEdit2 edit = new InsertObjectEdit(this, holder, insertIndex + j);
				editBefore.addEdit(edit);
				// Only object type 7 gets its text box recalculated on insertion.
				if(holder.getObjectType() == 7)
				{
					ViewChange.recalcTextBox(holder, getParent().getMediator().getView(), 0);
				}
			}
		}
		Hashtable objSet = null;

		// Leftovers are holders that no slot claimed.
		for(ShapeObject holder : holders)
		{
			// Empty leftovers are deleted, and their ID to column pairs are collected so
			// clearAnimaitonInfo can drop animations that target them.
			if(!holder.hasContent())
			{
				int[] tmpList = getObjectList();
				if(objSet == null)
				{
					objSet = new Hashtable();
				}
				objSet.put(holder.getObjectID(), holder.getColumnNumber());
				removeObject(holder);
				int[] tmpList2 = getObjectList();
				editBefore.addEdit(new DeleteObjectEdit(this, new ShapeObject[]{holder}, tmpList, tmpList2, 0));
				if(PGRenderUtils.isEvenPlaceholderType(holder.getPlaceHolderType()))
				{
					UndoEdit2 edit = PModelUtil.removeOutlineBody(parent, holder);
					editBefore.addEdit(edit);
				}
			} else
			{
				// Leftovers with content stay on the slide but leave the layout: position -1,
				// marked as moved, so later master applies leave their bounds alone. A second body
				// is also taken out of the outline.
				UndoEdit2 edit = new HolderChangeEdit(holder, 2, holder.getLayoutPosition(), -1);
				editBefore.addEdit(edit);
				holder.setLayoutPosition(-1);
				int position = holder.isPositionModify() ? 1 : 0;
				edit = new HolderChangeEdit(holder, 4, position, 1);
				editBefore.addEdit(edit);
				holder.setPositionModify(true);
				if(holder.getBodyIndex() == 2)
				{
					edit = PModelUtil.removeOutlineBody(parent, holder);
					editBefore.addEdit(edit);
					edit = new HolderChangeEdit(holder, 3, 2, -1);
					editBefore.addEdit(edit);
					holder.setBodyIndex(-1);
				}
			}
		}
		if(objSet != null)
		{
			clearAnimaitonInfo(objSet, editBefore);
		}
		PasteLinkFlags.setInitialized(false);

		LayoutEdit edit = new LayoutEdit(this, oldLayoutColumn, getSlideLayoutCol(), false);
		edit.setChangeStyle(changeStyle);
		editBefore.addEdit(edit);
		editBefore.end();
		return editBefore;
	}

	/**
	 * After the master changes, a slide whose scheme follows the master calls changeColorScheme
	 * with null. getColorScheme falls back to the master's scheme whenever the slide's own scheme
	 * is null.
	 */
	public void changeMaster(MainMaster newMasterUnit)
	{
		setMaster(newMasterUnit);
		if(isSchemeFollowMaster())
		{
			changeColorScheme(null);
		}
	}

	@Override
	public void clear(DoorsSheet sheet, int column, int stylesheetID)
	{
		super.clear(sheet, column, stylesheetID);
		dispose();
		// The notes page is found by the same unit lookup as getNotePage and is cleared with the
		// slide.
		NotePage notePg = (NotePage)iSheet.getDoorsUnit(105, getCol());
		if(notePg != null)
		{
			notePg.clear(sheet, 105, iSheet.getID());
			notePg.dispose();
		}
	}

	@Override
	public Object clone()
	{
		Slide clonedSlide = (Slide)super.clone();
		clonedSlide.master = null;
		return clonedSlide;
	}

	public boolean containAutoIndex()
	{
		return AttrUtil.isSet(AttrUtil.getInt(others, 16063));
	}

	/**
	 * True if any object has placeholder type 0, or if the notes are not the default.
	 */
	public boolean containObject()
	{
		boolean contain = false;
		for(int i = 0; i < getObjectCount(); i++)
		{
			if(getObject(i).getPlaceHolderType() == 0)
			{
				contain = true;
				break;
			}
		}
		return (contain) || (!isDefaultNote());
	}

	/**
	 * Only the edit view or a new file creates layout holders. Otherwise the slide starts empty
	 * and only slideAdded is sent. masterID is not read here.
	 */
	public void create(int masterID, int layoutType, boolean applySetPen)
	{
		SlideLayout layoutPattern = PgModelUtil.getLayout(layoutType);
		setSlideLayout(layoutPattern);
		int holderCount = 0;
		if((!MainApp.getInstance().isEditView()) && (!MainApp.getInstance().isNewFile()))
		{
			holderCount = 0;
		} else
		{
			holderCount = layoutPattern.getHolderCount();
		}
		if(holderCount == 0)
		{
			Presentation show = this.parent;
			PModelUtil.slideAdded(show, this, show.getSlideIndex(this));
		}
		for(int i = 0; i < holderCount; i++)
		{
			int holderType = layoutPattern.getHolderType(i);
			ShapeObject holder = PgModelUtil.createHolder(this, holderType, applySetPen);
			holder.setLayoutPosition(i);
			// Each holder's body index equals its slot index. PModelUtil is told only for two-body
			// layouts.
			holder.setBodyIndex(i);
			if(layoutPattern.isTwoBodyLayout())
			{
				PModelUtil.setBodyIndex(holder, i);
			}
			PgModelUtil.applyHolderPosition(parent, this, holder);
			addObject(holder);
			if(holder.getObjectType() == 7)
			{
				ViewChange.recalcTextBox(holder, getParent().getMediator().getView(), 0);
			}
			// Each holder is saved to the sheet right after it is added.
			PUtilities.instantSaveObject(this.iSheet, holder);
		}
	}

	/**
	 * Removes index i from all pen lists; i must be valid in each non-null list.
	 */
	public void delPen(int i)
	{
		if(penLines != null)
		{
			penLines.remove(i);
			penColors.remove(i);
			penTypes.remove(i);
		}
		if(penStrokes != null)
		{
			penStrokes.remove(i);
		}
	}

	/**
	 * Drops the lists entirely, unlike removeAll, which empties them and keeps them.
	 */
	public void disposePen()
	{
		if(penLines != null)
		{
			penLines.clear();
			penLines = null;
			penTypes.clear();
			penTypes = null;
			penColors.clear();
			penColors = null;
		}
		if(penStrokes != null)
		{
			penStrokes.clear();
			penStrokes = null;
		}
	}

	@Override
	public ColorScheme[] getAllColorScheme()
	{
		return getMaster().getAllColorScheme();
	}

	@Override
	public ColorScheme getColorScheme()
	{
		ColorScheme cs = super.getColorScheme();
		if((cs == null) && (getMaster() != null))
		{
			cs = getMaster().getColorScheme();
		}
		return cs;
	}

	@Override
	public int getDateTimeAutoIndex()
	{
		// When the slide sets no value of its own, the presentation's value is used, or 0 without
		// a presentation. The header and footer getters below follow the same pattern with their
		// own attributes.
		if(!AttrUtil.isSet(AttrUtil.getInt(others, 16063)))
		{
			return parent != null ? parent.getDateTimeAutoIndex() : 0;
		}
		return super.getDateTimeAutoIndex();
	}

	@Override
	public String getDateTimeString()
	{
		if(!AttrUtil.isSet(AttrUtil.getInt(others, 32742)))
		{
			return parent != null ? parent.getDateTimeString(isAutoUpdateDateTime()) : "";
		}
		return super.getDateTimeString();
	}

	@Override
	public int getDoorsObjectType()
	{
		return 3358720;
	}

	@Override
	public String getFooterContent()
	{
		if(!AttrUtil.isSet(AttrUtil.getInt(others, 32743)))
		{
			return this.parent.getFooterContent();
		}
		return super.getFooterContent();
	}

	@Override
	public int getHeaderLanuageFormat()
	{
		if(!AttrUtil.isSet(AttrUtil.getInt(others, 16067)))
		{
			return parent != null ? parent.getHeaderLanuageFormat() : 0;
		}
		return super.getHeaderLanuageFormat();
	}

	/**
	 * Counts objects whose layout position is 0 to 7, which are the same eight slots hasBody
	 * scans.
	 */
	public int getHolderCount()
	{
		int count = 0;
		for(int i = 0; i < getObjectCount(); i++)
		{
			ShapeObject object = getObject(i);
			int layoutPosition = object.getLayoutPosition();
			if((layoutPosition >= 0) && (layoutPosition < 8))
			{
				count++;
			}
		}
		return count;
	}

	@Override
	public int getInternalType()
	{
		return 3358720;
	}

	public int getLinkSlideIndex()
	{
		return this.linkIndex;
	}

	@Override
	public MainMaster getMaster()
	{
		return master;
	}

	public int getMasterID()
	{
		return AttrUtil.getInt(others, 16072);
	}

	public int getMasterType()
	{
		// Returns 1 when the layout type is 0, else 0.
		return getLayoutType() == 0 ? 1 : 0;
	}

	/**
	 * Returns the first type 5 object whose media reports narration, or null.
	 */
	public ShapeObject getNarration()
	{
		for(int i = 0; i < getObjectCount(); i++)
		{
			if((getObject(i).getObjectType() == 5) && (((PGMedia)getObject(i).getDataByPointer()).isNarration()))
			{
				return getObject(i);
			}
		}
		return null;
	}

	@Override
	public NotePage getNotePage()
	{
		if((parent != null) && (iSheet != null))
		{
			return (NotePage)iSheet.getDoorsUnit(105, getCol());
		}
		return null;
	}

	/**
	 * Carriage returns and vertical tabs become spaces. A title of at most one character counts as
	 * no title and shows the noTitle string.
	 */
	public String getOutLineSortViewTip()
	{
		ShapeObject title = getTitle();
		String tipText = null;
		if(title != null)
		{
			tipText = PgTextUtils.getRangeText(this.iSheet, (TextObject)title.getDataByPointer());
			tipText = tipText.replace('\r', ' ').replace('\013', ' ');
		}
		if((tipText == null) || (tipText.length() <= 1))
		{
			tipText = TitleStrings.noTitle;
		}
		return tipText;
	}

	public Color getPenColor(int index)
	{
		if(penColors == null)
		{
			return null;
		}
		return penColors.get(index);
	}

	public Line getPenLine(int index)
	{
		if(penLines == null)
		{
			return null;
		}
		return penLines.get(index);
	}

	public GeneralPath getPenShape(int index)
	{
		if(penLines == null)
		{
			return null;
		}
		Line penInfo = penLines.get(index);
		return penInfo.getShape();
	}

	public Float getPenStroke(int i)
	{
		if(penStrokes == null)
		{
			return null;
		}
		return penStrokes.get(i);
	}

	public int getPenStrokesNum()
	{
		if(penStrokes == null)
		{
			return 0;
		}
		return penStrokes.size();
	}

	public int getPenType(int index)
	{
		if(penTypes == null)
		{
			return 0;
		}
		return penTypes.get(index).intValue();
	}

	public int getPensNum()
	{
		if(penLines == null)
		{
			return 0;
		}
		return penLines.size();
	}

	@Override
	public ShapeObject getSecondText()
	{
		// Only two-body layouts have a second text: a type 14 holder at body index 2.
		if((getSlideLayout() != null) && (getSlideLayout().isTwoBodyLayout()))
		{
			for(int i = 0; i < getObjectCount(); i++)
			{
				ShapeObject object = getObject(i);
				if((object.getBodyIndex() == 2) && (object.getPlaceHolderType() == 14))
				{
					return object;
				}
			}
		}
		return null;
	}

	@Override
	public String getSlideName()
	{
		return this.getSlideName(false);
	}

	/**
	 * A stored name wins, from string cell 24 at the index kept in attribute 32741. byIndex
	 * returns "slide" plus the numbered position, for example index 0 with numberFrom 1 gives
	 * "slide1". Otherwise the title's first line is cut at the first '\r', or else the first '\n'.
	 * If that is empty, a numbered fallback name is built.
	 */
	public String getSlideName(boolean byIndex)
	{
		String slideName = null;
		int strValue = AttrUtil.getInt(others, 32741);
		if(AttrUtil.isSet(strValue))
		{
			slideName = (String)this.iSheet.getCellObject(24, strValue);
		} else
		{
			if(byIndex)
			{
				slideName = "slide" + (parent.getSlideIndex(this) + getParent().getNumberFrom());
				return slideName;
			}

			if(getParent() != null)
			{
				ShapeObject title = getTitle();
				if(title != null)
				{
					slideName = PgTextUtils.getRangeText(this.iSheet, (TextObject)title.getDataByPointer());
					int endIdx = slideName.indexOf('\r');
					if(endIdx == -1)
					{
						endIdx = slideName.indexOf('\n');
						if(endIdx != -1)
						{
							slideName = slideName.substring(0, endIdx);
						}
					} else
					{
						slideName = slideName.substring(0, endIdx);
					}
				}

				if((slideName == null) || (slideName.length() < 1))
				{
					slideName = "幻灯片 " + (parent.getSlideIndex(this) + getParent().getNumberFrom());
				}
			} else
			{
				slideName = "此幻灯片没有插入Model";
			}
		}
		return slideName;
	}

	public String getSlidePaneTip()
	{
		ShapeObject title = getTitle();
		String tipText = null;
		if(title != null)
		{
			tipText = PgTextUtils.getRangeText(this.iSheet, (TextObject)title.getDataByPointer());
			tipText = tipText.replace('\r', ' ');
		}
		// Unlike the outline tip, an empty or one-character title gives an empty tip.
		if((tipText == null) || (tipText.length() <= 1))
		{
			tipText = "";
		}
		return tipText;
	}

	public int getSlideTransitionIndex()
	{
		return 1;
	}

	/**
	 * Non-title slides with two text slots try body 1, then body 2. Layouts with no type 18 in
	 * slots 1 and 2 try types 14, 16, then 18. Otherwise 18 is tried before 14. Title slides, and
	 * misses from the 18 branch, fall through to type 16.
	 */
	@Override
	public ShapeObject getText()
	{
		ShapeObject holder = null;
		SlideLayout layout = getSlideLayout();
		if(!isTitleSlide())
		{
			if(layout.isTwoTextLayout())
			{
				holder = getHolder(14, 1);
				if(holder == null)
				{
					holder = getHolder(14, 2);
				}
				return holder;
			}
			if((layout.getHolderType(1) != 18) && (layout.getHolderType(2) != 18))
			{
				holder = getHolder(14);
				if(holder == null)
				{
					holder = getHolder(16);
				}
				if(holder == null)
				{
					holder = getHolder(18);
				}
				return holder;
			}
			holder = getHolder(18);
			if(holder == null)
			{
				holder = getHolder(14);
			}
			if(holder != null)
			{
				return holder;
			}
		}
		holder = getHolder(16);
		return holder;
	}

	/**
	 * Accepts only body indexes 1 and 2 and returns the first type 7 object with that index.
	 */
	public ShapeObject getText(int index)
	{
		if((index != 1) && (index != 2))
		{
			return null;
		}
		for(int i = 0; i < getObjectCount(); i++)
		{
			ShapeObject object = getObject(i);
			if((object.getBodyIndex() == index) && (object.getObjectType() == 7))
			{
				return object;
			}
		}
		return null;
	}

	public int getTextAnimation()
	{
		return 0;
	}

	public int getTextAnimationIndex()
	{
		return 0;
	}

	@Override
	public ShapeObject getTitle()
	{
		// Title holder types are tried in the order 13, 15, 17.
		ShapeObject tempTitle = getHolder(13);
		if(tempTitle == null)
		{
			tempTitle = getHolder(15);
		}
		if(tempTitle == null)
		{
			tempTitle = getHolder(17);
		}
		return tempTitle;
	}

	public boolean hasBody()
	{
		for(int i = 0; i < 8; i++)
		{
			int holderType = getSlideLayout().getHolderType(i);
			if((!PGRenderUtils.isOddPlaceholderType(holderType)) && (PgModelUtil.isContentHolderType(holderType)) && (getHolder(holderType) != null))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The holder's bounds are fixed fractions of the presentation screen size. Example: for a 960
	 * wide screen with layout type 0, x = 0.15 * 960 = 144 and w is about 672. Type 0 gets
	 * placeholder type 16 and text type 1; other layouts get type 14, a larger box, and text type
	 * 2.
	 */
	public ShapeObject insertText(ComposeElement ele, int bodyIndex)
	{
		int width = this.parent.getScreenSize().width;
		int height = this.parent.getScreenSize().height;
		int isHorizontal = getLayoutType();

		int[] attrs = getMaster().getHolderLib2();
		DoorsSheet mainSheet = parent.getMainSheet();
		TextObject data = new TextObject(ele, null, mainSheet.getParent().getSharedAttrLib(), mainSheet, 10, (byte)(isHorizontal == 0 ? 1 : 2));

		// A rectangle placeholder (shape 1, as TitleMaster's holders) whose parent lib is the master's holder lib.
		ShapeObject object = new emo.graphics.objects.SolidObject(mainSheet, data, 1, attrs, this.parent.getMediator());
		data.setSolidObject(object);
		float x = 0.15F * width;
		float y = 0.56692916F * height;
		float w = 0.70039374F * width;
		float h = 0.25564304F * height;
		if(isHorizontal == 0)
		{
			object.setPlaceHolderType(16);
		} else
		{
			object.setPlaceHolderType(14);
			x = 0.05F * width;
			y = 0.2335958F * height;
			w = 0.9003937F * width;
			h = 0.6603675F * height;
		}
		object.setBounds(x, y, w, h);
		PUtilities.setPaperSize(this.parent.getOutlineDoc(), object);
		object.setRotateAngle(0.0F);
		object.setBodyIndex(bodyIndex);
		object.setLayoutPosition(1);
		addObject(object);

		// Listeners receive change event 200 for the inserted holder.
		ObjectChangeEvent event = new ObjectChangeEvent(this, 200, object);
		parent.fireObjectChangeEvent(event);
		data.setEditorType(10);
		return object;
	}

	/**
	 * Same construction as insertText, using the master's first holder lib and text type 0. Layout
	 * type 0 gives placeholder type 15, and others give 13, each with its own screen-fraction
	 * bounds. The holder takes layout position 0.
	 */
	public ShapeObject insertTitle(ComposeElement ele)
	{
		int width = this.parent.getScreenSize().width;
		int height = this.parent.getScreenSize().height;
		int isHorizontal = getLayoutType();
		int[] attrs = getMaster().getHolderLib1();
		DoorsSheet mainSheet = parent.getMainSheet();
		TextObject data = new TextObject(ele, null, mainSheet.getParent().getSharedAttrLib(), mainSheet, 10, (byte)0);

		// A rectangle placeholder (shape 1, as TitleMaster's holders) whose parent lib is the master's holder lib.
		ShapeObject object = new emo.graphics.objects.SolidObject(mainSheet, data, 1, attrs, this.parent.getMediator());
		data.setSolidObject(object);

		float x;
		float y;
		float w;
		float h;
		if(isHorizontal == 0)
		{
			object.setPlaceHolderType(15);
			x = 0.07519685F * width;
			y = 0.31076118F * height;
			w = 0.8503937F * width;
			h = 0.21417323F * height;
		} else
		{
			object.setPlaceHolderType(13);
			x = 0.05F * width;
			y = 0.039895013F * height;
			w = 0.9003937F * width;
			h = 0.16692914F * height;

		}
		object.setBounds(x, y, w, h);
		PUtilities.setPaperSize(this.parent.getOutlineDoc(), object);
		object.setRotateAngle(0.0F);
		object.setLayoutPosition(0);
		addObject(object);

		ObjectChangeEvent event = new ObjectChangeEvent(this, 200, object);
		parent.fireObjectChangeEvent(event);
		return object;
	}

	public boolean isAlone()
	{
		return this.alone;
	}

	@Override
	public boolean isAutoUpdateDateTime()
	{
		if(!AttrUtil.isSet(AttrUtil.getInt(others, 16062)))
		{
			return parent != null ? parent.isAutoUpdateDateTime() : false;
		}
		return super.isAutoUpdateDateTime();
	}

	@Override
	public boolean isBackgroundFollowMaster()
	{
		// Follows the master unless the slide's shared attribute row has its own attribute of this
		// kind.
		return !lib.hasAttr(268435473, getSharedAttrIndex(), 19);
	}

	/** A slide without a background of its own is drawn on its master's. */
	@Override
	public Paint getBackground(Shape s, int colorMode)
	{
		return isBackgroundFollowMaster() && master != null ? master.getBackground(s, colorMode) : super.getBackground(s, colorMode);
	}

	@Override
	public int getBackgroundFillType()
	{
		return isBackgroundFollowMaster() && master != null ? master.getBackgroundFillType() : super.getBackgroundFillType();
	}

	public boolean isCollapse()
	{
		int value = AttrUtil.getInt(others, 16069);
		if(!AttrUtil.isSet(value))
		{
			return false;
		}
		// Bit 0x2 of attribute 16069 holds the collapse state; bit 0x8000 of the same attribute
		// holds the meeting state.
		return (value & 0x2) != 0;
	}

	@Override
	public boolean isDefaultNote()
	{
		int value = AttrUtil.getInt(others, 16102);
		// An unset attribute counts as the default notes.
		return (!AttrUtil.isSet(value)) || (value != 0);
	}

	/**
	 * True only when none of these nine per-slide header and footer attributes is set on the
	 * slide.
	 */
	public boolean isHeaderFollow()
	{
		boolean follow = true;
		if(AttrUtil.isSet(AttrUtil.getInt(others, 16061)))
		{
			follow = false;
		}
		if(AttrUtil.isSet(AttrUtil.getInt(others, 16062)))
		{
			follow = false;
		}
		if(AttrUtil.isSet(AttrUtil.getInt(others, 16063)))
		{
			follow = false;
		}
		if(AttrUtil.isSet(AttrUtil.getInt(others, 32742)))
		{
			follow = false;
		}
		if(AttrUtil.isSet(AttrUtil.getInt(others, 16065)))
		{
			follow = false;
		}
		if(AttrUtil.isSet(AttrUtil.getInt(others, 16066)))
		{
			follow = false;
		}
		if(AttrUtil.isSet(AttrUtil.getInt(others, 16067)))
		{
			follow = false;
		}
		if(AttrUtil.isSet(AttrUtil.getInt(others, 16099)))
		{
			follow = false;
		}
		if(AttrUtil.isSet(AttrUtil.getInt(others, 32744)))
		{
			follow = false;
		}
		return follow;
	}

	public boolean isMeeting()
	{
		int value = AttrUtil.getInt(others, 16069);
		if(!AttrUtil.isSet(value))
		{
			return false;
		}
		return (value & 0x8000) != 0;
	}

	public boolean isRehearsed()
	{
		return isRehearsed;
	}

	@Override
	public boolean isSchemeFollowMaster()
	{
		return !AttrUtil.isSet(AttrUtil.getInt(others, 32748));
	}

	@Override
	public boolean isShowDateTime()
	{
		if(!AttrUtil.isSet(AttrUtil.getInt(others, 16061)))
		{
			return parent != null ? parent.isShowDateTime() : false;
		}
		return super.isShowDateTime();
	}

	@Override
	public boolean isShowFooter()
	{
		if(!AttrUtil.isSet(AttrUtil.getInt(others, 16065)))
		{
			return parent != null ? parent.isShowFooter() : false;
		}
		return super.isShowFooter();
	}

	@Override
	public boolean isShowNumber()
	{
		if(!AttrUtil.isSet(AttrUtil.getInt(others, 16066)))
		{
			return parent != null ? parent.isShowNumber() : false;
		}
		return super.isShowNumber();
	}

	public boolean isStartHide()
	{
		return isStartHide;
	}

	public boolean isTransitionFollowMaster()
	{
		return false;
	}

	@Override
	public void open(Presentation show)
	{
		super.open(show);
		this.isOpened = true;
		// A slide opened without a layout gets layout 1.
		if(getSlideLayout() == null)
		{
			setSlideLayout(PgModelUtil.getLayout(1));
		}
	}

	public UndoEdit2 presetTextAnimation(AnimationInfo info)
	{
		return null;
	}

	public UndoEdit2 presetTextAnimation(int iType)
	{
		return null;
	}

	public UndoEdit2 presetTransition(int classBasedOnType)
	{
		return null;
	}

	/**
	 * Re-creates missing holders for the current layout and reapplies existing ones. All edits are
	 * collected into a text recalculation edit, which is ended before it is returned.
	 */
	public UndoEdit2 reApplyLayout()
	{
		ECompoundEdit editBefore = new TextRecalcEdit(getParent(), getObjects());
		SlideLayout layout = getSlideLayout();
		int holderCount = layout.getHolderCount();
		for(int i = 0; i < holderCount; i++)
		{
			int holerType = layout.getHolderType(i);
			ShapeObject holder = getHolder(holerType, i);
			if(holder == null)
			{
				holder = PgModelUtil.createHolder(this, holerType, false);
				holder.setLayoutPosition(i);
				PgModelUtil.applyHolderPosition(parent, this, holder);
				UndoEdit2 eidt = new InsertObjectEdit(this, holder);
				editBefore.addEdit(eidt);
				addObject(holder);
			} else
			{
				UndoEdit2 edit = PgModelUtil.reapplyHolder(holder);
				editBefore.addEdit(edit);
			}
			if(layout.isTwoBodyLayout())
			{
				PModelUtil.setBodyIndex(holder, i);
			}
		}
		editBefore.end();
		return editBefore;
	}

	public void registerComment()
	{
	}


	public UndoEdit2 rehearseTime(boolean whole, boolean isForeword, int iLayer)
	{
		return null;
	}

	public void removeAll()
	{
		if(penLines != null)
		{
			penLines.removeAll(penLines);
			penColors.removeAll(penColors);
			penTypes.removeAll(penTypes);
		}
		if(penStrokes != null)
		{
			penStrokes.removeAll(penStrokes);
		}
	}

	/**
	 * Removes tables. A group containing a table is removed, and its non-table members are
	 * appended at the end of the object list, so they are visited again later and skipped. The i--
	 * keeps the loop from skipping the object that moves into the removed slot.
	 */
	public void removeAllTable()
	{
		for(int i = 0; i < getObjectCount(); i++)
		{
			ShapeObject object = getObject(i);
			if(object.isGroup())
			{
				ShapeObject[] objects = ((Group)object).getObjects();
				boolean isTable = false;
				for(int j = 0; j < objects.length; j++)
				{
					if(objects[j].getObjectType() == 13)
					{
						isTable = true;
						break;
					}
				}

				if(isTable)
				{
					removeObject(object);
					i--;
					for(int j = 0; j < objects.length; j++)
					{
						if(objects[j].getObjectType() != 13)
						{
							addObject(objects[j]);
						}
					}
				}
			} else if(object.getObjectType() == 13)
			{
				removeObject(object);
				i--;
			}
		}
	}

	/**
	 * Only marks the slide changed when given an object; it always returns null.
	 */
	public UndoEdit2 replaceNarration(ShapeObject object)
	{
		if(object != null)
		{
			setChanged(true);
		}

		return null;
	}


	public void setCollapse(boolean collapse)
	{
		int attrIndex = AttrUtil.getInt(others, 16069);
		int value;
		if(!AttrUtil.isSet(attrIndex))
		{
			value = collapse ? 2 : 0;
		} else
		{
			// Only the collapse bit is changed, so other bits survive. Example: 0x8002 with
			// collapse false becomes 0x8000, which keeps the meeting bit.
			value = collapse ? (attrIndex | 0x2) : (attrIndex & ~0x2);
		}

		others = AttrUtil.setValue(others, 16069, value, false);
	}

	public void setDefaultNote(boolean notefalg)
	{
		others = AttrUtil.setValue(others, 16102, notefalg ? 1 : 0, false);
	}

	public void setLinkSlideIndex(int index)
	{
		this.linkIndex = index;
	}

	/**
	 * A null master is ignored. Otherwise the master's shared attribute index is written into this
	 * slide's attribute row, then assigned, and the master ID is stored in the others attributes.
	 */
	public void setMaster(MainMaster newMaster)
	{
		if(newMaster == null)
		{
			return;
		}
		master = newMaster;
		int attr = lib.setInt(this.attrType, getSharedAttrIndex(), -32765, newMaster.getSharedAttrIndex());
		assign(attr);
		setMasterID(newMaster.getID());
	}

	public void setMasterID(int masterID)
	{
		others = AttrUtil.setValue(others, 16072, masterID, false);
	}

	public void setMeeting(boolean meeting)
	{
		int attrIndex = AttrUtil.getInt(others, 16069);
		int value;
		if(!AttrUtil.isSet(attrIndex))
		{
			value = meeting ? 32768 : 0;
		} else
		{
			value = meeting ? (attrIndex | 0x8000) : (attrIndex & ~0x8000);
		}

		others = AttrUtil.setValue(others, 16069, value, false);
	}

	public void setNotifyOutline(boolean outlineFlag)
	{
		this.notifyOutline = outlineFlag;
	}

	public void setRehearsed(boolean rehearsed)
	{
		isRehearsed = rehearsed;
	}

	/**
	 * Null deletes the stored name cell and its attribute. Otherwise the existing cell is
	 * overwritten, or a new cell is allocated and its index stored.
	 */
	public void setSlideName(String slideName)
	{
		if(slideName == null)
		{
			int strValue = AttrUtil.getInt(others, 32741);
			if(AttrUtil.isSet(strValue))
			{
				this.iSheet.setCellObjectForFC(24, strValue, null);
				others = AttrUtil.remove(others, 32741);
			}

		} else
		{
			int strValue = AttrUtil.getInt(others, 32741);
			if(AttrUtil.isSet(strValue))
			{
				this.iSheet.setCellObjectForFC(24, strValue, slideName);
			} else
			{
				int value = this.iSheet.setCellObject(24, slideName);
				others = AttrUtil.setValue(others, 32741, value, false);
			}
		}
	}

	public void setStartHide(boolean start)
	{
		isStartHide = start;
	}

	@Override
	public String toString()
	{
		// Reports a 1-based slide number.
		return "TestInfo: Slide " + (getParent().getSlideIndex(this) + 1) + ",layoutType = " + getSlideLayout().getLayoutType();
	}
}
