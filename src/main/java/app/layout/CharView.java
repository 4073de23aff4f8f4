/*
 * Represents a run of characters inside a layout tree and measures, breaks, hit-tests and paints
 * it. paintText resolves the font metrics, colour, character attributes, text effect, borders and
 * any enclosing field's style and switches, then builds the character array. computeSpan,
 * measureText, findBreakPosition and paint all read that array and those attributes, so paintText
 * has to run first. Offsets are kept relative to the nearest ancestor of type 3 or 4. dispose
 * clears this state and hands the instance back to the shared pool through recycle.
 */
package app.layout;

import android.graphics.Canvas;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import layout.view.TextLayoutView;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.border.BoxBorder;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.MemBlock;
import emo.commonkit.Poolable;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.dialog.texture.TextureGradientPaint;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.TextLineStyle;
import emo.simpletext.view.ViewSpan;
import emo.wp.funcs.caption.CaptionUtility;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.model.WPStyleManager;

public class CharView extends BaseView implements TextLayoutView, Poolable {

   /**
    * Start of the run relative to getParentStart, so getStartOffset is that parent start plus this
    * value; setLineNumber writes it.
    */
   protected int offset;
   /**
    * Number of document characters the run covers, used by getEndOffset; setLineIndex writes it,
    * getStartIndex returns it, and findBreakPosition can zero it or raise it to one.
    */
   protected int length;
   protected EIOCmpstFontMetrics fontMetrics;
   protected Color color;
   public float offsetY;
   public float offsetX;
   /**
    * Holds the value given to setBidiLevel; getFlags returns it.
    */
   public byte kind;
   private int indexInBlock;
   private MemBlock memBlock;
   /**
    * Bit set: 65536 is the wrap flag read by hasLineBreak, and 4, 8, 16, 32 and 64 are alignment
    * bits written by setVerticalAlign and decoded by getAlign.
    */
   private int viewFlags;
   /**
    * Holds the value given to setTabAlign; getBidiLevel returns it.
    */
   private byte mark;
   /**
    * Pool state: recycle releases the view only while this is false and then sets it to true, so a
    * second recycle does nothing until setFreeFlag clears it.
    */
   private boolean free = true;
   /**
    * Text to draw and measure, filled by buildPageChars during paintText; it is null until then
    * and after dispose.
    */
   private char[] chars = null;
   protected CharAttrs fontAttrs;
   /**
    * Seven field-switch results in the order \l, \n, \p, \r, \t, \w, \s, filled in paintText and
    * passed to the caption text builder.
    */
   private boolean[] switchFlags;
   private TextEffectAttrs textEffect;
   private boolean farEast;
   /**
    * Set by setAlignment and returned by getVerticalAlign; when both nibbles are zero and the
    * direction is 2 or 3, the simple measuring and breaking paths are used.
    */
   private byte layoutMode;
   /**
    * Set by setBreakable and returned by isLastLine; when true, buildPageChars reorders the field
    * text before returning it.
    */
   private boolean caps;
   private int styleType;
   private int styleIndex;
   /**
    * Font flag bits; paintText sets flag 28 when the attributes force it, and paint skips hidden
    * text only while that flag is set.
    */
   private int fontFlags;
   private boolean hidden;
   /**
    * Cached gradient paint for type-2 text fills; paintText clears it so the next paint builds one
    * for the current effect, and later paints only move its bounds.
    */
   private TextureGradientPaint texturePaint;

   public CharView(Element2 el) {
      this.setElement4(el);
   }

   // Builds the header/footer text for the given page, or uses the element text when there is no page.
   private char[] buildPageChars(PageView2 page) {
      // Both offsets stay zero when the page has no parent or no valid type-3 descendant is found,
      // which makes the range length passed below zero.
      long pgStartOff = 0L;
      long pgEndOff = 0L;
      if(page == null) {
         return this.getElement().getText().toCharArray();
      } else {
         // The cast needs the page's parent to be a PageLayoutView whenever it is not null.
         PageLayoutView parent = (PageLayoutView)page.getParent();
         if(parent != null) {
            LayoutView child = page.getChildView();

            // Goes down the first-child chain and stops at an invalidated view; the first type-3
            // view found gives the start of the page range.
            while(child != null && !child.isInvalidate()) {
               if(child.getType() == 3) {
                  pgStartOff = child.getStartOffset(this.getDocument());
                  break;
               }

               child = child.getChildView();
            }

            // Goes down the last-child chain in the same way, so the end comes from the deepest
            // valid type-3 view along the last children.
            child = page.getLastChild();

            while(child != null && !child.isInvalidate()) {
               if(child.getType() == 3) {
                  pgEndOff = child.getEndOffset(this.getDocument());
                  break;
               }

               child = child.getLastChild();
            }
         }

         // The caption text is built from the view's own start, the page range as start plus
         // length, and the style index, style type and switches that paintText resolved before
         // calling this.
         String text = CaptionUtility.getHFText(this.getDocument(), this.getStartOffset(this.getDocument()), pgStartOff, pgEndOff - pgStartOff, this.styleIndex, this.styleType, this.switchFlags);
         char[] ts = text.toCharArray();
         // When the caps flag is set, the characters are reordered in place and a separate copy of
         // the same length is returned.
         if(this.caps) {
            FontUtil.reorderChars(ts, 0, ts.length, 0);
            char[] ts1 = new char[ts.length];
            System.arraycopy(ts, 0, ts1, 0, ts.length);
            return ts1;
         } else {
            return ts;
         }
      }
   }

   @Override
   public float getTextAscent(Document2 doc) {
      // Uses the full font height for the current character attributes, not only the ascent;
      // getLineHeight and modelToView build on this value.
      return this.fontMetrics.getHeight(this.fontAttrs);
   }

   @Override
   public float computeSpan(Document2 doc, DocAttrs da, ViewSpan span, long start, long end, boolean hasBorder) {
      float res = 0.0F;
      // The simple measure applies only when both nibbles of layoutMode are zero and the direction
      // is 2 or 3. For example, layoutMode 0x10 or direction 0 takes the complex branch.
      if((byte)(this.layoutMode >> 4) == 0 && (this.layoutMode & 15) == 0 && this.direction != 0 && this.direction != 1) {
         res = BorderUtil.measureSimple(this.chars, this.fontMetrics, this.fontAttrs, this.originY, null, this.offset, this.farEast, this.direction, da.spanFlags, Float.MAX_VALUE, this.fontFlags);
         if(!hasBorder) {
            return res;
         }

         // On the simple path only the border's top inset is added; the complex path below adds
         // the left inset for directions 0 and 1 and the right inset for the others.
         if(this.getBorder() != null) {
            res += ((BoxBorder)this.getBorder()).getTopInset();
         }
      } else {
         res = BorderUtil.measureComplex(this.chars, this.fontMetrics, this.fontAttrs, doc, da, span, this.originY, null, this.offset, this.farEast, this.layoutMode, this.direction, da.spanFlags, Float.MAX_VALUE, 0);
         if(!hasBorder) {
            return res;
         }

         if(this.direction == 0 || this.direction == 1) {
            if(this.getBorder() != null) {
               res += ((BoxBorder)this.getBorder()).getLeftInset();
            }
         } else if(this.getBorder() != null) {
            res += ((BoxBorder)this.getBorder()).getRightInset();
         }
      }

      return res;
   }

   @Override
   public void setWrapped(boolean flag) {
      if(flag) {
         this.viewFlags |= 65536;
      } else {
         this.viewFlags &= ~65536;
      }

   }

   @Override
   public void setAlignment(byte align) {
      this.layoutMode = align;
   }

   @Override
   public float getSpaceWidth(boolean first) {
      // Returns the border's trailing inset for the direction (right for 0 and 1, bottom
      // otherwise), or zero without a border; the first argument is not read.
      if(this.border != null) {
         return this.direction != 0 && this.direction != 1?((BoxBorder)this.border).getBottomInset():((BoxBorder)this.border).getRightInset();
      } else {
         return 0.0F;
      }
   }

   @Override
   public boolean hasLineBreak() {
      return (this.viewFlags & 65536) != 0;
   }

   @Override
   public TextEffectAttrs getTextStyle() {
      return this.textEffect;
   }

   @Override
   public float measureText(Document2 doc, DocAttrs da, ViewSpan span) {
      float res = 0.0F;
      // Chooses between the simple and complex measures with the same test as computeSpan, but
      // never adds border insets.
      if((byte)(this.layoutMode >> 4) == 0 && (this.layoutMode & 15) == 0 && this.direction != 0 && this.direction != 1) {
         res = BorderUtil.measureSimple(this.chars, this.fontMetrics, this.fontAttrs, this.originY, null, this.offset, this.farEast, this.direction, da.spanFlags, Float.MAX_VALUE, this.fontFlags);
      } else {
         res = BorderUtil.measureComplex(this.chars, this.fontMetrics, this.fontAttrs, doc, da, span, this.originY, null, this.offset, this.farEast, this.layoutMode, this.direction, da.spanFlags, Float.MAX_VALUE, 0);
      }

      return res;
   }

   @Override
   public void setLineSpacing(float spacing) {
   }

   @Override
   public boolean isLastLine() {
      return this.caps;
   }

   @Override
   public int getLineCount() {
      return 0;
   }

   @Override
   public boolean isEmpty() {
      return false;
   }

   @Override
   public boolean isMultiLine() {
      return this.farEast;
   }

   @Override
   public byte getVerticalAlign() {
      return this.layoutMode;
   }

   @Override
   public byte getAlign() {
      // Bits are tested in the order 4, 8, 16, 32, 64 and the first set bit wins; setVerticalAlign
      // only ORs bits in, so if several have gathered the lowest one decides. With none set the
      // result is 0.
      if(this.isEmpty()) {
         return 3;
      } else if((this.viewFlags & 4) != 0) {
         return 0;
      } else if((this.viewFlags & 8) != 0) {
         return 1;
      } else if((this.viewFlags & 16) != 0) {
         return 2;
      } else if((this.viewFlags & 32) != 0) {
         return 3;
      } else {
         return (this.viewFlags & 64) != 0?(byte)4:0;
      }
   }

   @Override
   public void setBreakable(boolean flag) {
      this.caps = flag;
   }

   @Override
   public void setLineIndex(int linenum) {
      // Stores a length computed from an absolute index: with offset 5 and linenum 12 the run
      // length becomes 7.
      this.length = linenum - this.offset;
   }

   @Override
   public float getLineHeight(Document2 doc) {
      return this.getTextAscent(doc) + this.getDescent();
   }

   @Override
   public LayoutView splitView(Document2 doc, long chPos, long orgin) {
      return null;
   }

   @Override
   public void setEndOffset(long off) {
   }

   @Override
   public float adjustForAlign(byte alignment, float leftWidth) {
      // Measures one tatweel (U+0640) and grows the view by it only when the remaining width is
      // strictly larger. For example, leftWidth 10 and tatweel 4 add 4 to width (alignment 0) or
      // height (any other alignment) and return 4; leftWidth 4 returns 0.
      float tatweelWidth = this.fontMetrics.charWidth_Complex('\u0640', this.fontAttrs, this.farEast, this.fontFlags);
      if(leftWidth - tatweelWidth > 0.0F) {
         if(alignment == 0) {
            this.width += tatweelWidth;
         } else {
            this.height += tatweelWidth;
         }

         return tatweelWidth;
      } else {
         return 0.0F;
      }
   }

   @Override
   public void setLineWidth(float width) {
      this.offsetX = width;
   }

   @Override
   public float getBaseline() {
      return 0.0F;
   }

   @Override
   public synchronized void dispose() {
      // Clears the cached metrics, attributes, text and effect so a pooled instance keeps nothing
      // from its last use, then returns itself to the pool as the last step.
      super.dispose();
      this.fontMetrics = null;
      this.color = null;
      this.offset = this.length = 0;
      this.width = this.height = 0.0F;
      this.fontAttrs = null;
      this.chars = null;
      this.switchFlags = null;
      if(this.textEffect != null) {
         this.textEffect.dispose();
         this.textEffect = null;
      }

      this.texturePaint = null;
      this.recycle();
   }

   @Override
   public CharAttrs getTextModel() {
      return this.fontAttrs;
   }

   @Override
   public EIOCmpstFontMetrics getFontMetrics() {
      return this.fontMetrics;
   }

   @Override
   public int getStartIndex() {
      return this.length;
   }

   @Override
   public float getAdjustPosition() {
      return this.fontAttrs.adjustPosition;
   }

   @Override
   public float getAlignment(int axis) {
      if(axis == 1) {
         // The variable named descent holds the full height, so the vertical alignment is ascent
         // over height: ascent 8 and height 10 give 0.8. Any other axis gives 0.
         float descent = this.fontMetrics.getHeight(this.fontAttrs);
         float ascent = this.fontMetrics.getAscent(this.fontAttrs);
         return ascent / descent;
      } else {
         return 0.0F;
      }
   }

   @Override
   public Object getCopy() {
      // Only the element, offset, length, metrics and colour are copied; characters, attributes
      // and effects start empty, so the copy needs paintText before it is measured or painted.
      CharView cview = new CharView(this.element);
      cview.offset = this.offset;
      cview.length = this.length;
      cview.fontMetrics = this.fontMetrics;
      cview.color = this.color;
      return cview;
   }

   @Override
   public long getElemEnd(Document2 d) {
      // Asks the document for the end of the leaf that contains this run's start.
      return d.getLeafEndOffset(this.getStartOffset(d));
   }

   @Override
   public long getElemStart(Document2 d) {
      return d.getLeafStartOffset(this.getStartOffset(d));
   }

   @Override
   public long getEndOffset(Document2 d) {
      return this.getStartOffset(d) + (long)this.length;
   }

   @Override
   public int getIndexInBlock() {
      return this.indexInBlock;
   }

   @Override
   public MemBlock getMemBlock() {
      return this.memBlock;
   }

   @Override
   public int getOffset() {
      return this.offset;
   }

   @Override
   public long getPosStepCoord(long off, boolean ltor, boolean walker, boolean[] isFirst, boolean ignoreFirstLastLine) {
      // Negative offsets mean the caret enters from outside: -1 enters on the left for directions
      // 1 and 3, and any other negative value enters on the left for directions 0 and 2.
      if(off < 0L) {
         boolean isLeft = false;
         Document2 doc = this.getDocument();
         if(off == -1L) {
            if(this.direction == 1 || this.direction == 3) {
               isLeft = true;
            }
         } else if(this.direction == 0 || this.direction == 2) {
            isLeft = true;
         }

         if(isLeft) {
            // A left entry lands one past the start and marks isFirst; a right entry lands one
            // before the end and clears it.
            isFirst[0] = true;
            return this.getStartOffset(doc) + 1L;
         } else {
            isFirst[0] = false;
            return this.getEndOffset(doc) - 1L;
         }
      } else {
         // For directions 1 and 3 the visual step direction is opposite to the logical one, so
         // ltor is flipped before stepping.
         if(this.direction == 1 || this.direction == 3) {
            ltor = !ltor;
         }

         return this.getPosStepOffset(off, ltor, walker, isFirst, ignoreFirstLastLine);
      }
   }

   @Override
   public long getPosStepOffset(long charpos, boolean ltor, boolean walker, boolean[] isFirst, boolean ignoreFirstLastLine) {
      Document2 doc = this.getDocument();
      long nextPos;
      // The entry codes -1 and -2 map to end-1 and start+1, matching what the step below returns
      // when it leaves the run.
      if(charpos == -1L) {
         isFirst[0] = false;
         nextPos = this.getEndOffset(doc) - 1L;
         return nextPos;
      } else if(charpos == -2L) {
         isFirst[0] = true;
         nextPos = this.getStartOffset(doc) + 1L;
         return nextPos;
      } else {
         nextPos = charpos;
         long etmp;
         // With start 10 and end 13, moving right from 12 gives 13 and sets isFirst, while moving
         // right from 13 goes past the end and returns -2. Moving left from 11 gives 10 and clears
         // isFirst, and moving left from 10 returns -1.
         if(ltor) {
            nextPos = charpos + 1L;
            etmp = this.getEndOffset(doc);
            if(nextPos > etmp) {
               nextPos = -2L;
            } else if(nextPos == etmp) {
               isFirst[0] = true;
            }
         } else {
            nextPos = charpos - 1L;
            etmp = this.getStartOffset(doc);
            if(nextPos < etmp) {
               nextPos = -1L;
            } else if(nextPos == etmp) {
               isFirst[0] = false;
            }
         }

         return nextPos;
      }
   }

   @Override
   public long getStartOffset(Document2 d) {
      return this.getParentStart(d) + (long)this.offset;
   }

   @Override
   public int getType() {
      // Type code 48 identifies this view kind to tree walks that test getType, as getParentStart
      // and buildPageChars do for codes 3 and 4.
      return 48;
   }

   @Override
   public byte getBidiLevel() {
      return this.mark;
   }

   @Override
   public void setHighlighted(boolean hlight) {
   }

   @Override
   public void setLength(int length) {
   }

   @Override
   public boolean isHidden() {
      return this.hidden;
   }

   @Override
   public boolean isInPaintArea(float minx, float miny, float width, float height) {
      boolean intersects = false;
      // The view rectangle is widened by the insets on every side before the overlap test.
      float x = this.originX - this.leftInset;
      float y = this.originY - this.topInset;
      float w = this.width;
      float h = this.height;
      // A query area with zero or negative width or height collapses the view's own size, so the
      // method then reports no overlap.
      if(width <= 0.0F || height <= 0.0F) {
         w = 0.0F;
         h = 0.0F;
      }

      if(!(w <= 0.0F) && !(h <= 0.0F)) {
         float x1 = w + (this.originX + this.rightInset);
         float y1 = h + (this.originY + this.bottomInset);
         // Only the axis the text runs along is tested: x intervals for directions 0 and 1, y
         // intervals for 2 and 3. For example, originX 100, leftInset 2, width 50 and rightInset 3
         // give the span 98 to 153, which overlaps a query from 150 of width 10.
         if((this.direction == 0 || this.direction == 1) && x < minx + width && minx < x1 || (this.direction == 2 || this.direction == 3) && y < miny + height && miny < y1) {
            intersects = true;
         }
      }

      return intersects;
   }

   @Override
   public void paintText(Document2 doc, Element2 htEle, DocAttrs ats, ViewSpan span, LayoutState state) {
      AttributeSet2 elatr = this.element.getAttributes();
      AttributeSet2 parent = htEle == null?null:htEle.getAttributes();
      WPStyleManager style = (WPStyleManager)doc.getAttributeStyleManager();
      boolean initstyle = false;
      boolean fillBlank = true;
      // Outside normal view, element types 14 and 27 take their font, colour and attributes from a
      // fixed style (index 0 or 89) and skip the shared attribute block below.
      if(!ats.viewInfo.normalView) {
         int id = ats.attrFilter.elementType;
         if(id == 14 || id == 27) {
            int styleidx = 0;
            if(id == 27) {
               styleidx = 89;
            }

            EIOCmpstFont base = FontCache.getStyleCmpstFont(style, elatr, parent, styleidx);
            this.fontMetrics = FontCache.getCmpstMetrics(base);
            this.color = style.getNormalColor();
            ESimpleAttributeSet paras = new ESimpleAttributeSet(style.getStyle(style.getStyleIndexByID(styleidx)));
            this.fontAttrs = style.getCharFontAttrsForView(paras, paras, this.element.getOtherAttr());
            this.textEffect = style.getTextEffectAttrsForView(paras, paras, this.element.getOtherAttr());
            this.farEast = style.isFarEastScript(elatr, parent);
            this.fontAttrs.hidden = style.isHiddenForView(elatr, parent, ats, true);
            this.fontAttrs.fieldHidden = style.isFieldHidden(elatr);
            this.fontAttrs.isField = style.isField(elatr);
            fillBlank = false;
         } else if(id == 21 || this.getDocument().getContentType() == 11 && ats.attrFilter.elementType == 18) {
            EIOCmpstFont base = FontCache.createDefaultCmpstFont(style, elatr, parent, 32.0F);
            this.fontMetrics = FontCache.getCmpstMetrics(base);
            this.color = Color.black;
            initstyle = true;
         } else {
            initstyle = true;
            fillBlank = false;
         }
      } else {
         EIOCmpstFont base1 = FontCache.getCmpstFontForView(elatr, parent, style, false);
         // For element type 23 the font is rescaled to style 30's size: the factor is that size
         // times Units.unitScale divided by the base font size.
         if(ats.attrFilter.elementType == 23) {
            ESimpleAttributeSet holder = new ESimpleAttributeSet(style.getStyle(30));
            base1 = FontCache.deriveZoomedFont(base1, style.getFontSize(holder, holder) * Units.unitScale / base1.getSize());
         }

         this.fontMetrics = FontCache.getCmpstMetrics(base1);
         // Word-type documents take the element text colour except for content types 1 and 3,
         // which leave the colour unchanged here; other documents use the style colour for the
         // span.
         if(TextControl.isWordType(doc.getContentType())) {
            if(doc.getContentType() != 1 && doc.getContentType() != 3) {
               this.color = PGRenderUtils.getElementTextColor(this, (PageContainerView)this.findParentLine(), doc);
            }
         } else {
            this.color = style.getFontColorForView(elatr, parent, false, span.reverseColor, state.defaultColor);
         }

         initstyle = true;
         fillBlank = false;
      }

      if(initstyle) {
         this.fontAttrs = style.getCharFontAttrsForView(ats.attrFilter, elatr, parent, this.element.getOtherAttr());
         if(!fillBlank) {
            this.textEffect = style.getTextEffectAttrsForView(ats.attrFilter, elatr, parent, this.element.getOtherAttr());
         }

         this.farEast = style.isFarEastScript(elatr, parent);
         if(TextControl.isWordType(doc.getContentType())) {
            // For word-type documents the attribute colour is the resolved link colour, or black
            // for content types 1 and 3, and the font style is adjusted for links.
            this.fontAttrs.color = this.getDocument().getContentType() != 1 && this.getDocument().getContentType() != 3?PgTextUtils.resolveLinkColor(this, (PageContainerView)this.findParentLine(), doc):Color.BLACK;
            this.fontAttrs.fontStyle = PgTextUtils.resolveLinkStyle(this.fontAttrs.fontStyle, this.element, htEle, doc);
         }
      }

      // Either hidden flag hides the run; paint reads fontAttrs.hidden together with font flag 28.
      this.hidden = this.fontAttrs.fieldHidden || this.fontAttrs.hidden;
      // Borders and shading are rebuilt only in normal view with borders shown; otherwise whatever
      // earlier values the view holds stay in place.
      if(ats.viewInfo.normalView && !ats.viewInfo.hideBorders) {
         this.border = BorderUtil.createBorderInfo(doc, htEle, this);
         this.shading = BorderUtil.createBorderInfoAlt(doc, htEle, this);
      }

      PageView2 page = PNUtility.getPageView(this);
      long start = this.getStartOffset(doc);
      FieldHandler handler = (FieldHandler)doc.getHandler(4);
      // When the run lies inside a field, the field code's custom text is looked up as a style
      // name and its switches are recorded for the caption text.
      Field field = handler.getOutsideField(start);
      if(field != null) {
         String code = FieldUtility.getFieldCode(doc, field);
         if(code != null) {
            String styleName = FieldUtility.getCustomText(code, 74);
            this.styleIndex = style.getStyleIndex(styleName);
            this.styleType = style.getStyleType(this.styleIndex);
            // The switch array is allocated once and reused on later calls.
            if(this.switchFlags == null) {
               this.switchFlags = new boolean[7];
            }

            this.switchFlags[0] = FieldUtility.hasSwitch(code, "\\l", true);
            this.switchFlags[1] = FieldUtility.hasSwitch(code, "\\n", true);
            this.switchFlags[2] = FieldUtility.hasSwitch(code, "\\p", true);
            this.switchFlags[3] = FieldUtility.hasSwitch(code, "\\r", true);
            this.switchFlags[4] = FieldUtility.hasSwitch(code, "\\t", true);
            this.switchFlags[5] = FieldUtility.hasSwitch(code, "\\w", true);
            this.switchFlags[6] = FieldUtility.hasSwitch(code, "\\s", true);
         }
      }

      // Builds the characters last, because buildPageChars reads styleIndex, styleType,
      // switchFlags and caps, all settled above.
      this.chars = this.buildPageChars(page);
      if(this.fontAttrs.hidden) {
         this.fontAttrs.fontStyle = 18;
      }

      this.texturePaint = null;
      if(ats.forceFlag) {
         this.fontFlags = FontUtil.setFlag(this.fontFlags, 28);
      }

   }

   @Override
   public byte getFlags() {
      return this.kind;
   }

   @Override
   public FloatRectangle modelToView(long pos, boolean bias, FloatRectangle alloc) {
      Document2 doc = this.getDocument();
      alloc = this.getViewBounds(alloc);
      // Positions at or before the run's start put the caret at the leading edge: left minus the
      // left inset for direction 0, right for 1, top for 2 and bottom for 3. Any later position,
      // even one inside the run, goes to the trailing edge.
      if(pos <= this.getStartOffset(doc)) {
         if(this.direction == 0) {
            // Carets are zero-width for horizontal directions and zero-height for vertical ones,
            // with their length taken from getTextAscent.
            alloc.setBounds(alloc.x - this.leftInset, alloc.y, 0.0F, this.getTextAscent(doc));
         } else if(this.direction == 1) {
            alloc.setBounds(alloc.x + alloc.width, alloc.y, 0.0F, this.getTextAscent(doc));
         } else if(this.direction == 2) {
            alloc.setBounds(alloc.x, alloc.y, this.getTextAscent(doc), 0.0F);
         } else {
            alloc.setBounds(alloc.x, alloc.y + alloc.height, this.getTextAscent(doc), 0.0F);
         }
      } else if(this.direction == 0) {
         alloc.setBounds(alloc.x + alloc.width + this.rightInset, alloc.y, 0.0F, this.getTextAscent(doc));
      } else if(this.direction == 1) {
         alloc.setBounds(alloc.x, alloc.y, 0.0F, this.getTextAscent(doc));
      } else if(this.direction == 2) {
         alloc.setBounds(alloc.x, alloc.y + alloc.height, this.getTextAscent(doc), 0.0F);
      } else {
         alloc.setBounds(alloc.x, alloc.y, this.getTextAscent(doc), 0.0F);
      }

      return alloc;
   }

   public void setElement4(Element2 e) {
      this.element = e;
   }

   @Override
   public byte getTabAlign() {
      return 0;
   }

   public void recycle() {
      if(!this.free) {
         PageViewFactory.pool.release(this);
         this.free = true;
      }

   }

   public char[] getChars() {
      return this.chars;
   }

   @Override
   public synchronized void paint(Canvas g2d, GraphicsContext g, ScaleProvider sc, float ax, float ay, float scale) {
      // Painting is skipped only when the text is hidden and font flag 28 is set; hidden text
      // without that flag is still drawn.
      if(!this.fontAttrs.hidden || !FontUtil.hasFlag(this.fontFlags, 28)) {
         Document2 doc = this.getDocument();
         float px = ax + this.originX;
         float py = ay + this.originY;
         BorderUtil.paintHighlight(g, ax, ay, this, this.element, doc, this.fontAttrs, this.direction, false, scale);
         float banWidth = 0.0F;
         Color gc = g.getColor();
         int drawFlag = g.getShowType();
         // Text effects apply only when the graphics context's show type is 0; otherwise the plain
         // colour is used.
         if(this.textEffect != null && drawFlag == 0) {
            if(this.textEffect.fill != null && this.textEffect.fill.type == 2 && this.textEffect.fill.gradient != null) {
               banWidth = this.textEffect.fill.gradient.lineWidth;
               // The gradient line width is swapped for one adjusted to the orientation and
               // restored from banWidth after the gradient paint is set up.
               this.textEffect.fill.gradient.lineWidth = BorderUtil.adjustForOrientation(this.direction, this.textEffect.fill.gradient.lineWidth);
            }

            g.setTextEffectAttrs(this.textEffect);
            if(this.textEffect.border != null && this.textEffect.border.lineStyle != null) {
               TextLineStyle bkstyle = this.textEffect.border.lineStyle;
               float oldw = bkstyle.lineWidth;
               // The border line width is adjusted for orientation only while the border paint is
               // built, then set back so the shared style keeps its value.
               bkstyle.lineWidth = BorderUtil.adjustForOrientation(this.direction, oldw);
               TextureGradientPaint painter = FillPaintKit.createGradientFromView(this.textEffect.border.lineStyle, FontCache.getRect(px, py, this.width, this.height, scale));
               g.setBorderPaint(painter);
               this.textEffect.border.lineStyle.lineWidth = oldw;
            }

            if(this.textEffect.fill != null && this.textEffect.fill.type > 0) {
               // Fill types: 1 uses the solid paint or falls back to the view colour, 2 a cached
               // gradient, 3 an image paint and 4 a pattern paint. Fill type 0 or no fill uses the
               // plain colour.
               if(this.textEffect.fill.type == 1) {
                  Paint ps = this.textEffect.fill.solid.paint;
                  if(ps == null) {
                     ps = this.color;
                  }

                  g.setPaint(ps);
               } else if(this.textEffect.fill.type == 2) {
                  Rectangle r = FontCache.getRect(px, py, this.width, this.height, scale);
                  if(this.texturePaint == null) {
                     this.texturePaint = FillPaintKit.createGradientFromView(this.textEffect.fill.gradient, r);
                  } else {
                     this.texturePaint.setBounds(r);
                  }

                  g.setPaint(this.texturePaint);
                  if(this.textEffect.fill.gradient != null) {
                     this.textEffect.fill.gradient.lineWidth = banWidth;
                  }
               } else if(this.textEffect.fill.type == 3) {
                  Rectangle r1 = FontCache.getRect(px, py, this.width, this.height, scale);
                  Paint psb = FillPaintKit.createImagePaintFromView(this.textEffect.fill.texture, r1);
                  g.setPaint(psb);
               } else if(this.textEffect.fill.type == 4) {
                  Paint psb1 = FillPaintKit.createTexturePaintFromView(this.textEffect.fill.pattern);
                  g.setPaint(psb1);
               }
            } else {
               g.setColor(this.color);
            }
         } else {
            g.setColor(this.color);
         }

         float tx;
         float ty;
         // Directions 2 and 3 move x by the ascent and adjust y by the border's top inset
         // (direction 2) or subtract its right inset (direction 3). Directions 0 and 1 put the
         // baseline at py plus the ascent and move x by the left inset.
         if(this.direction != 0 && this.direction != 1) {
            tx = px + this.fontMetrics.getAscent(this.fontAttrs);
            ty = py;
            if(this.border != null) {
               if(this.direction == 2) {
                  ty = py + ((BoxBorder)this.border).getTopInset();
               } else {
                  ty = py - ((BoxBorder)this.border).getRightInset();
               }
            }
         } else {
            tx = px;
            ty = py + this.fontMetrics.getAscent(this.fontAttrs);
            if(this.border != null) {
               tx = px + ((BoxBorder)this.border).getLeftInset();
            }
         }

         int complexTextNumber = doc.getComplexTextNumber();
         Font t = g.getFont();
         Font baseFont = this.fontMetrics.getFont();
         // Any scale other than 1 draws with a zoomed copy of the metrics font.
         if(scale != 1.0F) {
            Font font = FontCache.deriveZoomedFont((EIOCmpstFont)baseFont, scale);
            g.setFont(font, this.fontAttrs);
         } else {
            g.setFont(baseFont, this.fontAttrs);
         }

         // Direction 1 starts drawing from the right edge and direction 3 from the bottom edge.
         if(this.direction == 1) {
            tx += this.width;
         } else if(this.direction == 3) {
            ty += this.height;
         }

         if(this.chars != null) {
            BorderUtil.drawText(this.chars, this.chars.length, tx, ty, g, this.fontMetrics, null, this.offset, 0, this.direction, this.layoutMode, this.farEast, complexTextNumber, 0, scale);
         }

         Paint pss = g.getPaint();
         // When the attributes ask for it, the paint used for the glyphs is recorded in them for
         // later use.
         if(this.fontAttrs.recordPaint) {
            this.fontAttrs.paintSnapshot = g.getPaint();
         }

         BorderUtil.paintDecoration(this, this.fontAttrs, g, this.fontMetrics, tx, ty, ax, ay, this.width, this.height, this.offsetX, this.offsetY, this.direction, this.layoutMode, this.fontFlags, scale);
         // Font, colour and paint are set back after drawing, and the text effect is reset, so
         // later views do not inherit this run's settings.
         g.setFont(t);
         g.setColor(gc);
         g.setPaint(pss);
         if(this.textEffect != null) {
            g.setTextEffectAttrs(TextEffectAttrs.NONE);
         }

      }
   }

   @Override
   public void setAscent(float ascent) {
      // The ascent is stored in offsetY, which paint passes to the decoration painter together
      // with offsetX.
      this.offsetY = ascent;
   }

   public long getParentStart(Document2 doc) {
      LayoutView pl = this.getParent();

      // Walks up to the first ancestor of type 3 or 4 and uses its element start; with no such
      // ancestor the base is 0.
      while(true) {
         LayoutView pl1 = pl;
         if(pl == null) {
            return 0L;
         }

         if(pl1.getType() == 3 || pl1.getType() == 4) {
            return pl1.getElemStart(doc);
         }

         pl = pl1.getParent();
      }
   }

   @Override
   public void setBidiLevel(byte level) {
      this.kind = level;
   }

   @Override
   public void setLineNumber(int linenum) {
      this.offset = linenum;
   }

   public final LayoutView findParentLine() {
      LayoutView pl = this.getParent();

      // Returns the nearest PageContainerView ancestor, or null if there is none; paintText casts
      // the result for colour lookups.
      while(pl != null && !(pl instanceof PageContainerView)) {
         pl = pl.getParent();
      }

      return pl;
   }

   @Override
   public void setFreeFlag(boolean flag) {
      this.free = flag;
   }

   @Override
   public void setIndexInBlock(int index) {
      this.indexInBlock = index;
   }

   @Override
   public void setMemBlock(MemBlock block) {
      this.memBlock = block;
   }

   @Override
   public int findBreakPosition(Document2 doc, DocAttrs ats, LayoutState st, ViewSpan span, float xpos, int pos, Element2 el) {
      int postpone;
      // Uses the same simple-or-complex test as measureText; on the complex path, depth and the
      // area type of the run's start choose between the document-based and span-based break
      // search.
      if((byte)(this.layoutMode >> 4) == 0 && (this.layoutMode & 15) == 0 && this.direction != 0 && this.direction != 1) {
         postpone = BorderUtil.breakAt(this.chars, this.fontMetrics, this.fontAttrs, xpos, null, this.offset, this.farEast, ats.spanFlags, this, pos, ats, st, 0);
      } else {
         long kind = ElementFactory.getAreaType(this.getStartOffset(doc));
         if(st.depth >= 3 && kind != 1152921504606846976L && kind != 2305843009213693952L) {
            // The length is saved before the break search and restored after it, so the search
            // cannot leave a different length on this view.
            int stack = this.length;
            postpone = BorderUtil.findBreakPositionWithDoc(this.chars, this.fontMetrics, this.fontAttrs, xpos, null, this.offset, this.farEast, ats.spanFlags, this, pos, ats, st, doc, 0, el);
            this.length = stack;
         } else {
            int stack = this.length;
            postpone = BorderUtil.findBreakPositionWithSpan(this.chars, this.fontMetrics, this.fontAttrs, xpos, null, this.offset, this.farEast, ats.spanFlags, this, pos, ats, st, span, doc, 0);
            this.length = stack;
         }
      }

      boolean hasPrev = TextLayout.isBitSet(pos, 4);
      // A result of 1 empties the view (zero length and size) unless bit 4 of pos is set, in which
      // case the result becomes 0. Any other result with zero length is raised to one character so
      // the line always moves forward.
      if(postpone == 1) {
         if(!hasPrev) {
            this.length = 0;
            this.width = 0.0F;
            this.height = 0.0F;
         } else {
            postpone = 0;
         }
      } else if(this.length == 0) {
         this.length = 1;
      }

      st.flagged = true;
      return postpone;
   }

   @Override
   public void setTabAlign(byte align) {
      this.mark = align;
   }

   public boolean hasAsianChars() {
      if(this.chars != null) {
         int l = this.chars.length;

         for(int i = 0; i < l; ++i) {
            // Returns on the first far-east character; with no characters (or a null array) the
            // result is false.
            if(FontUtil.isFarEastChar(this.chars[i], this.farEast)) {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public float getDescent() {
      // The descent uses a separate metric when the run contains far-east characters.
      return this.hasAsianChars()?this.fontMetrics.getAsiaCharSpecialHeight(this.fontAttrs):this.fontMetrics.getNoAsiaCharSpecialHeight(this.fontAttrs);
   }

   @Override
   public long viewToModel(float xpos, float ypos, boolean[] isLeft, boolean ignoreFirstLastLine) {
      Document2 doc = this.getDocument();
      long pos = 0L;
      // Only x is compared against the horizontal midpoint, even for vertical directions. With x
      // 100 and width 40, xpos 119 maps to the start and xpos 120 maps to the end.
      if(xpos < this.getX() + this.getWidth() / 2.0F) {
         isLeft[0] = true;
         pos = this.getStartOffset(doc);
      } else {
         isLeft[0] = false;
         pos = this.getEndOffset(doc);
      }

      return pos;
   }

   @Override
   public void setVerticalAlign(byte align) {
      // Each value ORs in one bit (1→8, 2→16, 3→32, 4→64, anything else→4) that getAlign decodes
      // back; earlier bits are not cleared here.
      switch(align) {
      case 1:
         this.viewFlags |= 8;
         break;
      case 2:
         this.viewFlags |= 16;
         break;
      case 3:
         this.viewFlags |= 32;
         break;
      case 4:
         this.viewFlags |= 64;
         break;
      default:
         this.viewFlags |= 4;
      }

   }

   @Override
   public Color getColor() {
      return this.color;
   }
}
