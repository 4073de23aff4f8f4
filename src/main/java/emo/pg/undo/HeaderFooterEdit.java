/*
 * Undoes and redoes header and footer settings in one of three scopes chosen by the constructor:
 * the whole presentation, the notes master, or a given set of slides. Each direction writes the
 * old or the new short arrays into the target and then fires a model event, carrying the apply
 * mode, on the owning presentation. The arrays refer to strings stored in an auxiliary sheet.
 * clear releases the strings of whichever side is out of use, tracked by clearOld, which redo sets
 * and undo clears.
 */
package emo.pg.undo;

import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.PgModelUtil;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;

/**
 * 页眉页脚设置Edit
 *
 */
public final class HeaderFooterEdit extends EAbstractUndoableEdit {
	
	private DoorsSheet auxSheet;//辅助表格，保存页眉页脚引用的字符串
	
	Presentation model;  //全部应用模式

	BasicSlide[] bss; // 批量模式

	NoteMaster noteMaster; // 备注母版

	short[][] oldInfos;
	short[] oldAllInfo;
	short[] oldNoteInfo;
	
	short[] newInfos;
	short[] newNoteInfo;
	
	ApplyMode applyMode;
	private boolean clearOld = true;

	public HeaderFooterEdit(Presentation model, short[] newInfos) {
		this.model = model;
		this.oldAllInfo = model.getHeaderFooter();
		this.newInfos = newInfos;
		this.applyMode = ApplyMode.All;
		this.auxSheet = model.getAuxSheet();
	}

	public HeaderFooterEdit(NoteMaster noteMaster, short[] newNoteInfo){
		this.noteMaster = noteMaster;
		this.oldNoteInfo = noteMaster.getHeaderFooter();
		this.newNoteInfo = newNoteInfo;
		this.applyMode = ApplyMode.All;
		this.auxSheet = noteMaster.getSheet().getAuxSheet();
	}
	/**
	 * 构造器
	 * @param bss 批量模式下的页面数组
	 * @param oldInfos 批量模式下原始的页眉页脚设置数组
	 * @param newInfos 新设置的页眉页脚信息
	 */
	public HeaderFooterEdit(BasicSlide[] bss, short[][] oldInfos, short[] newInfos, ApplyMode applyMode) {
		this.bss = bss;
		this.oldInfos = oldInfos;
		this.newInfos = newInfos;
		this.applyMode = applyMode;
		// The auxiliary sheet is taken from the first slide, so bss must be non-empty; an empty
		// array throws ArrayIndexOutOfBoundsException.
		auxSheet = bss[0].getSheet().getAuxSheet();
	}
	
	/**
	 * Releases up to two strings that an info array refers to, found under attribute keys 32742
	 * and 32743, by setting cell (24, index) of the auxiliary sheet to null.
	 */
	private void clearStringObj(short[] info) {
		int idx = AttrUtil.getInt(info,
				32742); // 取出属性引用的字符串的索引值
		if (AttrUtil.isValidIndex(idx)) {
			// Only indexes that AttrUtil accepts as valid and that are also non-negative are
			// released.
			if (idx >= 0) {
				auxSheet
						.modifyCellObject(
								24,
								idx, null);
			}
		}
		idx = AttrUtil.getInt(info, 32743); // 取出属性引用的字符串的索引值
		if (AttrUtil.isValidIndex(idx)) {
			if (idx >= 0) {
				auxSheet
						.modifyCellObject(
								24,
								idx, null);
			}
		}
	}

	/**
	 * Looks for the owning presentation in the model, then the first slide, then the notes master,
	 * and fires event 112 with the apply mode; if none is found, no event is sent.
	 */
	private void undoredo() {
		Presentation charpm = model;
		if(charpm == null && bss != null) {
			charpm = bss[0] != null ? bss[0].getParent() : null;
		}
		if(charpm == null && noteMaster != null) {
			charpm = noteMaster.getParent();
		}
		if (charpm != null) {
			ModelEvent me = new ModelEvent(charpm, 112);
			me.setApplyMode(applyMode);
			charpm.fireModelChanged(me);
		}
	}

	@Override
	public void clear() {
		super.clear();
		// After redo the old settings are out of use, so their strings are released; after undo
		// the new ones are released instead. All array and target references are dropped
		// afterwards.
		if(clearOld) {
			if(oldInfos != null) {
				int i = 0, size = oldInfos.length;
				for (; i < size; i++) {
					clearStringObj(oldInfos[i]);
				}
			}
			if(oldAllInfo != null) {
				clearStringObj(oldAllInfo);
			}
			if(oldNoteInfo != null) {
				clearStringObj(oldNoteInfo);
			}
		} else {
			if(newInfos != null) {
				clearStringObj(newInfos);
			}
			if(newNoteInfo != null) {
				clearStringObj(newNoteInfo);
			}
		}
		model = null;
		bss = null;
		oldInfos = null;
		newInfos = null;
		oldAllInfo = null;
		oldNoteInfo = null;
		newNoteInfo = null;
		noteMaster = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		clearOld = true;
		// Select mode uses the slide array. All mode uses the presentation or, when the edit was
		// built for the notes master, the notes master. Any other mode writes nothing but still
		// fires the event.
		if(applyMode == ApplyMode.Select) {
			if(bss != null) {
				for(int i = 0; i < bss.length; i++) {
					bss[i].setHeaderFooter(newInfos);
				}
			}
		} else if(applyMode == ApplyMode.All) {
			if(model != null) {
				model.setHeaderFooter(newInfos);
			} else if(noteMaster != null){
				noteMaster.setHeaderFooter(newNoteInfo);
				// When the notes master updates its date automatically, the date string is
				// reformatted after the settings change; a null result leaves the current string
				// unchanged.
				if(noteMaster.isAutoUpdateDateTime()) {
					String s = PgModelUtil.formatDateTime(noteMaster.getHeaderLanuageFormat(), noteMaster.getDateTimeAutoIndex());
					if(s != null) {
						noteMaster.setDateTimeString(s);
					}
				}
			}
		}
		
		undoredo();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		clearOld = false;
		if(applyMode == ApplyMode.Select) {
			if(bss != null) {
				for(int i = 0; i < bss.length; i++) {
					// oldInfos is indexed like bss, with one original array per slide.
					bss[i].setHeaderFooter(oldInfos[i]);
				}
			}
		} else if(applyMode == ApplyMode.All) {
			if(model != null) {
				model.setHeaderFooter(oldAllInfo);
			} else if(noteMaster != null){
				noteMaster.setHeaderFooter(oldNoteInfo);
				if(noteMaster.isAutoUpdateDateTime()) {
					String s = PgModelUtil.formatDateTime(noteMaster.getHeaderLanuageFormat(), noteMaster.getDateTimeAutoIndex());
					if(s != null) {
						noteMaster.setDateTimeString(s);
					}
				}
			}
		}
		undoredo();
		return true;
	}
}
