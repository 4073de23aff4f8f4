/*
 * Builds the placeholder text ranges of a presentation master inside one shared document taken
 * from the main sheet's text editor. These include titles, eight body or notes levels, and the
 * header, footer, date and number fields. Each builder allocates a ComposeElement with
 * PModelUtil.allocateRange and finds its first paragraph row. It then sets a color scheme index
 * from a master, writes a paragraph element into column 0 and text into column 1 (plus column 2
 * for the field ranges) of the aux sheet rows, and commits the rows with setDataByPointer. The
 * public getters rerun their builder on every call, so each call allocates a new range and
 * overwrites the matching field. Title, body and notes ranges resolve their style indices against
 * the main master given to the constructor.
 */
package emo.pg.ptext;

import app.slide.strings.HeaderFooterStrings;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Master;
import emo.pg.model.slide.NoteMaster;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ElementFactory;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPAttributeUtil;

/**
 * 使用 模板doc 存取管理 标题，副标题 范围等Element
 * 样式信息存取
 */
public final class MasterDocManager {
	/**
	 * Each range field holds only the range built by the most recent getter call of its kind; for
	 * example, the slide, notes and handout date getters all write dateRange.
	 */
	private ComposeElement dateRange;
	private ComposeElement footerRange;
	private ComposeElement headerRange;
	private ComposeElement notesRange;
	private ComposeElement numberRange;
	private ComposeElement slideBodyRange;
	private ComposeElement slideTitleRange;
	private ComposeElement subtitleRange;
	private ComposeElement titleRange;
	private Presentation presentation;
	/**
	 * Main master used for slide ranges and for every style-index lookup, including those of the
	 * notes range.
	 */
	private MainMaster master;
	/**
	 * Shared document in which every range is allocated and whose aux sheet receives the element
	 * rows.
	 */
	private Document2 doc;

	/**
	 * Ranges are not built here but lazily by the getters; the document comes from the editor that
	 * TextControl returns for the main sheet with argument 14.
	 */
	public MasterDocManager(Presentation presentation, MainMaster mainMaster) {
		this.presentation = presentation;
		this.master = mainMaster;
		doc = TextControl.getInstance().getTextEditor(this.presentation.getMainSheet(), 14).getDocument();
	}

	/**
	 * Builds a one-paragraph date field colored from the given master's scheme column. Column 0
	 * holds a paragraph based on style 1, column 2 an empty 14-point run, and column 1 the date
	 * placeholder text with field type 2. The header, footer and number builders differ only in
	 * field type, text and, for numbers, alignment.
	 */
	private void initialDateRange(Master master) {
		int startIndex;
		// The range spans one paragraph; its start row is the aux sheet row that the three
		// elements below fill.
		ComposeElement ce = PModelUtil.allocateRange(doc, 1);
		this.dateRange = ce;
		startIndex = ce.getStartParaRow(doc);
		int index = master.getColorSchemeColumn();
		PModelUtil.setSFColorSchemeIndex(this.dateRange, index, doc);
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, 1);
		Element2 elem = ElementFactory.createParagraph(doc, attr, 0, 1);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 0, elem);

		// A fresh set, so the runs carry only font size and field type, not the paragraph's based
		// style.
		attr = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setFontSize(attr, 14.0F);
		((WPStyleManager) doc.getAttributeStyleManager()).setFontSizeComplexText(attr, 14.0F);
		// The empty run gets the 14-point size for both regular and complex-script text.
		elem = ElementFactory.newText(doc, attr, new char[0]);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 2, elem);
		((WPStyleManager) doc.getAttributeStyleManager()).setPGFieldType(attr, 2);
		// The same set, now also carrying field type 2, formats the placeholder date text.
		elem = ElementFactory.newText(doc, attr, HeaderFooterStrings.dateText.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 1, elem);
		// Called only after all three columns of the row are filled.
		dateRange.setDataByPointer(doc, doc.getAuxSheet());
	}

	/**
	 * Same sequence as the date builder, with field type 1 and the footer placeholder; any
	 * alignment is applied afterwards by the caller, as getSlideFooterRange does.
	 */
	private void initialFooterRange(Master master) {
		int startIndex;
		ComposeElement ce = PModelUtil.allocateRange(doc, 1);
		this.footerRange = ce;
		startIndex = ce.getStartParaRow(doc);
		int index = master.getColorSchemeColumn();
		PModelUtil.setSFColorSchemeIndex(this.footerRange, index, doc);
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, 1);
		Element2 elem = ElementFactory.createParagraph(doc, attr, 0, 1);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 0, elem);

		attr = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setFontSize(attr, 14.0F);
		((WPStyleManager) doc.getAttributeStyleManager()).setFontSizeComplexText(attr, 14.0F);
		elem = ElementFactory.newText(doc, attr, new char[0]);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 2, elem);
		((WPStyleManager) doc.getAttributeStyleManager()).setPGFieldType(attr, 1);
		elem = ElementFactory.newText(doc, attr, HeaderFooterStrings.footerText.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 1, elem);
		footerRange.setDataByPointer(doc, doc.getAuxSheet());
	}

	/**
	 * Same sequence as the date builder, with field type 4 and the header placeholder; no getter
	 * in this class aligns the result.
	 */
	private void initialHeaderRange(Master master) {
		int startIndex;
		ComposeElement ce = PModelUtil.allocateRange(doc, 1);
		this.headerRange = ce;
		startIndex = ce.getStartParaRow(doc);
		int index = master.getColorSchemeColumn();
		PModelUtil.setSFColorSchemeIndex(this.headerRange, index, doc);
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, 1);
		Element2 elem = ElementFactory.createParagraph(doc, attr, 0, 1);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 0, elem);

		attr = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setFontSize(attr, 14.0F);
		((WPStyleManager) doc.getAttributeStyleManager()).setFontSizeComplexText(attr, 14.0F);
		elem = ElementFactory.newText(doc, attr, new char[0]);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 2, elem);
		((WPStyleManager) doc.getAttributeStyleManager()).setPGFieldType(attr, 4);
		elem = ElementFactory.newText(doc, attr, HeaderFooterStrings.headerText.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 1, elem);
		headerRange.setDataByPointer(doc, doc.getAuxSheet());
	}

	/**
	 * Builds an eight-paragraph notes range. The range element first gets its own attribute set
	 * flagged as master. Then level i from 1 to 8 goes on row startIndex + i - 1, based on style
	 * NOTE<i>, with bodyText<i> as its text. Colors come from the given note master, while styles
	 * resolve against the main master.
	 */
	private void initialNotesRange(NoteMaster master) {
		ComposeElement ce = PModelUtil.allocateRange(doc, 8);
		this.notesRange = ce;
		int startIndex = ce.getStartParaRow(doc);
		// The cast fails with ClassCastException if the document's style manager is not a
		// WPStyleManager.
		STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		// The variable a is reused for the color column, then the attribute ID, then each level's
		// style index.
		int a = master.getColorSchemeColumn();
		PModelUtil.setSFColorSchemeIndex(this.notesRange, a, doc);
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		manager.setisMaster(attr, true);
		// Registers the master-flagged set on the range itself and returns the ID that setAttrsID
		// stores.
		a = manager.addAttrToElement(this.notesRange, null, attr);
		this.notesRange.setAttrsID(a, doc);
		manager.resetAttrMemory();
		Element2 e = null;
		long offset = 0;
		// attr is cleared and then shared by all eight paragraphs; each level only changes its
		// based style.
		WPAttributeUtil.resetAttributeSet(attr);
		// note styles are looked up against the main master, not the note master
		a = this.presentation.getPStyle().getStyleIndex("NOTE" + String.valueOf(1), this.master);
		manager.setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 0, e);
		String cs = HeaderFooterStrings.bodyText1;
		// Text runs here are built with no attribute set, unlike the 14-point runs of the field
		// ranges.
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 1, e);

		// Each paragraph's start offset is the total length of the preceding texts; for example,
		// if bodyText1 has 5 chars and bodyText2 has 3, levels 2 and 3 start at offsets 5 and 8.
		offset += cs.length();
		// Each level takes the next paragraph row of the range.
		int j = startIndex + 1;
		a = this.presentation.getPStyle().getStyleIndex("NOTE" + String.valueOf(2), this.master);
		manager.setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), j, 0, e);
		cs = HeaderFooterStrings.bodyText2;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), j, 1, e);

		offset += cs.length();
		int k = j + 1;
		a = this.presentation.getPStyle().getStyleIndex("NOTE" + String.valueOf(3), this.master);
		manager.setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), k, 0, e);
		cs = HeaderFooterStrings.bodyText3;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), k, 1, e);

		offset += cs.length();
		int m = k + 1;
		a = this.presentation.getPStyle().getStyleIndex("NOTE" + String.valueOf(4), this.master);
		manager.setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), m, 0, e);
		cs = HeaderFooterStrings.bodyText4;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), m, 1, e);

		offset += cs.length();
		int n = m + 1;
		a = this.presentation.getPStyle().getStyleIndex("NOTE" + String.valueOf(5), this.master);
		manager.setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), n, 0, e);
		cs = HeaderFooterStrings.bodyText5;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), n, 1, e);

		offset += cs.length();
		int i1 = n + 1;
		a = this.presentation.getPStyle().getStyleIndex("NOTE" + String.valueOf(6), this.master);
		manager.setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), i1, 0, e);
		cs = HeaderFooterStrings.bodyText6;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), i1, 1, e);

		offset += cs.length();
		int i2 = i1 + 1;
		a = this.presentation.getPStyle().getStyleIndex("NOTE" + String.valueOf(7), this.master);
		manager.setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), i2, 0, e);
		cs = HeaderFooterStrings.bodyText7;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), i2, 1, e);

		offset += cs.length();
		int i3 = i2 + 1;
		a = this.presentation.getPStyle().getStyleIndex("NOTE" + String.valueOf(8), this.master);
		manager.setBasedStyle(attr, a);
		// The int 1 widens to the same long length the other levels pass as 1L.
		e = ElementFactory.createParagraph(doc, attr, offset, 1);
		ElementUtil.setObject(doc, doc.getAuxSheet(), i3, 0, e);
		cs = HeaderFooterStrings.bodyText8;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), i3, 1, e);
		// A single commit covers all eight rows written above.
		notesRange.setDataByPointer(doc, doc.getAuxSheet());
	}

	/**
	 * Builds the one-paragraph number field. Paragraph alignment type 2 is set on the paragraph
	 * element itself, and the column-1 text is the literal "<#>" marked with field type 3.
	 */
	private void initialNumberRange(Master master) {
		ComposeElement ce = PModelUtil.allocateRange(doc, 1);
		this.numberRange = ce;
		int startIndex = ce.getStartParaRow(doc);
		int index = master.getColorSchemeColumn();
		PModelUtil.setSFColorSchemeIndex(this.numberRange, index, doc);
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, 1);
		((WPStyleManager) doc.getAttributeStyleManager()).setParaAlignType(attr, 2);
		Element2 elem = ElementFactory.createParagraph(doc, attr, 0, 1);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 0, elem);

		// Clearing the set drops the based style and alignment, so the runs get only font size and
		// field type.
		WPAttributeUtil.resetAttributeSet(attr);
		((WPStyleManager) doc.getAttributeStyleManager()).setFontSize(attr, 14.0F);
		((WPStyleManager) doc.getAttributeStyleManager()).setFontSizeComplexText(attr, 14.0F);
		elem = ElementFactory.newText(doc, attr, new char[0]);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 2, elem);
		((WPStyleManager) doc.getAttributeStyleManager()).setPGFieldType(attr, 3);
		elem = ElementFactory.newText(doc, attr, "<#>".toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 1, elem);
		numberRange.setDataByPointer(doc, doc.getAuxSheet());
	}

	/**
	 * Builds the eight-level slide body the same way as the notes range, using styles SLIDE1 to
	 * SLIDE8 and the main master's color scheme. Offsets again accumulate the lengths of bodyText1
	 * to bodyText8.
	 */
	private void initialSlideBodyRange() {
		int startIndex;
		this.slideBodyRange = PModelUtil.allocateRange(doc, 8);
		STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		manager.setisMaster(attr, true);
		// The master flag is registered on the range before its start row is read and its color
		// index set.
		int a = manager.addAttrToElement(this.slideBodyRange, null, attr);
		this.slideBodyRange.setAttrsID(a, doc);
		manager.resetAttrMemory();
		Element2 e = null;
		long offset = 0;
		WPAttributeUtil.resetAttributeSet(attr);
		startIndex = this.slideBodyRange.getStartParaRow(doc);
		int index = this.master.getColorSchemeColumn();
		PModelUtil.setSFColorSchemeIndex(this.slideBodyRange, index, doc);
		// Levels 1 to 8 of the SLIDE family serve the body; level 0 is the slide title.
		a = this.presentation.getPStyle().getStyleIndex("SLIDE" + String.valueOf(1), this.master);
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 0, e);
		String cs = HeaderFooterStrings.bodyText1;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 1, e);

		offset += cs.length();
		int j = startIndex + 1;
		a = this.presentation.getPStyle().getStyleIndex("SLIDE" + String.valueOf(2), this.master);
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), j, 0, e);
		cs = HeaderFooterStrings.bodyText2;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), j, 1, e);

		offset += cs.length();
		int k = j + 1;
		a = this.presentation.getPStyle().getStyleIndex("SLIDE" + String.valueOf(3), this.master);
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), k, 0, e);
		cs = HeaderFooterStrings.bodyText3;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), k, 1, e);

		offset += cs.length();
		int m = k + 1;
		a = this.presentation.getPStyle().getStyleIndex("SLIDE" + String.valueOf(4), this.master);
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), m, 0, e);
		cs = HeaderFooterStrings.bodyText4;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), m, 1, e);

		offset += cs.length();
		int n = m + 1;
		a = this.presentation.getPStyle().getStyleIndex("SLIDE" + String.valueOf(5), this.master);
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), n, 0, e);
		cs = HeaderFooterStrings.bodyText5;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), n, 1, e);

		offset += cs.length();
		int i1 = n + 1;
		a = this.presentation.getPStyle().getStyleIndex("SLIDE" + String.valueOf(6), this.master);
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), i1, 0, e);
		cs = HeaderFooterStrings.bodyText6;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), i1, 1, e);

		offset += cs.length();
		int i2 = i1 + 1;
		a = this.presentation.getPStyle().getStyleIndex("SLIDE" + String.valueOf(7), this.master);
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), i2, 0, e);
		cs = HeaderFooterStrings.bodyText7;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), i2, 1, e);

		offset += cs.length();
		int i3 = i2 + 1;
		a = this.presentation.getPStyle().getStyleIndex("SLIDE" + String.valueOf(8), this.master);
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attr, a);
		e = ElementFactory.createParagraph(doc, attr, offset, 1L);
		ElementUtil.setObject(doc, doc.getAuxSheet(), i3, 0, e);
		cs = HeaderFooterStrings.bodyText8;
		e = ElementFactory.newText(doc, null, cs.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), i3, 1, e);
		// All eight body rows are committed together.
		slideBodyRange.setDataByPointer(doc, doc.getAuxSheet());
	}

	/**
	 * Builds the one-paragraph slide title range: master-flagged range attributes, a paragraph
	 * based on style SLIDE0, and the title placeholder text.
	 */
	private void initialSlideTitleRange() {
		this.slideTitleRange = PModelUtil.allocateRange(doc, 1);
		STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		manager.setisMaster(attr, true);
		int a = manager.addAttrToElement(this.slideTitleRange, null, attr);
		this.slideTitleRange.setAttrsID(a, doc);
		manager.resetAttrMemory();
		WPAttributeUtil.resetAttributeSet(attr);
		int startIndex = this.slideTitleRange.getStartParaRow(doc);
		int index = this.master.getColorSchemeColumn();
		PModelUtil.setSFColorSchemeIndex(this.slideTitleRange, index, doc);
		a = this.presentation.getPStyle().getStyleIndex("SLIDE" + String.valueOf(0), this.master);
		manager.setBasedStyle(attr, a);
		Element2 elem = ElementFactory.createParagraph(doc, attr, 0, 1);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 0, elem);
		elem = ElementFactory.newText(doc, null, HeaderFooterStrings.titleText.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 1, elem);
		slideTitleRange.setDataByPointer(doc, doc.getAuxSheet());
	}

	/**
	 * Builds the one-paragraph subtitle range like the slide title, but based on style TITLE1 with
	 * the subtitle placeholder text.
	 */
	private void initialSubtitleRange() {
		this.subtitleRange = PModelUtil.allocateRange(doc, 1);
		STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		manager.setisMaster(attr, true);
		int a = manager.addAttrToElement(this.subtitleRange, null, attr);
		this.subtitleRange.setAttrsID(a, doc);
		manager.resetAttrMemory();
		WPAttributeUtil.resetAttributeSet(attr);
		int startIndex = this.subtitleRange.getStartParaRow(doc);
		int index = master.getColorSchemeColumn();
		PModelUtil.setSFColorSchemeIndex(this.subtitleRange, index, doc);
		// TITLE1 is the subtitle level; TITLE0 is used by getTitleRange.
		a = presentation.getPStyle().getStyleIndex("TITLE" + String.valueOf(1), master);
		manager.setBasedStyle(attr, a);
		Element2 elem = ElementFactory.createParagraph(doc, attr, 0, 1);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 0, elem);
		elem = ElementFactory.newText(doc, null, HeaderFooterStrings.subtitleText.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 1, elem);
		this.subtitleRange.setDataByPointer(doc, doc.getAuxSheet());
	}

	/**
	 * Drops every reference held by the manager; afterwards the getters must not be called, since
	 * they dereference presentation, doc or master.
	 */
	public void dispose() {
		presentation = null;
		doc = null;
		master = null;
		titleRange = null;
		subtitleRange = null;
		slideTitleRange = null;
		slideBodyRange = null;
		notesRange = null;
		headerRange = null;
		footerRange = null;
		dateRange = null;
		numberRange = null;
	}

	/**
	 * Builds a date range colored from the handout master, then right-aligns nothing by name but
	 * applies paragraph alignment type 2 to it.
	 */
	public ComposeElement getHandoutDateRange() {
		initialDateRange(this.presentation.getHandoutMaster_2());
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setParaAlignType(attrs, 2);
		((WPDocument) doc).msetParagraphAttributes(this.dateRange.getStartOffset(doc), 1L, attrs);
		return this.dateRange;
	}

	/**
	 * Unlike the slide footer, no alignment is applied after building.
	 */
	public ComposeElement getHandoutFooterRange() {
		initialFooterRange(this.presentation.getHandoutMaster_2());
		return this.footerRange;
	}

	/**
	 * Colors come from the handout master; the header field receives no alignment.
	 */
	public ComposeElement getHandoutHeaderRange() {
		initialHeaderRange(this.presentation.getHandoutMaster_2());
		return this.headerRange;
	}

	/**
	 * Colors come from the handout master; alignment type 2 is already set inside
	 * initialNumberRange.
	 */
	public ComposeElement getHandoutNumberRange() {
		initialNumberRange(this.presentation.getHandoutMaster_2());
		return this.numberRange;
	}

	/**
	 * Same as the handout date getter, but colored from the note master.
	 */
	public ComposeElement getNotesDateRange() {
		initialDateRange(this.presentation.getNoteMaster());
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setParaAlignType(attrs, 2);
		((WPDocument) doc).msetParagraphAttributes(this.dateRange.getStartOffset(doc), 1L, attrs);
		return this.dateRange;
	}

	/**
	 * Colors come from the note master; no alignment is applied after building.
	 */
	public ComposeElement getNotesFooterRange() {
		initialFooterRange(this.presentation.getNoteMaster());
		return this.footerRange;
	}

	/**
	 * Colors come from the note master; no alignment is applied after building.
	 */
	public ComposeElement getNotesHeaderRange() {
		initialHeaderRange(this.presentation.getNoteMaster());
		return this.headerRange;
	}

	/**
	 * Colors come from the note master; alignment is set inside initialNumberRange.
	 */
	public ComposeElement getNotesNumberRange() {
		initialNumberRange(this.presentation.getNoteMaster());
		return this.numberRange;
	}

	/**
	 * The given note master supplies only the color scheme column; style levels still come from
	 * the main master.
	 */
	public ComposeElement getNotesRange(NoteMaster master) {
		initialNotesRange(master);
		return this.notesRange;
	}

	public ComposeElement getSlideBodyRange() {
		initialSlideBodyRange();
		return this.slideBodyRange;
	}

	/**
	 * Colored from the main master; unlike the notes and handout date getters, no alignment is
	 * applied afterwards.
	 */
	public ComposeElement getSlideDateRange() {
		initialDateRange(this.master);
		return this.dateRange;
	}

	/**
	 * The only footer getter that applies an alignment, type 1, to the first paragraph after
	 * building.
	 */
	public ComposeElement getSlideFooterRange() {
		initialFooterRange(this.master);
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setParaAlignType(attrs, 1);
		((WPDocument) doc).msetParagraphAttributes(this.footerRange.getStartOffset(doc), 1L, attrs);
		return this.footerRange;
	}

	public ComposeElement getSlideNumberRange() {
		initialNumberRange(this.master);
		return this.numberRange;
	}

	public ComposeElement getSlideTitleRange() {
		initialSlideTitleRange();
		return this.slideTitleRange;
	}

	public ComposeElement getSubtitleRange() {
		initialSubtitleRange();
		return this.subtitleRange;
	}

	/**
	 * Builds the title range inline rather than through an initial method: master-flagged range
	 * attributes, a paragraph based on style TITLE0, and the same placeholder text the slide title
	 * uses.
	 */
	public ComposeElement getTitleRange() {
		this.titleRange = PModelUtil.allocateRange(doc, 1);
		STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		manager.setisMaster(attr, true);
		int a = manager.addAttrToElement(this.titleRange, null, attr);
		this.titleRange.setAttrsID(a, doc);
		manager.resetAttrMemory();
		WPAttributeUtil.resetAttributeSet(attr);
		int startIndex = this.titleRange.getStartParaRow(doc);
		int index = this.master.getColorSchemeColumn();
		PModelUtil.setSFColorSchemeIndex(this.titleRange, index, doc);
		// TITLE0 is the title level; the subtitle uses TITLE1.
		a = this.presentation.getPStyle().getStyleIndex("TITLE" + String.valueOf(0), this.master);
		manager.setBasedStyle(attr, a);
		Element2 elem = ElementFactory.createParagraph(doc, attr, 0, 1);
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 0, elem);
		elem = ElementFactory.newText(doc, null, HeaderFooterStrings.titleText.toCharArray());
		ElementUtil.setObject(doc, doc.getAuxSheet(), startIndex, 1, elem);
		this.titleRange.setDataByPointer(doc, doc.getAuxSheet());
		return this.titleRange;
	}

	/**
	 * Replaces the stored body range; the next getSlideBodyRange call rebuilds the range and
	 * overwrites this value.
	 */
	public void setSlideBodyRange(ComposeElement slideBody) {
		this.slideBodyRange = slideBody;
	}

	/**
	 * The next getSlideTitleRange call overwrites this value with a newly built range.
	 */
	public void setSlideTitleRange(ComposeElement slideTitleRange) {
		this.slideTitleRange = slideTitleRange;
	}

	/**
	 * The next getSubtitleRange call overwrites this value with a newly built range.
	 */
	public void setSubtitleRange(ComposeElement subtitleRange) {
		this.subtitleRange = subtitleRange;
	}

	/**
	 * The next getTitleRange call overwrites this value with a newly built range.
	 */
	public void setTitleRange(ComposeElement titleRange) {
		this.titleRange = titleRange;
	}
}
