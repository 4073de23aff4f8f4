package emo.fc.h.animation;

import app.editor.ShapeObject;

import emo.doors.DoorsSheet;
import emo.fc.f.animation.SlideUtils;
import emo.fc.html.HtmlUtils;
import emo.commonkit.BitFlags;
import emo.graphics.objects.SolidObject;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;

import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

public class AnimationXmlWriter {
	/**
	 * Every cTn takes nextId and increments it, so ids stay unique only while one writer produces
	 * the whole timing tree.
	 */
	private int nextId;

	private int groupCounter;

	private Namespace namespace;

	private Vector<String> animIds = new Vector<>();

	private Hashtable<String, AnimationInfo> infoByGroup = new Hashtable<>();

	private PptExporter context;

	private DoorsSheet docRef;

	private DoorsSheet animationSheet;

	/**
	 * durationMs and delayOffset persist across calls to carry the chained after-effect timing.
	 */
	private int durationMs;

	private int delayOffset;

	// Following effects that start together with this one go into the same group.
	private void writeEffectPar(Element parent, AnimationInfo info, String groupId, boolean grouped, AnimationItem seq, Vector<AnimationInfo> infos, int end, int start) {
		try {
			Element par = parent.addElement(new QName("par", this.namespace));
			Element c = par.addElement(new QName("cTn", this.namespace));
			c.addAttribute("id", Integer.toString(this.nextId++));
			c.addAttribute("fill", "hold");
			if (((info.getEffectType() == 0) && (info.getEffectIndex() >= 12)) || ((info.getEffectType() == 1) && (info.getEffectIndex() != 28)) || (info.getEffectType() == 2)) {
				c.addAttribute("nodeType", "withGroup");
			}
			Element cond = c.addElement(new QName("stCondLst", this.namespace)).addElement(new QName("cond", this.namespace));
			// Only an ungrouped after-effect (start condition 2) that is not the first of the
			// range gets a chained delay. All others start at 0 and leave durationMs and
			// delayOffset untouched.
			if ((grouped) || (start == 0) || (info.getStartCondition() != 2)) {
				cond.addAttribute("delay", "0");
			} else {
				// Delays chain: the offset grows by the previous effect's duration before this
				// effect's own duration is stored. With durationMs 500 and delayOffset 0, this
				// writes "500", and the next after-effect then starts after this one's time.
				cond.addAttribute("delay", Integer.toString(this.delayOffset += this.durationMs));

				float value = BitFlags.getEffectDuration(info);
				// A negative duration falls back to the effect's end time.
				if (value < 0.0F) {
					value = info.getEndTime();
				}
				// Seconds to whole milliseconds, truncated, e.g. 1.5F gives 1500 and 0.0004F gives
				// 0.
				int time = (int) (value * 1000.0F);
				// A zero or negative time keeps the previous duration, so a missing length never
				// resets the chain.
				if (time > 0) {
					this.durationMs = time;
				}
			}
			Element parallel = c.addElement(new QName("childTnLst", this.namespace));

			writeEffectNode(parallel, info, groupId);

			if (!grouped) {
				// Scans the effects after start. It stops at the first one whose start condition
				// is not 1, while shapes with an empty spid are skipped without ending the scan.
				for (int i = start + 1; i < end; i++) {
					AnimationInfo grouping = null;
					int shapeId = seq.getShapeID(i);
					ShapeObject attachedObj = (SolidObject) this.docRef.getAuxSheet().getCellObject(49, shapeId);
					int speId = attachedObj.getColumnNumber();
					String subId = this.context.objectWriter.getSpid(speId);
					boolean result = HtmlUtils.isNotEmpty(subId);
					if (result) {
						grouping = (AnimationInfo) infos.get(i);
						if (grouping.getStartCondition() != 1) {
							break;
						}
						writeEffectNode(parallel, grouping, subId);
						float value = BitFlags.getEffectDuration(grouping);
						if (value < 0.0F) {
							value = grouping.getEndTime();
						}
						int time = (int) (value * 1000.0F);
						// The group's duration becomes its longest member, so the next chained
						// delay waits for the slowest effect.
						if (time > this.durationMs) {
							this.durationMs = time;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Speeds 0 to 4 and types 1 to 3. Values shrink as speed rises, and any other pair returns an
	 * empty string.
	 */
	private String getDelayForSpeed(AnimationInfo info, int type, boolean isExit) {
		int speed = info.getSpeed();
		switch (speed) {
			case 0:
				switch (type) {
					case 1:
						return isExit ? "500" : "0";
					case 2:
						return "500";
					case 3:
						return isExit ? "1500" : "3500";
				}
				break;
			case 1:
				switch (type) {
					case 1:
						return isExit ? "300" : "0";
					case 2:
						return "300";
					case 3:
						return isExit ? "900" : "2100";
				}
				break;
			case 2:
				switch (type) {
					case 1:
						return isExit ? "200" : "0";
					case 2:
						return "200";
					case 3:
						return isExit ? "600" : "1400";
				}
				break;
			case 3:
				switch (type) {
					case 1:
						return isExit ? "100" : "0";
					case 2:
						return "100";
					case 3:
						return isExit ? "300" : "700";
				}
				break;
			case 4:
				switch (type) {
					case 1:
						return isExit ? "50" : "0";
					case 2:
						return "50";
					case 3:
						return isExit ? "150" : "350";
				}
		}
		return "";
	}

	private void writeEffectNode(Element parent, AnimationInfo info, String grandId) {
		try {
			Element node = parent.addElement(new QName("par", this.namespace));
			Element c = node.addElement(new QName("cTn", this.namespace));
			c.addAttribute("id", Integer.toString(this.nextId++));

			// Must follow the increment above: it records the id just given to this cTn.
			this.groupCounter = (this.nextId - 1);
			writeEffectAttributes(c, info, grandId);
			// Attributes and the start condition are written before the child nodes, so they come
			// first in the cTn.
			writeEffectNode2(c, info, grandId);

			writeAfterEffect(c, info, grandId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Speeds 0 to 4 and types 1 to 8. For types 1 and 2 the value depends on whether the effect
	 * type is 0. At speed 4, some exit values also differ by effect type. Unmatched input returns
	 * "26".
	 */
	private String getPresetIdForSpeed(AnimationInfo info, int type, boolean isExit) {
		int speed = info.getSpeed();
		switch (speed) {
			case 0:
				switch (type) {
					case 1:
						return (info.getEffectType() == 0) ? (isExit ? "65" : "1625") : (isExit ? "65" : "1550");
					case 2:
						return (info.getEffectType() == 0) ? (isExit ? "415" : "1690") : (isExit ? "415" : "1615");
					case 3:
						return isExit ? "65" : "3280";
					case 4:
						return isExit ? "415" : "3345";
					case 5:
						return isExit ? "65" : "4105";
					case 6:
						return isExit ? "415" : "4170";
					case 7:
						return isExit ? "65" : "4520";
					case 8:
						return isExit ? "415" : "4585";
				}
				break;
			case 1:
				switch (type) {
					case 1:
						return (info.getEffectType() == 0) ? (isExit ? "39" : "975") : (isExit ? "39" : "930");
					case 2:
						return (info.getEffectType() == 0) ? (isExit ? "249" : "1014") : (isExit ? "249" : "969");
					case 3:
						return isExit ? "39" : "1968";
					case 4:
						return isExit ? "249" : "2007";
					case 5:
						return isExit ? "39" : "2463";
					case 6:
						return isExit ? "249" : "2502";
					case 7:
						return isExit ? "39" : "2712";
					case 8:
						return isExit ? "249" : "2751";
				}
				break;
			case 2:
				switch (type) {
					case 1:
						return (info.getEffectType() == 0) ? (isExit ? "26" : "650") : (isExit ? "26" : "620");
					case 2:
						return (info.getEffectType() == 0) ? (isExit ? "166" : "676") : (isExit ? "166" : "646");
					case 3:
						return isExit ? "26" : "1312";
					case 4:
						return isExit ? "166" : "1338";
					case 5:
						return isExit ? "26" : "1642";
					case 6:
						return isExit ? "166" : "1668";
					case 7:
						return isExit ? "26" : "1808";
					case 8:
						return isExit ? "166" : "1834";
				}
				break;
			case 3:
				switch (type) {
					case 1:
						return (info.getEffectType() == 0) ? (isExit ? "13" : "325") : (isExit ? "13" : "310");
					case 2:
						return (info.getEffectType() == 0) ? (isExit ? "83" : "338") : (isExit ? "83" : "323");
					case 3:
						return isExit ? "13" : "656";
					case 4:
						return isExit ? "83" : "669";
					case 5:
						return isExit ? "13" : "821";
					case 6:
						return isExit ? "83" : "834";
					case 7:
						return isExit ? "13" : "904";
					case 8:
						return isExit ? "83" : "917";
				}
				break;
			case 4:
				switch (type) {
					case 1:
						return (info.getEffectType() == 0) ? (isExit ? "7" : "163") : (isExit ? "7" : "155");
					case 2:
						return (info.getEffectType() == 0) ? (isExit ? "42" : "169") : (isExit ? "41" : "161");
					case 3:
						return isExit ? "7" : "328";
					case 4:
						return (info.getEffectType() == 0) ? (isExit ? "42" : "335") : (isExit ? "41" : "335");
					case 5:
						return isExit ? "7" : "411";
					case 6:
						return (info.getEffectType() == 0) ? (isExit ? "42" : "417") : (isExit ? "41" : "417");
					case 7:
						return isExit ? "7" : "452";
					case 8:
						return (info.getEffectType() == 0) ? (isExit ? "42" : "459") : (isExit ? "41" : "458");
				}
		}
		return "26";
	}

	// Writes the trigger sequence of the shape in idArrays[n][0]; returns how many effects were written.
	private int writeInteractiveSeq(Element parent, int[][] idArrays, int n) {
		int mediaCount = 0;
		try {
			Element seq = parent.addElement(new QName("seq", this.namespace));
			seq.addAttribute("concurrent", "1");
			seq.addAttribute("nextAc", "seek");
			Element seqC = seq.addElement(new QName("cTn", this.namespace));
			seqC.addAttribute("id", Integer.toString(this.nextId++));
			seqC.addAttribute("restart", "whenNotActive");
			seqC.addAttribute("fill", "hold");
			seqC.addAttribute("evtFilter", "cancelBubble");
			seqC.addAttribute("nodeType", "interactiveSeq");
			Element stCondLst = seqC.addElement(new QName("stCondLst", this.namespace));
			Element cond = stCondLst.addElement(new QName("cond", this.namespace));
			cond.addAttribute("evt", "onClick");
			cond.addAttribute("delay", "0");
			Element tgtEl = cond.addElement(new QName("tgtEl", this.namespace));
			Element spTgt = tgtEl.addElement(new QName("spTgt", this.namespace));

			// Slot 0 of each row is the trigger shape, and slots 1 onward are animation cell ids.
			// The loop below therefore starts at 1.
			String shapeId = this.context.objectWriter.getSpid(idArrays[n][0]);
			spTgt.addAttribute("spid", shapeId);
			Element endSync = seqC.addElement(new QName("endSync", this.namespace));
			endSync.addAttribute("evt", "end");
			endSync.addAttribute("delay", "0");
			Element rtn = endSync.addElement(new QName("rtn", this.namespace));
			rtn.addAttribute("val", "all");
			Element childTnLst = seqC.addElement(new QName("childTnLst", this.namespace));

			Vector mediaSeq = new Vector();
			Vector mediaSeqId = new Vector();

			int length = idArrays[n].length;
			mediaCount = 0;
			for (int i = 1; i < length; i++) {
				AnimationInfo info = (AnimationInfo) this.animationSheet.getCellObject(76, idArrays[n][i]);
				if (info != null) {
					int sid = info.getShapeID();
					ShapeObject shapeObj = (SolidObject) this.docRef.getAuxSheet().getCellObject(49, sid);
					int spId = shapeObj.getColumnNumber();
					String groupId3 = this.context.objectWriter.getSpid(spId);
					// Effects whose shape has no spid are neither written nor counted.
					if (HtmlUtils.isNotEmpty(groupId3)) {
						Element par = childTnLst.addElement(new QName("par", this.namespace));

						// Written as grouped, so no chained delay or following-effect scan happens
						// inside a trigger sequence.
						fillEffectPar(par, info, groupId3, true, null, null, -1, i - 1);
						if (info.getEffectType() == 4) {
							mediaSeq.add(info);
							mediaSeqId.add(groupId3);
						}
						mediaCount++;
					}
				}
			}
			Element nextCondLst = seq.addElement(new QName("nextCondLst", this.namespace));
			Element nextCond = nextCondLst.addElement(new QName("cond", this.namespace));
			nextCond.addAttribute("evt", "onClick");
			nextCond.addAttribute("delay", "0");
			Element nextTgtEl = nextCond.addElement(new QName("tgtEl", this.namespace));
			Element nextSpTgt = nextTgtEl.addElement(new QName("spTgt", this.namespace));
			nextSpTgt.addAttribute("spid", shapeId);
			int mediaSeqSize = mediaSeqId.size();
			for (int i = 0; i < mediaSeqSize; i++) {
				AnimationInfo animInfo = (AnimationInfo) mediaSeq.elementAt(i);
				String gid = (String) mediaSeqId.elementAt(i);
				// Media nodes go under parent, beside the sequence, and only after all its effects
				// are written.
				addMediaNode(parent, animInfo, gid);
			}
			// A trigger with no written effects leaves no empty sequence behind.
			if (mediaCount == 0)
				seq.detach();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// After an exception this is the count reached so far.
		return mediaCount;
	}

	/**
	 * Types 2 and 3 share a value, and unmatched input returns "664".
	 */
	private String getPresetIdAlternate(AnimationInfo info, int type, boolean isExit) {
		int speed = info.getSpeed();
		switch (speed) {
			case 0:
				switch (type) {
					case 1:
						return "4555";
					case 2:
					case 3:
						return "1660";
					case 4:
						return isExit ? "830" : "3310";
					case 5:
						return isExit ? "410" : "4140";
				}
				break;
			case 1:
				switch (type) {
					case 1:
						return "2733";
					case 2:
					case 3:
						return "996";
					case 4:
						return isExit ? "498" : "1986";
					case 5:
						return isExit ? "246" : "2484";
				}
				break;
			case 2:
				switch (type) {
					case 1:
						return "1822";
					case 2:
					case 3:
						return "664";
					case 4:
						return isExit ? "332" : "1324";
					case 5:
						return isExit ? "164" : "1656";
				}
				break;
			case 3:
				switch (type) {
					case 1:
						return "911";
					case 2:
					case 3:
						return "332";
					case 4:
						return isExit ? "166" : "662";
					case 5:
						return isExit ? "82" : "828";
				}
				break;
			case 4:
				switch (type) {
					case 1:
						return "456";
					case 2:
					case 3:
						return "166";
					case 4:
						return isExit ? "83" : "331";
					case 5:
						return isExit ? "41" : "414";
				}
		}
		return "664";
	}

	private void writeEffectAttributes(Element c, AnimationInfo info, String grandId) {
		try {
			int effectType = info.getEffectType();
			int effectIdx = info.getEffectIndex();

			int animType = SlideUtils.lookupColorTable(effectType, effectIdx);
			if (effectType == 4) {
				// Media effects skip the table: index 0 gives preset 1.
				animType = effectIdx + 1;
			}
			String presetID = Integer.toString(animType);
			c.addAttribute("presetID", presetID);
			// Effect type 0 and any unknown type stay "entr".
			String animClass = "entr";
			if (effectType == 1) {
				animClass = "emph";
			} else if (effectType == 2) {
				animClass = "exit";
			} else if (effectType == 3) {
				animClass = "path";
			} else if (effectType == 4) {
				animClass = "mediacall";
			}
			c.addAttribute("presetClass", animClass);
			int geoRef = SlideUtils.toEffectCode(animType, info.getEffectStyle());
			geoRef = mapEffectCode(geoRef, info);
			c.addAttribute("presetSubtype", Integer.toString(geoRef));

			String duration = null;
			int repeatValue = info.getRepeat();
			// Repeat codes 6 and 7 never end, and codes 1 to 5 map to fixed counts. Code -1 uses
			// the custom number times 1000, e.g. 2.5F gives "2500". Any other value, or a custom
			// number of 0 or less, adds no repeatCount.
			switch (repeatValue) {
				case 6:
				case 7:
					duration = "indefinite";
					break;
				case 1:
					duration = "2000";
					break;
				case 2:
					duration = "3000";
					break;
				case 3:
					duration = "4000";
					break;
				case 4:
					duration = "5000";
					break;
				case 5:
					duration = "10000";
					break;
				default:
					break;
				case -1:
					float repeatSeconds = info.getRepeatNum();
					if (repeatSeconds > 0.0F) {
						duration = Integer.toString((int) (repeatSeconds * 1000.0F));
					}
					break;
			}
			if (duration != null){
				c.addAttribute("repeatCount", duration);
			}
			
			addAccelDecel(c, info);

			if (info.getAutoFlip()){
				c.addAttribute("autoRev", "1");
			}
			if (isSupportedEffect(info)) {
				String fill = info.isBackAfterPlay() ? "remove" : "hold";
				c.addAttribute("fill", fill);
			}

			if (isShapeLevel(info, grandId)) {
				if (this.animIds.contains(grandId)) {
					int size = this.animIds.size();
					int count = 0;
					for (int i = 0; i < size; i++) {
						String id = (String) this.animIds.elementAt(i);
						if (grandId.equals(id)) {
							count++;
						}
					}
					// grpId counts earlier effects on the same spid: the first gets 0 and the
					// third gets 2. The id is recorded only after counting, so the current effect
					// never counts itself.
					c.addAttribute("grpId", Integer.toString(count));
				} else {
					c.addAttribute("grpId", "0");
				}
				this.animIds.add(grandId);
				// Keeps only the latest info per spid.
				this.infoByGroup.put(grandId, info);
			}
			String nodeType = "clickEffect";
			int startCondition = info.getStartCondition();
			// Start condition 1 plays with the previous effect and 2 plays after it. Anything else
			// waits for a click.
			switch (startCondition) {
				case 1:
					nodeType = "withEffect";
					break;
				case 2:
					nodeType = "afterEffect";
			}
			c.addAttribute("nodeType", nodeType);

			// Seconds to milliseconds, truncated, e.g. 0.25F gives 250.
			int delay = (int) (info.getPlayDelay() * 1000.0F);
			Element stCondLst = c.addElement(new QName("stCondLst", this.namespace));

			Element stCond = stCondLst.addElement(new QName("cond", this.namespace));

			stCond.addAttribute("delay", Integer.toString(delay));
			// Repeat code 6, unlike 7, or speed 5 also ends the effect on the next slide advance.
			if ((repeatValue == 6) || (info.getSpeed() == 5)) {
				Element endCondLst = c.addElement(new QName("endCondLst", this.namespace));
				Element endCond = endCondLst.addElement(new QName("cond", this.namespace));
				endCond.addAttribute("evt", "onNext");
				endCond.addAttribute("delay", "0");

				endCond.addElement(new QName("tgtEl", this.namespace)).addElement(new QName("sldTgt", this.namespace));
			}

			int textStyle = info.getTextStyle();
			// Text style 1 animates by word and 2 by letter. Other styles get no iterate element.
			if ((textStyle == 1) || (textStyle == 2)) {
				Element iterateElem = c.addElement(new QName("iterate", this.namespace));
				if (textStyle == 1) {
					iterateElem.addAttribute("type", "wd");
				} else if (textStyle == 2) {
					iterateElem.addAttribute("type", "lt");
				}
				String value = "";
				Element tmTiming;
				// Emphasis effects 28 and 30 use an absolute step. All others use a percentage,
				// though both take the letter delay times 1000.
				if ((effectType == 1) && ((effectIdx == 28) || (effectIdx == 30))) {
					tmTiming = iterateElem.addElement(new QName("tmAbs", this.namespace));
					int nDelay = (int) (info.getLetterDelay() * 1000.0F);
					value = Integer.toString(nDelay);
				} else {
					tmTiming = iterateElem.addElement(new QName("tmPct", this.namespace));
					int nDelay = (int) (info.getLetterDelay() * 1000.0F);
					value = Integer.toString(nDelay);
				}
				tmTiming.addAttribute("val", value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
