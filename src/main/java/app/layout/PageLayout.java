/*
 * Lays out a document's paragraphs for a fit-to-screen view: every paragraph view is filled with
 * section and paragraph attributes, wrapped to the single width viewWidth and stacked downward by
 * adding each view's layout span to prevY, while hidden paragraphs are marked and skipped.
 * refreshLayout is the usual entry: on a dirty state it resets counters, derives viewWidth from
 * contentWidth (set by checkContainer) and the zoom scale, seeks to the caret paragraph and lays
 * out one screenful with layoutFirstPage. Otherwise it calls relayout. For type-68 contexts it
 * then runs layoutPages with a limit of two and positions currentView with layoutCurrentView.
 * bindLayoutView, reached through layoutFragment, installs the context, document, style manager
 * and starting paragraph that these methods share.
 */
package app.layout;

import static emo.simpletext.view.TextLayout.withBit;

import com.android.java.awt.Rectangle;

import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.LineInfo;
import emo.doors.info.SheetOptions;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.AttrFilter;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.view.ViewSpan;
import emo.table.view.FTView;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.model.WPStyleManager;
import layout.view.LayoutView;

/**
 * Layout helper whose cursor, prevY, pageState, paraView and context.state are shared and mutated
 * by every layout method, so calls must not interleave; layoutPages locks context, while
 * layoutFragment and refreshLayout lock lock.
 */
public class PageLayout extends LayoutBase implements LayoutHelper {
    /**
     * Set only by checkContainer: the visible width minus twice fitMargin, and the visible height;
     * contentHeight is the point at which layoutFirstPage stops.
     */
    protected float contentWidth, contentHeight;

    /**
     * View after the laid-out run, taken from context.state.advanceView(); layoutCurrentView lays
     * it out and places it directly above its next view.
     */
    protected LayoutView currentView;

    // 中间计算结果的便利值
    protected float currentY;
    /**
     * currentY is the y computed for currentView in layoutCurrentView; offsetX is reset to 0 there
     * and used as that view's x.
     */
    protected float offsetX;

    /**
     * Wrap width given to every paragraph; it stays 500 until refreshLayout replaces it with
     * contentWidth / zoomScale, e.g. 960 / 2 gives 480.
     */
    protected float viewWidth = 500.0F;

    /**
     * Starts the render flags from 0 with bits 5 and 8 set; getLayoutMode keeps bit 5 and adds the
     * rest.
     */
    public PageLayout(){
        renderFlags = withBit(0,5,true);
        renderFlags = withBit(renderFlags,8,true);
    }

    @Override
    public int getLayoutMode() {
        // Recomputed on each call: bit 7 is set only while auto save is off, and bits 2 and 8 are
        // forced on. The stored result is what layoutParagraph later receives.
        renderFlags = withBit(renderFlags, 7,!SheetOptions.isAutoSave());
        renderFlags = withBit(renderFlags, 2, true);
        renderFlags = withBit(renderFlags,8,true);
        return renderFlags;
    }



    @Override
    public void attachView(LayoutView proto) {
        // The top inset becomes the child's height, or the view's own height when it has no child.
        float servitorHeight = proto.getChildView() == null ? proto.getHeight() : proto.getChildView().getHeight();
        proto.setTopInset(servitorHeight);
    }

    /**
     * Ignores the model; nothing is stored.
     */
    @Override
    public void setModel(AttrFilter model) {

    }

    @Override
    public float adjustOffset(float baseX) {
        LayoutContext context = this.context;
        // In fit mode the result is the width from startX to contentWidth, never below fitMargin,
        // divided by zoomScale. For example, contentWidth 700, startX 20 and zoom 2 give 680 / 2 =
        // 340.
        if(context.fitMode){
            float fitted = this.contentWidth - this.startX;
            float baseline = FitScreenView.fitMargin;

            float range = fitted > baseline ? fitted : baseline ;
            return range/((FitScreenView)context).zoomScale;
        }
        // Otherwise baseX is kept only when baseX - startX + 20 exceeds 136, else 570 is used; the
        // result subtracts startX and adds 20. For example, baseX 200 and startX 10 give 210,
        // while baseX 100 and startX 10 give 570 - 10 + 20 = 580.
        float compare = baseX - this.startX;
        float bias = 20.0F;
        float fullWidth =  (compare+bias)>136.0F ? baseX : 570.0F;
        return fullWidth-this.startX+bias;


    }

    /**
     * Binds this layout to a view and chooses the paragraph to start from. The caret paragraph
     * wins when found, otherwise the paragraph at startOffset is used. A null view leaves every
     * field unchanged.
     */
    private void bindLayoutView(FitScreenView phone, long startOffset, long heightHint, int zoom){
        if(phone == null){
            return;
        }
        this.context = phone;
        this.colorUtil = phone.colorUtil;
        this.document = phone.getDocument();
        this.areaEndOffset = this.document.getAreaEndOffset(0L);

        this.styleManager = (WPStyleManager)this.document.getAttributeStyleManager();
        // Document-level attributes go into docAttrs here, once per binding; the layout methods
        // only refill page and paragraph attributes.
        this.styleManager.fillDocAttrForView(this.docAttrs.attrFilter, (AttributeSet2) this.document, this.docAttrs);

        // Integer.MAX_VALUE is treated as "caret paragraph not found", which falls back to
        // startOffset.
        int targetIndex = this.colorUtil.paragraphIndexAt(phone.caretOffset,this.document);
        long areaStartOffset = this.document.getAreaStartOffset(startOffset);
        if(targetIndex == Integer.MAX_VALUE){
            long offset = areaStartOffset;
            // Past the area start, the paragraph of the character just before startOffset is used,
            // e.g. startOffset 100 with area start 40 looks up 99.
            if(startOffset > areaStartOffset){
                offset = startOffset -1L;
            }
            this.context.state.setParagraphIndex(this.document.getParagraphIndex0(offset));
        }else{
            // Only a found caret paragraph also sets the anchor index; the fallback branch sets
            // the paragraph index alone.
            this.context.state.setParagraphIndex(targetIndex);
            this.context.state.setAnchorIndex(targetIndex);
        }
        // Layout restarts at y 0 from state.firstView(), which is also kept as startView.
        // currentView is the view advanced to after it, and paraLevel is cleared so measureChild
        // looks the level up again.
        this.prevY = 0.0f;
        this.cursor = this.context.state.firstView();
        ((FitScreenView)this.context).startView = this.cursor;
        this.currentView = this.context.state.advanceView();
        this.paraLevel = 0;
        phone.resetCaret();

    }



    /**
     * Lays out the single currentView at x offsetX and y 0 with the full wrap width, then moves it
     * so its bottom meets the top of its next view.
     */
    private void layoutCurrentView() {
        if (this.currentView == null) {
            return;
        }
        this.offsetX = 0.0F;
        this.document = this.currentView.getDocument();
        this.areaEndOffset = document.getAreaEndOffset(0L);

        this.styleManager = ((WPStyleManager) this.document.getAttributeStyleManager());


        Element2 currentSection = this.document.getSection(this.currentView.getElemStart(this.document));
        this.styleManager.fillPageAttrForView(currentSection.getAttributes(), this.pageState);

        // pageFlags is cleared after every page-attribute fill, here and in the other layout
        // loops.
        this.pageState.pageFlags = 0;

        float wrapBaseLine = this.viewWidth;

        this.paraView.availableWidth = wrapBaseLine;
        this.paraView.fitWidth = true;
        // 跳过隐藏段落
        while (
            this.currentView != null &&
            BorderUtil.isHiddenParagraph(
                this.document,
                this.styleManager, this.docAttrs,
                this.pageState,
                this.currentView.getElement())) {
            ((Paintable)this.currentView).setHiddenParaStatus(2);
            // Each hidden paragraph gets status 2 and is passed over with advanceView, which may
            // end with no view at all.
            this.currentView = this.context.state.advanceView();
            if (this.currentView != null) {
                ((Paintable)this.currentView).setOffset(0);
            }
        }
        try {
            // The view stays bound to the context only while it is laid out; the finally block
            // unbinds it even if positioning throws.
            FitScreenView.bindView(this.context, this.currentView);
            if (this.currentView != null) {
                this.currentView.getElemEnd(this.document);
                long startOffset = this.currentView.getStartOffset(this.document);
                Element2 section = this.document.getSection(startOffset);
                // Skipping hidden paragraphs may cross into another section, whose page attributes
                // must then replace the first section's.
                if (section != currentSection) {
                    this.styleManager.fillPageAttrForView(section.getAttributes(), this.pageState);
                    this.pageState.pageFlags = 0;
                    wrapBaseLine = this.viewWidth;
                    this.paraView.availableWidth = wrapBaseLine;
                    this.paraView.fitWidth = true;
                }
                Element2 element = this.currentView.getElement();
                this.currentView.setHidden(false);
                this.styleManager.fillParaAttrForPhoneView(element, this.paraView);
                ViewSpan para = this.paraView;
                // In right-to-left contexts alignment is forced to 2, and alignment 3 is always
                // stored as 0.
                byte alignment = this.context.rtl ? 2 : para.alignment;
                para.alignment = alignment;
                if (alignment == 3) {
                    para.alignment = 0;
                }
                para.wrapped = false;
                para.depth = 1;
                try {
                    // The very large height limit keeps the paragraph from being cut by height. A
                    // thrown exception leaves the view as it is and positioning still runs.
                    ParagraphLayout.layoutParagraph(this.document, this.docAttrs,
                        this.pageState, para,
                        (Paintable) this.currentView,
                        null, null,
                        this.offsetX, 0.0F,
                        wrapBaseLine, 9.223372E18F,
                        this.areaEndOffset, true,
                        this.renderFlags);
                } catch (Exception e1) {
                }
            }
            LayoutView next = this.currentView != null ? this.currentView.getNextView() : null;
            if (next != null) {
                // The view's y is its next view's y minus its own layout span, so it sits directly
                // above. For example, next y 400 and span 200 give 200.
                this.currentY = next.getY() - this.currentView.getLayoutSpan((byte) 1);
                // Type-4 views are scaled to the wrap width, and y moves down by the height they
                // lose. Width 600 and wrap 480 give scale 0.8, so height 200 shrinks by 40 and y
                // goes from 200 to 240, keeping the bottom at 400.
                if (this.currentView.getType() == 4) {
                    float scale = wrapBaseLine / this.currentView.getWidth();
                    float h = this.currentView.getHeight();
                    this.currentY += h * (1.0f - scale);
                    ((FTView) this.currentView).setScale(scale);
                }
                // Without a next view, currentY and the view's y are left unchanged.
                this.currentView.setY(this.currentY);
            }
        } finally {
            FitScreenView.bindView(this.context, (LayoutView) null);
        }


    }

    /**
     * Lays out views from cursor onward, stacking each at prevY. It stops once a laid-out element
     * ends past endOffset, after limit + 1 paragraphs, or when no view remains. Bottom borders of
     * adjacent paragraphs are merged on the way.
     */
    @Override
    protected void layoutPages(long endOffset, int limit) {
        synchronized (this.context) {
            if (this.cursor == null) {
                return;
            }
            this.startX = 0.0f;
            this.document = this.cursor.getDocument();
            // Element end of the paragraph last laid out; it is tested at the top of the loop, so
            // the paragraph that crosses endOffset is still laid out before the loop stops.
            long veilPos = 0L;
            this.areaEndOffset = this.document.getAreaEndOffset(0L);
            this.styleManager = (WPStyleManager) this.document.getAttributeStyleManager();

            Element2 currentSection = this.document.getSection(this.cursor.getElemStart(this.document));
            this.styleManager.fillPageAttrForView(currentSection.getAttributes(), this.pageState);

            boolean reachedLimit = false;
            this.pageState.pageFlags = 0;

            float itemWrapWidth = this.viewWidth;

            // Height limit passed to layoutParagraph; border merging raises and lowers it by the
            // same amounts it moves prevY.
            float maxHeight = 9.223372E18F;
            this.paraView.availableWidth = itemWrapWidth;
            this.paraView.fitWidth = true;
            // 跳过隐藏段落
            while (
                this.cursor != null &&
                    BorderUtil.isHiddenParagraph(
                        this.document,
                        this.styleManager, this.docAttrs,
                        this.pageState,
                        this.cursor.getElement()
                    )) {
                ((Paintable)this.cursor).setHiddenParaStatus(2);
                // Here the next candidate comes from state.firstView() rather than advanceView().
                this.cursor = this.context.state.firstView();
                if (this.cursor != null) {
                    ((Paintable)this.cursor).setOffset(0);
                }
            }
            // currLine holds the previous paragraph's line info, scope the spacing kept between
            // merged paragraphs, wordPair whether a merge happened this pass, and validIndex the
            // paragraphs laid out so far.
            LineInfo currLine = null;
            float scope = 0.0F;
            boolean wordPair = false;
            int validIndex = 0;
            LineInfo prevLine = null;
            LayoutView previous = null;
            while (this.cursor != null) {
                if (veilPos > endOffset) {
                    break;
                }
                long ElemEnd = this.cursor.getElemEnd(this.document);
                long ElemStart = this.cursor.getStartOffset(this.document);
                Element2 so = this.document.getSection(ElemStart);
                // A new section refills the page attributes and becomes currentSection, so the
                // refill runs only once per section change.
                if (so != currentSection) {
                    this.styleManager.fillPageAttrForView(so.getAttributes(), this.pageState);

                    this.pageState.pageFlags = 0;
                    itemWrapWidth = this.viewWidth;

                    this.paraView.availableWidth = itemWrapWidth;
                    this.paraView.fitWidth = true;
                    currentSection = so;    // 更新 currentSection 引用
                }
                Element2 element = this.cursor.getElement();
                this.cursor.setHidden(false);

                this.styleManager.fillParaAttrForPhoneView((ParagraphElement) element, this.paraView);
                ViewSpan para = this.paraView;
                byte alignment = this.context.rtl ? 2 : para.alignment;
                para.alignment = ((alignment == 3) ? 0 : alignment);

                para.wrapped = false;
                para.depth = 1;

                previous = this.cursor.getPreView();
                // Line info for this paragraph, prepared against the preceding view; the merge
                // test below compares it with the previous paragraph's currLine.
                prevLine = ParagraphLayout.prepareLine(previous, (Paintable) this.cursor, this.pageState, this.paraView, (short) 2);

                // Merge the bottom border spacing of the previous paragraph with this one
                if (currLine != null && prevLine != null && currLine.borderMerged) {
                    // Merging pulls prevY up by the previous spaceAfter plus border span, and lets
                    // this paragraph's spaceBefore back in only when its borderFlag is 0. For
                    // example, spaceAfter 6, border 2 and spaceBefore 4 move prevY up by a net 4,
                    // and maxHeight mirrors each change.
                    float diff = currLine.spaceAfter + currLine.getBorderSpan();
                    prevY -= diff;
                    maxHeight += diff;

                    if (prevLine.borderFlag == 0) {
                        scope = prevLine.spaceBefore;
                        prevY += scope;
                        maxHeight -= scope;
                    } else {
                        scope = 0.0F;
                    }
                    wordPair = true;
                } else {
                    // Without a merge, nothing is carried over to this paragraph.
                    wordPair = false;
                    scope = 0.0F;
                }

                // Recorded before layout so the endOffset test sees this paragraph even if layout
                // throws.
                veilPos = ElemEnd;
                try {
                    ParagraphLayout.layoutParagraph(
                            this.document, this.docAttrs,
                            this.pageState, this.paraView,
                            (Paintable) this.cursor,
                            null, null,
                            this.startX, this.prevY,
                            itemWrapWidth, maxHeight,
                            this.areaEndOffset, true,
                            this.renderFlags);
                } catch (Exception e) {
                }
                // Mirrors x for right-to-left: wrap width 480, startX 0 and view width 300 give x
                // 180.
                if (this.context.rtl) {
                    this.cursor.setX(itemWrapWidth - this.startX - cursor.getWidth());
                }
                // After a merge, the previous paragraph's border is shown and its spaceAfter
                // shrinks to scope, so only scope separates the two paragraphs.
                if (wordPair) {
                    currLine.setBorderVisible(true);
                    currLine.spaceAfter = scope;
                }
                // The test follows layout but comes before prevY advances. With limit 2, the third
                // paragraph is laid out, but it adds no height and the cursor stays on it.
                ++validIndex;
                if (validIndex > limit) {
                    reachedLimit = true;
                    break;
                }
                previous = this.cursor;
                // Views for which isWrapLR is true take no vertical space, so later paragraphs are
                // not pushed down.
                if (!LinkRangeUtil.isWrapLR(previous)) {
                    prevY = prevY + this.cursor.getLayoutSpan((byte) 1);
                }
                this.cursor.getLayoutSpan((byte) 1);

                // Type-4 views are scaled to the wrap width, and prevY gives back the height they
                // lose: width 600 at wrap 480 is scale 0.8, so height 200 returns 40.
                if( this.cursor.getType() == 4) {
                    float newScale = itemWrapWidth / this.cursor.getWidth();
                    float height = this.cursor.getHeight();
                    float diff = (1.0f - newScale) * height;
                    prevY -= diff;
                    ((FTView)this.cursor).setScale(newScale);
                }

                this.cursor.setInvalidate(false);
                // A fragment ending past its element means the paragraph continues. The pending
                // offset is recorded, and the next part starts at that offset with status 3;
                // otherwise the next part starts at offset 0.
                long fragEnd = this.cursor.getEndOffset(this.document);
                if (fragEnd > this.cursor.getElemEnd(this.document)) {
                    this.context.state.setPendingOffset(fragEnd);
                    this.cursor = this.context.state.nextPart();
                    if (this.cursor != null) {
                        ((Paintable) this.cursor).setFragOffset(fragEnd, this.document);
                        ((Paintable) this.cursor).setHiddenParaStatus(3);

                    }
                } else {
                    this.cursor = this.context.state.nextPart();
                    if (this.cursor != null) {
                        ((Paintable) this.cursor).setOffset(0);
                    }
                }

                // The following pass starts from state.firstView(), after any hidden paragraphs
                // are skipped.
                this.cursor = this.context.state.firstView();
                while (this.cursor != null &&
                        BorderUtil.isHiddenParagraph(this.document, this.styleManager,
                                this.docAttrs, this.pageState,
                                this.cursor.getElement())
                ) {
                    ((Paintable) this.cursor).setHiddenParaStatus(2);
                    this.cursor = this.context.state.firstView();
                    if (this.cursor != null) {
                        ((Paintable) this.cursor).setOffset(0);
                    }

                }
                // This paragraph's line info becomes currLine, the previous paragraph for the next
                // merge test.
                reachedLimit = false;
                currLine = prevLine;
            }

            // When the loop stopped past endOffset with views left, the last paragraph's border
            // may still merge with the upcoming one. This is decided only for paragraphs whose
            // special type is Integer.MIN_VALUE, by comparing their attributes with paraView's
            // borders.
            if( this.cursor != null && veilPos > endOffset) {
                Element2 prevElement = previous.getElement();

                // tag the end line for border iff para was bordered;
                if( previous != null && prevElement != null && currLine != null) {
                    AttributeSet2 attrSet = prevElement.getAttributes();
                    if(document.getAttributeStyleManager().getParaSpecialType(attrSet)
                            == Integer.MIN_VALUE) {
                        currLine.borderMerged = ((Paintable) this.cursor).isBorderAttributeSame4Normal(attrSet, paraView.borders, paraView.borderStart, paraView.borderEnd);
                    }
                }

                // Same spacing arithmetic as in the loop, but maxHeight is not adjusted because no
                // further layout follows.
                if( currLine != null && prevLine != null && currLine.borderMerged) {
                    float diff = currLine.spaceAfter + currLine.getBorderSpan();
                    prevY -= diff;
                    if( prevLine.borderFlag == 0) {
                        scope = prevLine.spaceBefore;
                        prevY += scope;
                    } else
                        scope = 0.0F;
                    wordPair = true;
                }

                if( wordPair) {
                    currLine.setBorderVisible(true);
                    currLine.spaceAfter = scope;
                }
            }
            int index = context.state.getIndex();
            pageIndex = index;
            // pageIndex is the state index while views remain, and one more once they run out,
            // e.g. 5 becomes 6.
            pageIndex = this.cursor == null ? index + 1 : index;
            // reachedLimit is true only when the limit break ended the loop; a full pass resets it
            // to false.
            this.finishLayout(reachedLimit);
        }
    }


    /**
     * Lays out paragraphs from cursor until prevY passes contentHeight or the state is exhausted.
     * There is no border merging and no paragraph limit, and prevY always advances. It takes no
     * lock itself; refreshLayout calls it while holding lock.
     */
    public void layoutFirstPage() {
        android.util.Log.i("TAG", "Layout first page..." );

        if (this.cursor == null) { return; }
        this.startX = 0.0f;
        this.document = this.cursor.getDocument();
        this.areaEndOffset = this.document.getAreaEndOffset(0L);
        this.styleManager = (WPStyleManager) this.document.getAttributeStyleManager();

        Element2 currentSection = this.document.getSection(this.cursor.getElemStart(this.document));
        this.styleManager.fillPageAttrForView(currentSection.getAttributes(), this.pageState);

        this.pageState.pageFlags = 0;

        float itemWrapWidth = this.viewWidth;

        this.paraView.availableWidth = itemWrapWidth;
        this.paraView.fitWidth = true;

        // 跳过隐藏段落
        while (this.cursor != null &&
                BorderUtil.isHiddenParagraph(
                        this.document,
                        this.styleManager, this.docAttrs,
                        this.pageState,
                        this.cursor.getElement())) {
            ((Paintable) this.cursor).setHiddenParaStatus(2);
            this.cursor = this.context.state.firstView();
            if (this.cursor != null) {
                ((Paintable) this.cursor).setOffset(0);
            }
        }

        while (this.cursor != null) {
            this.cursor.getElemEnd(this.document);
            long ElemStart = this.cursor.getStartOffset(this.document);
            Element2 so = this.document.getSection(ElemStart);
            if (so != currentSection) {
                this.styleManager.fillPageAttrForView(so.getAttributes(), this.pageState);

                this.pageState.pageFlags = 0;
                itemWrapWidth = this.viewWidth;

                this.paraView.availableWidth = itemWrapWidth;
                this.paraView.fitWidth = true;
                currentSection = so;    // 更新 currentSection 引用
            }
            Element2 element = this.cursor.getElement();
            this.cursor.setHidden(false);

            this.styleManager.fillParaAttrForPhoneView((ParagraphElement) element, this.paraView);
            ViewSpan para = this.paraView;
            byte alignment = this.context.rtl ? 2 : para.alignment;
            para.alignment = ((alignment == 3) ? 0 : alignment);

            para.wrapped = false;
            para.depth = 1;

            try {
                ParagraphLayout.layoutParagraph(
                        this.document, this.docAttrs,
                        this.pageState, para,
                        (Paintable) this.cursor,
                        null, null,
                        this.startX, this.prevY,
                        itemWrapWidth, 9.223372E18F,
                        this.areaEndOffset, true,
                        this.renderFlags);

            } catch (Exception e) {
            }
            if (this.context.rtl) {
                this.cursor.setX(itemWrapWidth - this.startX - cursor.getWidth());
            }

            prevY = prevY + this.cursor.getLayoutSpan((byte) 1);

            if (this.cursor.getType() == 4) {
                float newScale = itemWrapWidth / this.cursor.getWidth();
                float height = this.cursor.getHeight();
                float diff = (1.0f - newScale) * height;
                prevY -= diff;
                ((FTView) this.cursor).setScale(newScale);
            }

            this.cursor.setInvalidate(false);

            long veilPos = this.cursor.getEndOffset(this.document);
            if (veilPos > this.cursor.getElemEnd(this.document)) {
                // As in layoutPages, a paragraph that continues past its element hands its end
                // offset to the next part, which gets status 3.
                this.context.state.setPendingOffset(veilPos);
                this.cursor = this.context.state.nextPart();
                if (this.cursor != null) {
                    ((Paintable) this.cursor).setFragOffset(veilPos, this.document);
                    ((Paintable) this.cursor).setHiddenParaStatus(3);

                }
            } else {
                this.cursor = this.context.state.nextPart();
                if (this.cursor != null) {
                    ((Paintable) this.cursor).setOffset(0);
                }
            }
            // 超出可见高度即停止首页布局
            if (prevY > contentHeight) {
                // Tested after the cursor moves on, so the paragraph crossing the bottom is
                // included: with contentHeight 800 and paragraphs 300 high, the loop stops after
                // the third, at 900.
                break;
            }
            if (this.context.state.isExhausted()) {
                break;
            }
            this.cursor = this.context.state.firstView();
            while (this.cursor != null &&
                    BorderUtil.isHiddenParagraph(
                            this.document,
                            this.styleManager, this.docAttrs,
                            this.pageState,
                            this.cursor.getElement())
            ) {
                ((Paintable) this.cursor).setHiddenParaStatus(2);
                this.cursor = this.context.state.firstView();
                if (this.cursor != null) {
                    ((Paintable) this.cursor).setOffset(0);
                }

            }
        }

        int index = context.state.getIndex();
        pageIndex = index;
        pageIndex = this.cursor == null ? index + 1 : index;
        // Always finishes as not limited, then flags pendingScroll on the fit-screen view.
        this.finishLayout(false);
        android.util.Log.i("TAG", "EndLayout first page..." );
        ((FitScreenView) context).pendingScroll = true;
    }

    /**
     * Acts only for views of type 68: it marks docAttrs with that view type and binds through
     * bindLayoutView, using first as the start offset. Both paths return null.
     */
    @Override
    public LayoutView layoutFragment( float  offx, float  offy, float  hLineWidth, float theight,
                                      long first, long last, LayoutView    LineType) {
        synchronized(lock) {
            if (LineType.getType() == 68) {
                LineType.getLeftInset();
                LineType.getTopInset();
                docAttrs.viewInfo.viewType = 68;
                bindLayoutView((FitScreenView) LineType, first, last, zoom);
            }
            return null;
        }
    }

    /**
     * Clears the y counters, pageIndex and the context cache, but not cursor or paragraph indexes.
     */
    public void resetState() {
        this.prevY = 0.0f;
        this.currentY = 0;
        pageIndex = 0;
        context.cache.clear();
    }

    /**
     * Moves both the paragraph index and the anchor index to the paragraph at startOffset;
     * colorUtil and document must already be set, as bindLayoutView does.
     */
    public void seekToOffset(long startOffset) {
        int index = this.colorUtil.paragraphIndexAt(startOffset, this.document);
        context.state.setParagraphIndex(index);
        context.state.setAnchorIndex(index);
    }

    /**
     * Gives a child's x. Type-4 views get fitMargin + 14, and index n > 0 gets fitMargin + (n - 1)
     * * 28, e.g. 30 + 2 * 28 = 86 for index 3.
     */
    @Override
    public float measureChild(LayoutView preView, int index) {
        float left = FitScreenView.fitMargin;

        if (preView.getType() == 4) {
            return left + 14.0F;
        }
        // For index 0, the level is looked up only while paraLevel is still 0. That lookup uses
        // the nearest visible earlier view, and a level-0 neighbour's own x is returned.
        if (index == 0) {
            long startOffset = preView.getElement().getStartOffset(document);
            if (startOffset > 0 && paraLevel == 0) {
                LayoutView sibling = preView;
                do {
                    sibling = sibling.getPreView();
                } while (sibling != null && sibling.isHidden());
                if (sibling != null) {
                    paraLevel = styleManager.getParaLevel(sibling.getElement());
                    if (paraLevel == 0) {
                        return sibling.getX();
                    }
                }
                // A found level is lowered by one and kept in paraLevel for later calls, so level
                // 3 with fitMargin 30 yields 30 + 2 * 28 + 14 = 100.
                paraLevel = paraLevel > 0 ? paraLevel - 1 : 0;
            }
            return left + paraLevel * 28.0F + 14.0F;
        }
        return left + (index-1) * 28.0F;

    }

    @Override
    public boolean checkContainer(SimpleTextView view) {
        // A zero visible width or a null view falls back to 984, e.g. fitMargin 30 gives 924. A
        // null view also yields height 0, which makes layoutFirstPage stop after its first
        // paragraph. The method always returns true.
        float w,h;
        if (view!= null) {
            Rectangle rect2d = view.getVisibleRect();
            w = rect2d.width != 0 ?
                    rect2d.width - FitScreenView.fitMargin*2
                    : (984 - FitScreenView.fitMargin*2);
            h = rect2d.height;
        } else {
            w = 984 - FitScreenView.fitMargin * 2;
            h = 0.0f;
        }
        contentWidth  = w;
        contentHeight = h;
        return true;
    }

    @Override
    public void refreshLayout() {
        synchronized(lock) {
            try {
                // A dirty state rebuilds from scratch: counters reset, viewWidth is derived from
                // the current contentWidth and zoom, the caret paragraph becomes the start, and
                // one screen is laid out.
                if (context.state.dirty) {
                    prevY = 0.0f;
                    currentY = 0.0f;
                    pageIndex = 0;
                    context.resetLayout();
                    this.viewWidth = contentWidth / ((FitScreenView)context).zoomScale;


                    // Seek to caret offset
                    seekToOffset(((FitScreenView) context).caretOffset);
                    cursor = context.state.firstView();
                    ((FitScreenView) context).startView = cursor;
                    // Cleared before layoutFirstPage runs, so the next refresh takes the relayout
                    // path.
                    context.state.dirty = false;
                    layoutFirstPage();
                } else {
                    relayout();
                }
                // Both paths end by advancing to the view that layoutCurrentView will place.
                currentView = context.state.advanceView();
                // For type-68 contexts at most three more paragraphs are laid out, up to the
                // document length, before currentView is positioned.
                if (context.getType() == 68) {
                    long endOffset = document.getLength(0L);
                    layoutPages(endOffset, 2);
                    layoutCurrentView();
                }
            } catch (Exception ex) {
                // Any exception ends this refresh after its stack trace is printed, and the lock
                // is released.
                ex.printStackTrace();
            }

        }

    }


}
