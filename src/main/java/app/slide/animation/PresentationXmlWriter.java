/*
 * Exports a presentation model as a tree of namespaced XML elements, built with dom4j, and writes
 * the result to content.xml, plus graphics.xml and objectdata.xml when the shape writer produced
 * those parts. isEnabled runs the whole export in a fixed order: text styles, then presentation
 * settings (page setup, view, grid, zoom, header and footer, show settings), then masters, then
 * slides. Later steps depend on state left by earlier ones: the page-setup id, the slide and note
 * footer ids, the note-master id, the color-scheme id cache, the current colorScheme, and one
 * shared idCounter that numbers every generated id. Each slide carries its shapes, animation
 * sequences, notes, background and transition, and its references point to ids created earlier.
 * Shapes, paths and layout holders are written through the SlideShapeWriter stored in
 * fieldHandler, and its shapeIds map is what animation sequences use to refer to shapes.
 */
package app.slide.animation;

import app.editor.ShapeObject;

import com.android.java.awt.Color;

import emo.commonkit.media.sound.SoundPlayer;
import emo.commonobj.CustomShowList;
import emo.commonobj.IntList;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.pg.SlideLayout;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.AbstractCellXmlWriter;
import emo.fc.export.shape.SlideShapeWriter;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.fc.html.HtmlUtils;
import emo.fc.html.SlideConstants;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Master;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideAnimationHelper;
import emo.pg.model.slide.SlideMaster;
import emo.pg.ptext.PUtilities;
import emo.resource.object.insert.FieldConstantsObj;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import org.dom4j.QName;

/**
 * Presentation writer built on AbstractCellXmlWriter; the base class supplies the namespaces, the
 * style root, the paragraph and font writers and the output helpers that this class fills in for
 * slides.
 */
public class PresentationXmlWriter extends AbstractCellXmlWriter {
   /**
    * Id of the presentation-wide slide header/footer entry, assigned in writeHeaderFooter; masters
    * and slides whose header follows the presentation reference it, so it must be set before
    * writeMasters and writeSlides run.
    */
   private String slideFooterId;
   /**
    * Id of the handout and note header/footer entry; it stays null unless the note master exists
    * and its model type is 3, and in that case masters and note pages write no reference to it.
    */
   private String noteFooterId;
   /**
    * Paragraph style set created by writeTextStyles under cellStyleRoot; kept only so
    * releaseResources can dispose it.
    */
   private Element paragraphStyleSetElement;
   /**
    * Character style set created lazily by the first writeSentenceStyle call, which happens only
    * for an emphasis effect that changes the font style.
    */
   private Element sentenceStyleSet;
   /**
    * Text style set created lazily by the first writeMasterTextStyles call; each slide master adds
    * one text style block to it.
    */
   private Element masterTextStyleSet;
   /**
    * Id given to the note master in writeMasters; note pages written afterwards by writeSlide use
    * it as their master reference, and it stays null when there is no note master.
    */
   private String noteMasterId;
   /**
    * Cache from a color-scheme column to the id already assigned to it, so a scheme shared by many
    * slides and masters is written to the scheme set once and referenced by the same id
    * everywhere.
    */
   private HashMap<Integer, String> colorSchemeRefs;
   /**
    * Presentation settings container created in writePresentationSettings; writePageSetup,
    * writeLastView, writeGridSettings, writeZoom, writeHeaderFooter and writeShowSettings all
    * append to it and need it to exist first.
    */
   private Element presentationElement;
   /**
    * Id of the single page setup, assigned in writePageSetup and written on every master by
    * writeMaster.
    */
   private String pageSetupId;
   /**
    * Header/footer set; it gets the presentation entries in writeHeaderFooter and then one more
    * entry from writeSlideHeaderFooter for each slide whose header does not follow the
    * presentation.
    */
   private Element headerFooterSetElement;
   /**
    * Layout set created empty in writePresentationSettings and filled by writeLayoutRef while
    * slides are written; isEnabled detaches it if no slide added a layout.
    */
   private Element layoutSetElement;
   /**
    * Root of the color scheme set, which lives in the separate outlineDoc document rather than in
    * content.xml; created together with that document on the first writeColorScheme call.
    */
   private Element colorSchemeSetElement;
   /**
    * Counter shared by every generated id in this class (styles, page setup, footers, layouts,
    * schemes, handout and note masters); each use post-increments it, so each call takes the next
    * number, starting at 1.
    */
   private int idCounter = 1;
   private Presentation presentation;

   /**
    * The super call gets the parent of the presentation's aux sheet. docContext2, cellStore,
    * context and styleManager are assigned before initDocument is called, and shape, style and
    * paragraph lookups made later read these fields.
    */
   public PresentationXmlWriter(int filterType, Presentation presentation, File targetFile, String tempDirectory) {
      super(filterType, presentation.getAuxSheet().getParent(), targetFile, tempDirectory);
      this.presentation = presentation;
      this.docContext2 = presentation.getMainSheet();
      this.cellStore = this.docContext2.getAuxSheet();
      this.context = presentation.getOutlineDoc();
      this.styleManager = this.context.getAttributeStyleManager();
      this.initDocument();
   }

   /**
    * Appends one slide-sequence element with its id, name and custom flag, and sets its text to
    * the slide ids, each formatted with ID_PREFIXES[0] and separated by single spaces. For ids {4,
    * 7} the text is formatIndexed(prefix, 4) + " " + formatIndexed(prefix, 7). slideIds[0] is read
    * unguarded, so the array must be non-empty; both callers in writeShowRange pass at least one
    * id. The ids use the same prefix as the slide identifiers written by writeSlide, so they
    * resolve to those slides.
    */
   private void writeShowItem(Element parent, int[] slideIds, String id, String name, boolean custom) throws Exception {
      Element showElement = parent.addElement(new QName("幻灯片序列_B654", this.bodyNs));
      showElement.addAttribute("标识符_B655", id);
      showElement.addAttribute("名称_B656", name);
      // Boolean.toString gives "true" or "false"; ranges built from a start and an end slide pass
      // false, and saved custom shows pass true.
      showElement.addAttribute("是否自定义_B657", Boolean.toString(custom));
      StringBuilder builder = new StringBuilder();
      builder.append(ValueParser.formatIndexed(ExportConstants.ID_PREFIXES[0], slideIds[0]));
      int length = slideIds.length;

      for(int index = 1; index < length; ++index) {
         builder.append(" " + ValueParser.formatIndexed(ExportConstants.ID_PREFIXES[0], slideIds[index]));
      }

      // The builder never starts or ends with a space, so trim only strips whitespace that
      // formatIndexed itself may have returned.
      showElement.addText(builder.toString().trim());
   }

   /**
    * Appends one color scheme, holding eight colors taken from indexes 0 to 7 in a fixed order, to
    * a scheme set kept in outlineDoc. colorSchemeRef calls this only when the scheme has 8 or 12
    * values, so all eight indexes exist; with 12 values, the four extra entries are not exported.
    * Exceptions are logged and swallowed, so a failure here does not stop the slide or master that
    * asked for the scheme.
    */
   private void writeColorScheme(String id, Color[] colors) {
      try {
         // outlineDoc is inherited and is created here on first use, so the scheme set root and
         // its schema-location attribute are written once, whatever the number of schemes.
         if (this.outlineDoc == null) {
            this.outlineDoc = DocumentHelper.createDocument();
            this.colorSchemeSetElement = this.outlineDoc.addElement(new QName("配色方案集_6C11", this.bodyNs));
            this.colorSchemeSetElement.add(this.xsiNamespace);
            this.colorSchemeSetElement.addAttribute(new QName("schemaLocation", this.xsiNamespace), "http://schemas.uof.org/cn/2009/rules D:\\UOF\\uof2_schema\\配色方案集.xsd");
         }

         Element schemeElement = this.colorSchemeSetElement.addElement(new QName("配色方案_6BE4", this.bodyNs));
         schemeElement.addAttribute("标识符_6B0A", id);
         schemeElement.addElement(new QName("背景色_6B02", this.bodyNs)).addText(ValueParser.colorToString(colors[0]));
         schemeElement.addElement(new QName("文本和线条_6B03", this.bodyNs)).addText(ValueParser.colorToString(colors[1]));
         schemeElement.addElement(new QName("阴影_6B04", this.bodyNs)).addText(ValueParser.colorToString(colors[2]));
         schemeElement.addElement(new QName("标题文本_6B05", this.bodyNs)).addText(ValueParser.colorToString(colors[3]));
         schemeElement.addElement(new QName("填充_6B06", this.bodyNs)).addText(ValueParser.colorToString(colors[4]));
         schemeElement.addElement(new QName("强调_6B07", this.bodyNs)).addText(ValueParser.colorToString(colors[5]));
         schemeElement.addElement(new QName("强调和超级链接_6B08", this.bodyNs)).addText(ValueParser.colorToString(colors[6]));
         schemeElement.addElement(new QName("强调和尾随超级链接_6B09", this.bodyNs)).addText(ValueParser.colorToString(colors[7]));
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

   /**
    * Resolves the color used after an animation plays. An index from 0 to 7 selects a slot of the
    * slide's color scheme, read through getOriginalValue. Any other index, including -1, means an
    * explicit color, built from the packed int in getAfterPlayColor. So index 3 exports scheme
    * slot 3, while index -1 exports the stored color value.
    */
   private String afterPlayColorName(AnimationInfo info, BasicSlide slide) {
      int colorIndex = info.getAfterPlayColorIndex();
      if (colorIndex > -1 && colorIndex < 8) {
         ColorScheme scheme = slide.getColorScheme();
         return ValueParser.colorToString(scheme.getOriginalValue(colorIndex));
      } else {
         Color color = new Color(info.getAfterPlayColor());
         return ValueParser.colorToString(color);
      }
   }

   /**
    * Same rule as afterPlayColorName, for the emphasis color: scheme slot for indexes 0 to 7,
    * otherwise the packed value from getEmphColor. Every emphasis effect that writes a color
    * attribute calls this.
    */
   private String emphColorName(AnimationInfo info, BasicSlide slide) {
      int colorIndex = info.getEmphColorIndex();
      if (colorIndex > -1 && colorIndex < 8) {
         ColorScheme scheme = slide.getColorScheme();
         return ValueParser.colorToString(scheme.getOriginalValue(colorIndex));
      } else {
         Color color = new Color(info.getEmphColor());
         return ValueParser.colorToString(color);
      }
   }

   /**
    * Maps a period code to the text of a period attribute: 0 to 4 give fixed seconds from "5.0"
    * down to "0.5", 5 gives "until-next-click", and every other value, negative ones included,
    * gives "until-end-of-slide". writeEmphasis passes getPeriod for the font-style effect but
    * getSpeed for the transparency, style-emphasis and bold-reveal effects.
    */
   private String periodText(int period) {
      switch(period) {
      case 0:
         return "5.0";
      case 1:
         return "3.0";
      case 2:
         return "2.0";
      case 3:
         return "1.0";
      case 4:
         return "0.5";
      case 5:
         return "until-next-click";
      default:
         return "until-end-of-slide";
      }
   }

   /**
    * Adds the effect element and chooses one sub-branch by effect type: 0 entrance, 1 emphasis, 2
    * exit, 3 motion path. Any other type leaves the effect element empty. writeEmphasis is the
    * only branch that also gets the slide, because its color attributes may resolve through the
    * slide's color scheme.
    */
   private void writeEffect(Element parent, AnimationInfo info, BasicSlide slide) throws Exception {
      Element effectElement = parent.addElement(new QName("效果_6B40", this.bookmarkNs));
      int effectType = info.getEffectType();
      if (effectType == 0) {
         this.writeEntrance(effectElement.addElement(new QName("进入_6B41", this.bookmarkNs)), info);
      } else if (effectType == 1) {
         this.writeEmphasis(effectElement.addElement(new QName("强调_6B07", this.bookmarkNs)), info, slide);
      } else if (effectType == 2) {
         this.writeExit(effectElement.addElement(new QName("退出_6BBE", this.bookmarkNs)), info);
      } else if (effectType == 3) {
         Element pathElement = effectElement.addElement(new QName("动作路径_6BD1", this.bookmarkNs));
         // The path shape is fetched from the aux sheet with getCellObject(49, pathID). If it is
         // missing, the motion-path element is still written but stays empty.
         SolidObject pathShape = (SolidObject)this.docContext2.getAuxSheet().getCellObject(49, info.getPathID());
         if (pathShape != null) {
            this.writeMotionPath(pathElement, info, pathShape);
         }
      }

   }

   /**
    * Writes all animation sequences of a slide or master into one animation element. First come
    * the ordinary items, in list order, each with trigger -1. Then come the trigger lists, where
    * each row starts with the trigger shape id and is followed by AnimationInfo cell ids. Shape
    * references come from fieldHandler.shapeIds, keyed by a shape's column number. That map is
    * filled when the slide objects are written, so writeSlideObjects must run before this method,
    * as it does in writeMaster and writeSlide.
    */
   private void writeAnimation(Element parent, BasicSlide slide, SlideAnimationHelper animationList) {
      Element animationElement = parent.addElement(new QName("动画_6B1A", this.bookmarkNs));
      AnimationItem item = animationList.getAnimationItem();
      Vector<AnimationInfo> allInfo = item.getAllInfo();
      int size = allInfo.size();

      for(int index = 0; index < size; ++index) {
         // Shapes and infos are paired by position: entry index of getAllInfo belongs to
         // item.getShapeID(index).
         ShapeObject shape = (SolidObject)this.docContext2.getAuxSheet().getCellObject(49, item.getShapeID(index));
         this.writeAnimationItem(animationElement, allInfo.get(index), this.fieldHandler.shapeIds.get(shape.getColumnNumber()), slide, -1);
      }

      int[][] triggers = animationList.getSpringList();
      if (triggers != null) {
         int length = triggers.length;

         for(int index = 0; index < length; ++index) {
            // A row whose first entry is -1 has no trigger shape and is skipped whole. Otherwise
            // the entries from position 1 on are animation ids, and all of them are fired by the
            // shape in position 0.
            if (triggers[index][0] != -1) {
               int count = triggers[index].length;

               for(int infoIndex = 1; infoIndex < count; ++infoIndex) {
                  // Info ids that no longer resolve to a cell give null and are skipped, so
                  // deleted animations leave no empty sequence.
                  AnimationInfo info = (AnimationInfo)this.cellStore.getCellObject(76, triggers[index][infoIndex]);
                  if (info != null) {
                     ShapeObject shape = (SolidObject)this.docContext2.getAuxSheet().getCellObject(49, info.getShapeID());
                     this.writeAnimationItem(animationElement, info, this.fieldHandler.shapeIds.get(shape.getColumnNumber()), slide, triggers[index][0]);
                  }
               }
            }
         }
      }

      // An animation element that got no sequences is removed, so the output never holds an empty
      // animation block.
      if (animationElement.elements().size() == 0) {
         animationElement.detach();
      }

   }

   /**
    * Creates a new character style for the emphasis "change font style" effect and returns its id.
    * The id is used as both identifier and name. No deduplication is done: two effects with the
    * same fontStyle produce two styles with different ids. For example, fontStyle 5 (binary 101)
    * writes bold and an underline but not italic, and fontStyle 0 writes a style with no
    * properties. The result is never null.
    */
   private String writeSentenceStyle(int fontStyle) {
      if (this.sentenceStyleSet == null) {
         this.sentenceStyleSet = this.cellStyleRoot.addElement(new QName("句式样集_990F", this.cellStyleNamespace));
      }

      Element styleElement = this.sentenceStyleSet.addElement(new QName("句式样_9910", this.cellStyleNamespace));
      String id = ValueParser.toId(this.idCounter++);
      styleElement.addAttribute("标识符_4100", id);
      styleElement.addAttribute("名称_4101", id);
      styleElement.addAttribute("类型_4102", ExportConstants.STYLE_TYPES[1]);
      // bit 0: bold, bit 1: italic, bit 2: underline
      if ((fontStyle & 1) == 1) {
         styleElement.addElement(new QName("是否粗体_4130", this.textNamespace)).addText("true");
      }

      if ((fontStyle >> 1 & 1) == 1) {
         styleElement.addElement(new QName("是否斜体_4131", this.textNamespace)).addText("true");
      }

      if ((fontStyle >> 2 & 1) == 1) {
         styleElement.addElement(new QName("下划线_4136", this.textNamespace)).addAttribute("线型_4137", ExportConstants.UNDERLINE_TYPES[1]);
      }

      return id;
   }

   /**
    * Writes one animation sequence with its object and paragraph references, then its timing,
    * enhancement and effect children, in that order. The paragraph reference is the object id,
    * then "p", then the paragraph index: object "s12" and paragraph 3 give "s12p3". It is written
    * only when both are known, and -1 means the whole object. An exception is printed and
    * swallowed, so the sequence element, possibly partly filled, stays in the output.
    */
   private void writeAnimationItem(Element parent, AnimationInfo info, String objectId, BasicSlide slide, int triggerId) {
      try {
         Element sequenceElement = parent.addElement(new QName("序列_6B1B", this.bookmarkNs));
         int paragraphIndex = info.getParagraphIndex();
         if (paragraphIndex != -1 && objectId != null) {
            sequenceElement.addAttribute("段落引用_6C27", (new StringBuffer(objectId)).append("p").append(paragraphIndex).toString());
         }

         if (objectId != null) {
            sequenceElement.addAttribute("对象引用_6C28", objectId);
         }

         this.writeTiming(sequenceElement, info, triggerId);
         this.writeEnhancement(sequenceElement, info, slide);
         this.writeEffect(sequenceElement, info, slide);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Writes the enhancement element: after-play behavior, text animation settings, and the sound.
    * After-play code 2 writes nothing. Codes 0 and 1 write a color, code 3 writes hide after play,
    * code 4 writes hide on click, and any other code adds the after-play element and then detaches
    * it again. The text element is always written, with its send mode taken from TEXT_SEND_MODES
    * by text style: 1 and 2 pick those entries, and any other value picks entry 0.
    */
   private void writeEnhancement(Element parent, AnimationInfo info, BasicSlide slide) throws Exception {
      Element enhancementElement = parent.addElement(new QName("增强_6B35", this.bookmarkNs));
      int afterPlay = info.getEffectAfterPlay();
      if (afterPlay != 2) {
         Element afterPlayElement = enhancementElement.addElement(new QName("动画播放后_6B36", this.bookmarkNs));
         if (afterPlay != 0 && afterPlay != 1) {
            QName name;
            if (afterPlay == 3) {
               name = new QName("是否播放后隐藏_6B38", this.bookmarkNs);
               afterPlayElement.addElement(name).addText("true");
            } else if (afterPlay == 4) {
               name = new QName("是否单击后隐藏_6B39", this.bookmarkNs);
               afterPlayElement.addElement(name).addText("true");
            } else {
               afterPlayElement.detach();
            }
         } else {
            afterPlayElement.addElement(new QName("颜色_6B37", this.bookmarkNs)).addText(this.afterPlayColorName(info, slide));
         }
      }

      Element textElement = enhancementElement.addElement(new QName("动画文本_6B3A", this.bookmarkNs));
      int textStyle = info.getTextStyle();
      String sendMode = ExportConstants.TEXT_SEND_MODES[0];
      if (textStyle == 1) {
         sendMode = ExportConstants.TEXT_SEND_MODES[1];
      } else if (textStyle == 2) {
         sendMode = ExportConstants.TEXT_SEND_MODES[2];
      }

      textElement.addAttribute("发送_6B3B", sendMode);
      if (info.isNeedParaInterval()) {
         // The interval attribute is written only when the info says paragraphs need an interval;
         // otherwise the stored interval time is ignored.
         textElement.addAttribute("间隔_6B3C", ValueParser.formatSeconds(info.getParagraphIntervalTime()));
      }

      textElement.addAttribute("是否使用动画形状_6B3D", String.valueOf(info.getPlayShape()));
      textElement.addAttribute("是否使用相反顺序_6B3E", String.valueOf(info.isReverse()));
      int complexTextStyle = info.getComplexTextStyle();
      // Only combined-text codes from 0 to 9 index COMBINED_TEXT_STYLES; values outside that range
      // omit the attribute and do not cause an index error.
      if (complexTextStyle >= 0 && complexTextStyle <= 9) {
         textElement.addAttribute("组合文本_6B3F", ExportConstants.COMBINED_TEXT_STYLES[complexTextStyle]);
      }

      int soundIndex = info.getSoundIndex();
      // When there is neither a built-in index nor a custom path, soundIndex stays -1 and no sound
      // element is written. If there are N built-in names and soundPath is 2, the index becomes N
      // + 2, and writeSound turns it back into custom path 2.
      if (soundIndex == -1) {
         int soundPath = info.getSoundPath();
         if (soundPath != -1) {
            // custom sounds are numbered after the built-in ones
            soundIndex = SoundPlayer.soundNames.length + soundPath;
         }
      }

      // Both the predefined-name reference and the embedded file are attempted on the same sound
      // element. writeSound gets a null slide, so animation sounds never carry the loop attribute
      // that transitions get.
      if (soundIndex >= 0) {
         Element soundElement = enhancementElement.addElement(new QName("声音_6B22", this.bookmarkNs));
         this.writeSoundRef(soundElement, soundIndex);
         this.writeSound(this.presentation, soundElement, soundIndex, (BasicSlide)null);
      }

   }

   /**
    * Writes the timing element: start event, delay, repeat, rewind, and optional trigger. Start
    * conditions 1 and 2 select START_EVENTS entries 1 and 2, and everything else uses entry 0.
    * Repeat codes 1 to 7 map to the same index of REPEAT_VALUES, and 0 or any unknown code keeps
    * entry 0.
    */
   private void writeTiming(Element parent, AnimationInfo info, int triggerId) throws Exception {
      Element timingElement = parent.addElement(new QName("定时_6B2E", this.bookmarkNs));
      int startCondition = info.getStartCondition();
      String event = ExportConstants.START_EVENTS[0];
      if (startCondition == 1) {
         event = ExportConstants.START_EVENTS[1];
      } else if (startCondition == 2) {
         event = ExportConstants.START_EVENTS[2];
      }

      timingElement.addAttribute("事件_6B2F", event);
      timingElement.addAttribute("延时_6B30", ValueParser.formatSeconds(info.getPlayDelay()));
      int repeat = info.getRepeat();
      String repeatValue = ExportConstants.REPEAT_VALUES[0];
      switch(repeat) {
      case 1:
         repeatValue = ExportConstants.REPEAT_VALUES[1];
         break;
      case 2:
         repeatValue = ExportConstants.REPEAT_VALUES[2];
         break;
      case 3:
         repeatValue = ExportConstants.REPEAT_VALUES[3];
         break;
      case 4:
         repeatValue = ExportConstants.REPEAT_VALUES[4];
         break;
      case 5:
         repeatValue = ExportConstants.REPEAT_VALUES[5];
         break;
      case 6:
         repeatValue = ExportConstants.REPEAT_VALUES[6];
         break;
      case 7:
         repeatValue = ExportConstants.REPEAT_VALUES[7];
      }

      timingElement.addAttribute("重复_6B32", repeatValue);
      timingElement.addAttribute("是否回卷_6B33", String.valueOf(info.isBackAfterPlay()));
      HashMap<Integer, String> objectIds = this.fieldHandler.shapeIds;
      // The trigger reference is written only for triggered sequences (triggerId other than -1)
      // whose trigger shape got an id while the slide objects were written; otherwise the sequence
      // is exported without a trigger.
      if (objectIds != null && triggerId != -1 && objectIds.get(triggerId) != null) {
         timingElement.addAttribute("触发对象引用_6B34", this.fieldHandler.shapeIds.get(Integer.valueOf(triggerId)));
      }

   }

   /**
    * Returns the id for the color scheme in the given column, or null when there is none. A
    * negative column or Integer.MAX_VALUE means no scheme, and a column with no scheme cell also
    * gives null and is not cached, so it is looked up again on the next call. The first request
    * for a column creates an id from ID_PREFIXES[4] and the counter, writes the scheme if it has 8
    * or 12 colors, and caches the id. Later requests return the cached id. The id is assigned and
    * cached whatever the number of colors.
    */
   private String colorSchemeRef(int column) {
      String id = null;
      if (column >= 0 && column != Integer.MAX_VALUE) {
         // The cache is created lazily, and the first call takes this branch. Without a map there
         // can be no earlier id, so the lookup is skipped.
         if (this.colorSchemeRefs == null) {
            this.colorSchemeRefs = new HashMap<>();
            ColorScheme scheme = (ColorScheme)this.cellStore.getCellObject(36, column);
            if (scheme == null) {
               return id;
            }

            Color[] values = scheme.getAllSchemeValue();
            id = ValueParser.formatIndexed(ExportConstants.ID_PREFIXES[4], this.idCounter++);
            if (values.length == 8 || values.length == 12) {
               this.writeColorScheme(id, values);
            }
         } else {
            // For a column already seen, the cached id is returned at once, so slides sharing one
            // scheme do not add duplicate scheme elements.
            id = this.colorSchemeRefs.get(column);
            if (id != null) {
               return id;
            }

            ColorScheme scheme = (ColorScheme)this.cellStore.getCellObject(36, column);
            if (scheme == null) {
               return id;
            }

            Color[] values = scheme.getAllSchemeValue();
            id = ValueParser.formatIndexed(ExportConstants.ID_PREFIXES[4], this.idCounter++);
            if (values.length == 8 || values.length == 12) {
               this.writeColorScheme(id, values);
            }
         }

         // Runs only after a scheme was found and an id was created, so only real ids are stored.
         this.colorSchemeRefs.put(column, id);
      }

      return id;
   }

   /**
    * Writes a date/time format element. The first "aaaa" token, if there is one, is replaced by
    * the fixed weekday text: "yyyy年M月d日aaaa" becomes "yyyy年M月d日星期W". Only the first occurrence is
    * replaced. Formats without the token are written unchanged. It is used only for the Chinese
    * format table; English formats are written directly by the callers.
    */
   private void writeDateTimeFormat(Element parent, String format) throws Exception {
      int index = format.indexOf("aaaa");
      if (index >= 0) {
         String prefix = format.substring(0, index);
         format = prefix + "星期W" + format.substring(index + 4);
      }

      parent.addElement(new QName("日期和时间格式_B642", this.bodyNs)).addText(format);
   }

   /**
    * Writes the shared outline paragraph styles. The first loop covers levels 1 to 8 with style
    * indexes 10 to 17 and PARAGRAPH_STYLE_NAMES[1]. The second covers levels 1 to 9 with indexes 1
    * to 9 and PARAGRAPH_STYLE_NAMES[2], and the index-9 style is given level 0. doubleLineDisabled
    * stays true for the whole run and is reset on both the normal and the exception path.
    * baseStyleSet is set to the defaults so that these styles are written against default
    * attributes.
    */
   private void writeTextStyles() {
      try {
         this.doubleLineDisabled = true;
         this.baseStyleSet = this.defaultAttributes;
         this.paragraphStyleSetElement = this.cellStyleRoot.addElement(new QName("段落式样集_9911", this.cellStyleNamespace));

         int level;
         ESimpleAttributeSet attributes;
         for(level = 1; level < 9; ++level) {
            attributes = this.paragraphStyleSet(level + 9);
            this.writeParagraphStyle(this.paragraphStyleSetElement, attributes, ExportConstants.PARAGRAPH_STYLE_NAMES[1], level + 9, false, level);
         }

         for(level = 1; level <= 9; ++level) {
            attributes = this.paragraphStyleSet(level);
            this.writeParagraphStyle(this.paragraphStyleSetElement, attributes, ExportConstants.PARAGRAPH_STYLE_NAMES[2], level, false, level == 9 ? 0 : level);
         }

         this.doubleLineDisabled = false;
      } catch (Exception e) {
         this.doubleLineDisabled = false;
         e.printStackTrace();
      }

   }

   /**
    * Writes an emphasis effect. The category comes from index ranges: below 9 is the first
    * category, 9 to 21 the second, 22 to 25 the third, and 26 and above the fourth, so cases 29
    * and 30 land in the fourth category although they are listed early in the switch. An index
    * with no case leaves an empty category element. Most cases write a speed through speedName,
    * and the color-changing ones add a color resolved through emphColorName.
    */
   private void writeEmphasis(Element parent, AnimationInfo info, BasicSlide slide) throws Exception {
      int effectIndex = info.getEffectIndex();
      QName categoryName;
      if (effectIndex < 9) {
         categoryName = new QName("基本型_6C19", this.bookmarkNs);
      } else if (effectIndex < 22) {
         categoryName = new QName("细微型_6C20", this.bookmarkNs);
      } else if (effectIndex < 26) {
         categoryName = new QName("温和型_6C21", this.bookmarkNs);
      } else {
         categoryName = new QName("华丽型_6C22", this.bookmarkNs);
      }

      Element categoryElement = parent.addElement(categoryName);
      String value;
      Element effectElement;
      switch(effectIndex) {
      case 0:
         effectElement = categoryElement.addElement(new QName("缩放_6B72", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         // Scale direction 0, 1 and 2 give horizontal, vertical and both; any other code also
         // gives horizontal.
         switch(info.getEmphScaleDirect()) {
         case 0:
            value = "horizontal";
            break;
         case 1:
            value = "vertical";
            break;
         case 2:
            value = "both";
            break;
         default:
            value = "horizontal";
         }

         effectElement.addAttribute("方向_6B91", value);
         int scaleSize = info.getEmphScaleSize();
         // A scale size of -1 means a custom size, written from getEmphScaleCustomSize. Codes 0 to
         // 3 pick PREDEFINED_SIZES entries, and other codes keep entry 0. The same rule is used
         // for the font-size effect below.
         if (scaleSize == -1) {
            value = Float.toString(info.getEmphScaleCustomSize());
            effectElement.addAttribute("自定义尺寸_6B93", value);
         } else {
            String sizeName = ExportConstants.PREDEFINED_SIZES[0];
            if (scaleSize == 0) {
               sizeName = ExportConstants.PREDEFINED_SIZES[0];
            } else if (scaleSize == 1) {
               sizeName = ExportConstants.PREDEFINED_SIZES[1];
            } else if (scaleSize == 2) {
               sizeName = ExportConstants.PREDEFINED_SIZES[2];
            } else if (scaleSize == 3) {
               sizeName = ExportConstants.PREDEFINED_SIZES[3];
            }

            effectElement.addAttribute("预定义尺寸_6B92", sizeName);
         }
         break;
      case 1:
         effectElement = categoryElement.addElement(new QName("更改填充颜色_6B9F", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         break;
      case 2:
         effectElement = categoryElement.addElement(new QName("更改线条颜色_6B94", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         break;
      case 3:
         effectElement = categoryElement.addElement(new QName("更改字号_6BA0", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         int fontScaleSize = info.getEmphScaleSize();
         if (fontScaleSize == -1) {
            value = String.valueOf(info.getEmphScaleCustomSize());
            effectElement.addAttribute("自定义尺寸_6B93", value);
         } else {
            String sizeName = ExportConstants.PREDEFINED_SIZES[0];
            if (fontScaleSize == 0) {
               sizeName = ExportConstants.PREDEFINED_SIZES[0];
            } else if (fontScaleSize == 1) {
               sizeName = ExportConstants.PREDEFINED_SIZES[1];
            } else if (fontScaleSize == 2) {
               sizeName = ExportConstants.PREDEFINED_SIZES[2];
            } else if (fontScaleSize == 3) {
               sizeName = ExportConstants.PREDEFINED_SIZES[3];
            }

            effectElement.addAttribute("预定义尺寸_6B92", sizeName);
         }
         break;
      case 4:
         effectElement = categoryElement.addElement(new QName("更改字体_6B99", this.bookmarkNs));
         effectElement.addAttribute("字体_6B9A", info.getEmphFont());
         break;
      case 5:
         effectElement = categoryElement.addElement(new QName("更改字体颜色_6BA2", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         break;
      case 6:
         effectElement = categoryElement.addElement(new QName("更改字形_6B96", this.bookmarkNs));
         // A new sentence style is written for every such effect, and its id is placed in the
         // font-style attribute. writeSentenceStyle never returns null, so the attribute is always
         // present.
         value = this.writeSentenceStyle(info.getEmphFontStyle());
         if (value != null) {
            effectElement.addAttribute("字形_6B97", value);
         }

         int period = info.getPeriod();
         effectElement.addAttribute("期间_6B98", this.periodText(period));
         break;
      case 7:
         effectElement = categoryElement.addElement(new QName("透明_6BA3", this.bookmarkNs));
         // The transparency effect reuses the scale-size field. -1 means a custom value, and codes
         // 0 to 3 map to 25, 50, 75 and 100. Any other code writes the preset default of 50. The
         // period here comes from getSpeed, not getPeriod.
         int transparency = info.getEmphScaleSize();
         if (transparency == -1) {
            value = String.valueOf(info.getEmphScaleCustomSize());
            effectElement.addAttribute("自定义透明度_6BA5", value);
         } else {
            value = "50";
            if (transparency == 0) {
               value = "25";
            } else if (transparency == 1) {
               value = "50";
            } else if (transparency == 2) {
               value = "75";
            } else if (transparency == 3) {
               value = "100";
            }

            effectElement.addAttribute("预定义透明度_6BA4", value);
         }

         value = this.periodText(info.getSpeed());
         effectElement.addAttribute("期间_6BA6", value);
         break;
      case 8:
         effectElement = categoryElement.addElement(new QName("陀螺旋_6B9B", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         boolean clockwise = info.getEmphRotoalDirect() == 0;
         effectElement.addAttribute("是否顺时针方向_6B9C", String.valueOf(clockwise));
         // The spin amount is read into a float and compared with float constants. -1 writes a
         // custom angle truncated to an int, so 45.7 becomes "45". 1, 2 and 3 select half, full
         // and two spins. 0 and every other value write a quarter spin.
         float angleSize = info.getEmphScaleSize();
         if (angleSize == -1.0F) {
            value = Integer.toString((int)info.getEmphScaleCustomSize());
            effectElement.addAttribute("自定义角度_6B9E", value);
         } else {
            byte angleIndex = 0;
            if (angleSize == 1.0F) {
               angleIndex = 1;
            } else if (angleSize == 2.0F) {
               angleIndex = 2;
            } else if (angleSize == 3.0F) {
               angleIndex = 3;
            }

            String angleName = "quarter-spin";
            if (angleIndex == 1) {
               angleName = "half-spin";
            } else if (angleIndex == 2) {
               angleName = "full-spin";
            } else if (angleIndex == 3) {
               angleName = "two-spins";
            }

            effectElement.addAttribute("预定义角度_6B9D", angleName);
         }
         break;
      // Case 29 falls in the fourth category by the range test, even though it appears here next
      // to the first-category cases.
      case 29:
         effectElement = categoryElement.addElement(new QName("闪烁_6BBD", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 30:
         effectElement = categoryElement.addElement(new QName("样式强调_6BBB", this.bookmarkNs));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         int stylePeriod = info.getSpeed();
         effectElement.addAttribute("期间_6B98", this.periodText(stylePeriod));
         break;
      case 9:
         effectElement = categoryElement.addElement(new QName("变淡_6BA7", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 10:
         effectElement = categoryElement.addElement(new QName("补色_6BAE", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 11:
         effectElement = categoryElement.addElement(new QName("补色2_6BA8", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 12:
         effectElement = categoryElement.addElement(new QName("不饱和_6BAF", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 13:
         effectElement = categoryElement.addElement(new QName("彩色波纹_6BA9", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         break;
      case 14:
         effectElement = categoryElement.addElement(new QName("垂直突出显示_6BB0", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         break;
      case 15:
         effectElement = categoryElement.addElement(new QName("对比色_6BAA", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 16:
         effectElement = categoryElement.addElement(new QName("忽明忽暗_6BB2", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 17:
         effectElement = categoryElement.addElement(new QName("混色_6BAB", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         break;
      case 18:
         effectElement = categoryElement.addElement(new QName("加粗闪烁_6BB3", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 19:
         effectElement = categoryElement.addElement(new QName("加深_6BAC", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 20:
         effectElement = categoryElement.addElement(new QName("添加下划线_6BB4", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 21:
         effectElement = categoryElement.addElement(new QName("着色_6BAD", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         break;
      case 22:
         effectElement = categoryElement.addElement(new QName("彩色延伸_6BB5", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         break;
      case 23:
         effectElement = categoryElement.addElement(new QName("跷跷板_6BB7", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         break;
      case 24:
         effectElement = categoryElement.addElement(new QName("闪动_6BB6", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         break;
      case 25:
         effectElement = categoryElement.addElement(new QName("闪现_6BB8", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 26:
         effectElement = categoryElement.addElement(new QName("爆炸_6BB9", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         effectElement.addAttribute("颜色_6B95", this.emphColorName(info, slide));
         break;
      case 27:
         effectElement = categoryElement.addElement(new QName("波浪形_6BBC", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 28:
         effectElement = categoryElement.addElement(new QName("加粗展示_6BBA", this.bookmarkNs));
         // The bold-reveal effect writes no speed; its period code comes from getSpeed and is
         // turned into text by periodText.
         int showPeriod = info.getSpeed();
         effectElement.addAttribute("期间_6B98", this.periodText(showPeriod));
         break;
      default:
         break;
      }

   }

   /**
    * Writes an entrance effect. The category comes from index ranges: below 19 is the first
    * category, 19 to 22 the second, 23 to 34 the third, and 35 and above the fourth. An index with
    * no case leaves an empty category element. Cases with a direction map the effect style to a
    * word or to a DIRECTIONS entry. An unexpected style code falls back to "horizontal" in every
    * case, even for effects whose directions are in/out or counts.
    */
   private void writeEntrance(Element parent, AnimationInfo info) throws Exception {
      int effectIndex = info.getEffectIndex();
      int effectStyle = info.getEffectStyle();
      QName categoryName;
      if (effectIndex < 19) {
         categoryName = new QName("基本型_6B42", this.bookmarkNs);
      } else if (effectIndex < 23) {
         categoryName = new QName("细微型_6B66", this.bookmarkNs);
      } else if (effectIndex < 35) {
         categoryName = new QName("温和型_6B6D", this.bookmarkNs);
      } else {
         categoryName = new QName("华丽型_6B7C", this.bookmarkNs);
      }

      Element categoryElement = parent.addElement(categoryName);
      String direction;
      Element effectElement;
      switch(effectIndex) {
      case 0:
         effectElement = categoryElement.addElement(new QName("百叶窗_6B43", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "horizontal";
         } else if (effectStyle == 1) {
            direction = "vertical";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B45", direction);
         break;
      case 1:
         effectElement = categoryElement.addElement(new QName("擦除_6B57", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = ExportConstants.DIRECTIONS[0];
         } else if (effectStyle == 1) {
            direction = ExportConstants.DIRECTIONS[1];
         } else if (effectStyle == 2) {
            direction = ExportConstants.DIRECTIONS[2];
         } else if (effectStyle == 3) {
            direction = ExportConstants.DIRECTIONS[3];
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B58", direction);
         break;
      case 2:
         // The appear effect (case 2) and the random effect (case 16) are written as bare
         // elements, with no speed or direction.
         categoryElement.addElement(new QName("出现_6B46", this.bookmarkNs));
         break;
      case 3:
         effectElement = categoryElement.addElement(new QName("飞入_6B59", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = ExportConstants.DIRECTIONS[0];
         } else if (effectStyle == 1) {
            direction = ExportConstants.DIRECTIONS[1];
         } else if (effectStyle == 2) {
            direction = ExportConstants.DIRECTIONS[2];
         } else if (effectStyle == 3) {
            direction = ExportConstants.DIRECTIONS[3];
         } else if (effectStyle == 4) {
            direction = ExportConstants.DIRECTIONS[4];
         } else if (effectStyle == 5) {
            direction = ExportConstants.DIRECTIONS[5];
         } else if (effectStyle == 6) {
            direction = ExportConstants.DIRECTIONS[6];
         } else if (effectStyle == 7) {
            direction = ExportConstants.DIRECTIONS[7];
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B5A", direction);
         break;
      case 4:
         effectElement = categoryElement.addElement(new QName("盒状_6B47", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "in";
         } else if (effectStyle == 1) {
            direction = "out";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B48", direction);
         break;
      case 5:
         effectElement = categoryElement.addElement(new QName("缓慢进入_6B5B", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = ExportConstants.DIRECTIONS[0];
         } else if (effectStyle == 1) {
            direction = ExportConstants.DIRECTIONS[1];
         } else if (effectStyle == 2) {
            direction = ExportConstants.DIRECTIONS[2];
         } else if (effectStyle == 3) {
            direction = ExportConstants.DIRECTIONS[3];
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B58", direction);
         break;
      case 6:
         effectElement = categoryElement.addElement(new QName("阶梯状_6B49", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "left-down";
         } else if (effectStyle == 1) {
            direction = "left-up";
         } else if (effectStyle == 2) {
            direction = "right-down";
         } else if (effectStyle == 3) {
            direction = "right-up";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B4A", direction);
         break;
      case 7:
         effectElement = categoryElement.addElement(new QName("菱形_6B5D", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "in";
         } else if (effectStyle == 1) {
            direction = "out";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B48", direction);
         break;
      case 8:
         effectElement = categoryElement.addElement(new QName("轮子_6B4B", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         // For this effect the style selects the spoke count: codes 0 to 4 give 1, 2, 3, 4 and 8
         // spokes.
         if (effectStyle == 0) {
            direction = "1";
         } else if (effectStyle == 1) {
            direction = "2";
         } else if (effectStyle == 2) {
            direction = "3";
         } else if (effectStyle == 3) {
            direction = "4";
         } else if (effectStyle == 4) {
            direction = "8";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("轮辐_6B4D", direction);
         break;
      case 9:
         effectElement = categoryElement.addElement(new QName("劈裂_6B5E", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "horizontal-in";
         } else if (effectStyle == 1) {
            direction = "vertical-in";
         } else if (effectStyle == 2) {
            direction = "horizontal-out";
         } else if (effectStyle == 3) {
            direction = "vertical-out";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B5F", direction);
         break;
      case 10:
         effectElement = categoryElement.addElement(new QName("棋盘_6B4E", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "across";
         } else if (effectStyle == 1) {
            direction = "down";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B50", direction);
         break;
      case 11:
         effectElement = categoryElement.addElement(new QName("切入_6B60", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = ExportConstants.DIRECTIONS[0];
         } else if (effectStyle == 1) {
            direction = ExportConstants.DIRECTIONS[1];
         } else if (effectStyle == 2) {
            direction = ExportConstants.DIRECTIONS[2];
         } else if (effectStyle == 3) {
            direction = ExportConstants.DIRECTIONS[3];
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B58", direction);
         break;
      case 12:
         effectElement = categoryElement.addElement(new QName("闪烁一次_6B51", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 13:
         effectElement = categoryElement.addElement(new QName("扇形展开_6B61", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 14:
         effectElement = categoryElement.addElement(new QName("十字形扩展_6B53", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "in";
         } else if (effectStyle == 1) {
            direction = "out";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B48", direction);
         break;
      case 15:
         effectElement = categoryElement.addElement(new QName("随机线条_6B62", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "horizontal";
         } else if (effectStyle == 1) {
            direction = "vertical";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B45", direction);
         break;
      case 16:
         categoryElement.addElement(new QName("随机效果_6B55", this.bookmarkNs));
         break;
      case 17:
         effectElement = categoryElement.addElement(new QName("向内溶解_6B64", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 18:
         effectElement = categoryElement.addElement(new QName("圆形扩展_6B56", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "in";
         } else if (effectStyle == 1) {
            direction = "out";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B48", direction);
         break;
      case 19:
         effectElement = categoryElement.addElement(new QName("渐变_6B67", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 20:
         effectElement = categoryElement.addElement(new QName("渐变式回旋_6B69", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 21:
         effectElement = categoryElement.addElement(new QName("渐变式缩放_6B6A", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 22:
         // Cases 22 and 33 write the same element name, so the two indexes differ only in the
         // category they fall under (second and third).
         effectElement = categoryElement.addElement(new QName("展开_6B6B", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 23:
         effectElement = categoryElement.addElement(new QName("翻转时由远及近_6B6E", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 24:
         effectElement = categoryElement.addElement(new QName("回旋_6B75", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 25:
         effectElement = categoryElement.addElement(new QName("渐入_6B6F", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 26:
         effectElement = categoryElement.addElement(new QName("上升_6B76", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 27:
         effectElement = categoryElement.addElement(new QName("伸展_6B70", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "across";
         } else if (effectStyle == 1) {
            direction = "from-bottom";
         } else if (effectStyle == 2) {
            direction = "from-left";
         } else if (effectStyle == 3) {
            direction = "from-right";
         } else if (effectStyle == 4) {
            direction = "from-top";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B71", direction);
         break;
      case 28:
         effectElement = categoryElement.addElement(new QName("升起_6B77", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 29:
         effectElement = categoryElement.addElement(new QName("缩放_6B72", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "in";
         } else if (effectStyle == 1) {
            direction = "in-from-screen-center";
         } else if (effectStyle == 2) {
            direction = "in-slightly";
         } else if (effectStyle == 3) {
            direction = "out";
         } else if (effectStyle == 4) {
            direction = "out-from-screen-bottom";
         } else if (effectStyle == 5) {
            direction = "out-slightly";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B73", direction);
         break;
      case 30:
         effectElement = categoryElement.addElement(new QName("下降_6B78", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 31:
         effectElement = categoryElement.addElement(new QName("压缩_6B74", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 32:
         effectElement = categoryElement.addElement(new QName("颜色打字机_6B79", this.bookmarkNs));
         // When there is no preset speed and the duration is exactly 0.08, the literal "0.08s" is
         // written. Passing it through speedName would turn it into "very-fast", because it is at
         // or below 0.5.
         if (info.getSpeed() == -1 && info.getEndTime() == 0.08F) {
            effectElement.addAttribute("速度_6B44", "0.08s");
         } else {
            direction = speedName(info.getSpeed(), info.getEndTime());
            effectElement.addAttribute("速度_6B44", direction);
         }
         break;
      case 33:
         effectElement = categoryElement.addElement(new QName("展开_6B6B", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 34:
         effectElement = categoryElement.addElement(new QName("中心旋转_6B7B", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 35:
         effectElement = categoryElement.addElement(new QName("弹跳_6B7D", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 36:
         effectElement = categoryElement.addElement(new QName("放大_6B89", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 37:
         effectElement = categoryElement.addElement(new QName("飞旋_6B7E", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 38:
         effectElement = categoryElement.addElement(new QName("浮动_6B8A", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 39:
         effectElement = categoryElement.addElement(new QName("光速_6B7F", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 40:
         effectElement = categoryElement.addElement(new QName("滑翔_6B8B", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 41:
         effectElement = categoryElement.addElement(new QName("挥鞭式_6B80", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 42:
         effectElement = categoryElement.addElement(new QName("挥舞_6B8C", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 43:
         effectElement = categoryElement.addElement(new QName("空翻_6B81", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 44:
         effectElement = categoryElement.addElement(new QName("螺旋飞入_6B8D", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 45:
         effectElement = categoryElement.addElement(new QName("曲线向上_6B82", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 46:
         effectElement = categoryElement.addElement(new QName("投掷_6B8E", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 47:
         effectElement = categoryElement.addElement(new QName("玩具风车_6B83", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 48:
         effectElement = categoryElement.addElement(new QName("线形_6B8F", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 49:
         effectElement = categoryElement.addElement(new QName("旋转_6B84", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "horizontal";
         } else if (effectStyle == 1) {
            direction = "vertical";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B45", direction);
         break;
      case 50:
         effectElement = categoryElement.addElement(new QName("折叠_6B90", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 51:
         effectElement = categoryElement.addElement(new QName("字幕式_6B87", this.bookmarkNs));
         // Same special case for a 15-second duration: it is written as "15.0s" rather than
         // "very-slow", which speedName gives for any duration of 5 or more.
         if (info.getSpeed() == -1 && info.getEndTime() == 15.0F) {
            effectElement.addAttribute("速度_6B44", "15.0s");
         } else {
            direction = speedName(info.getSpeed(), info.getEndTime());
            effectElement.addAttribute("速度_6B44", direction);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Writes the grid and guide settings as attributes. The grid spacing goes through convertUnit
    * with the unit "cm" and is then written as a float string.
    */
   private void writeGridSettings() throws Exception {
      Element gridElement = this.presentationElement.addElement(new QName("绘图网格与参考线_B602", this.bodyNs));
      gridElement.addAttribute("是否显示参考线_C600", this.presentation.isShowGuide() ? "true" : "false");
      gridElement.addAttribute("对象是否对齐绘图网格_C601", this.presentation.isGridAlign() ? "true" : "false");
      gridElement.addAttribute("是否显示绘图网格_C602", this.presentation.isShowGrid() ? "true" : "false");
      gridElement.addAttribute("绘图网格间距_C603", Float.toString((float)ValueParser.convertUnit(this.presentation.getGridSpace(), "cm")));
   }

   /**
    * Writes the presentation header/footer set. First comes the slide entry of type
    * HEADER_FOOTER_TYPES[0], whose new id is kept in slideFooterId. Then, only when a note master
    * of model type 3 exists, comes the handout-and-note entry, whose id is kept in noteFooterId.
    * The date-time part follows the same rule for both entries. With automatic update, language 0
    * uses the Chinese table (indexes 0 to 27, through writeDateTimeFormat), language 1 uses the
    * English table (indexes 0 to 22, written directly), and other languages or indexes write
    * nothing. Without automatic update, the fixed string is written if it is non-empty.
    */
   private void writeHeaderFooter() throws Exception {
      this.headerFooterSetElement = this.presentationElement.addElement(new QName("页眉页脚集_B640", this.bodyNs));
      Element slideElement = this.headerFooterSetElement.addElement(new QName("幻灯片_B641", this.bodyNs));
      slideElement.addAttribute("类型_B645", ExportConstants.HEADER_FOOTER_TYPES[0]);
      this.slideFooterId = ValueParser.toId(this.idCounter++);
      slideElement.addAttribute("标识符_B646", this.slideFooterId);
      boolean showDateTime = this.presentation.isShowDateTime();
      slideElement.addAttribute("是否显示日期和时间_B647", showDateTime ? "true" : "false");
      boolean showFooter = this.presentation.isShowFooter();
      slideElement.addAttribute("是否显示页脚_B648", showFooter ? "true" : "false");
      boolean autoUpdateDateTime = this.presentation.isAutoUpdateDateTime();
      slideElement.addAttribute("是否自动更新日期和时间_B649", autoUpdateDateTime ? "true" : "false");
      slideElement.addAttribute("是否显示幻灯片编号_B64A", this.presentation.isShowNumber() ? "true" : "false");
      slideElement.addAttribute("标题幻灯片中是否显示_B64B", this.presentation.isShowOnTitleSlide() ? "true" : "false");
      String text;
      int languageFormat;
      int formatIndex;
      if (showDateTime) {
         if (autoUpdateDateTime) {
            languageFormat = this.presentation.getHeaderLanuageFormat();
            formatIndex = this.presentation.getDateTimeAutoIndex();
            if (languageFormat == 0) {
               if (formatIndex >= 0 && formatIndex < 28) {
                  text = FieldConstantsObj.CHINESE_DATE_TIME_FORMAT[formatIndex];
                  this.writeDateTimeFormat(slideElement, text);
               }
            } else if (languageFormat == 1 && formatIndex >= 0 && formatIndex < 23) {
               text = FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT[formatIndex];
               slideElement.addElement(new QName("日期和时间格式_B642", this.bodyNs)).addText(text);
            }
         } else {
            String dateTimeString = this.presentation.getDateTimeString();
            if (dateTimeString != null && dateTimeString.length() > 0) {
               slideElement.addElement(new QName("日期和时间字符串_B643", this.bodyNs)).addText(dateTimeString);
            }
         }
      }

      // The footer text is assigned inside the condition, so the footer element is written only
      // when footers are shown and the text is non-empty.
      if (showFooter && (text = this.presentation.getFooterContent()) != null && text.length() > 0) {
         slideElement.addElement(new QName("页脚_B644", this.bodyNs)).addText(text);
      }

      BasicSlide noteMaster;
      // The note entry depends on the master's model type being 3; without it noteFooterId stays
      // null, and masters and note pages omit their note footer reference.
      if ((noteMaster = this.presentation.getNoteMaster()) != null && noteMaster.getModelType() == 3) {
         Element noteElement = this.headerFooterSetElement.addElement(new QName("讲义和备注_B64C", this.bodyNs));
         this.noteFooterId = ValueParser.toId(this.idCounter++);
         noteElement.addAttribute("标识符_B66F", this.noteFooterId);
         showFooter = noteMaster.isShowFooter();
         noteElement.addAttribute("是否显示页脚_B648", showFooter ? "true" : "false");
         boolean showHeader = noteMaster.isShowHeader();
         noteElement.addAttribute("是否显示页眉_B64F", showHeader ? "true" : "false");
         noteElement.addAttribute("是否显示页码_B650", noteMaster.isShowNumber() ? "true" : "false");
         showDateTime = noteMaster.isShowDateTime();
         noteElement.addAttribute("是否显示日期和时间_B647", showDateTime ? "true" : "false");
         autoUpdateDateTime = noteMaster.isAutoUpdateDateTime();
         noteElement.addAttribute("是否自动更新日期和时间_B649", autoUpdateDateTime ? "true" : "false");
         if (showHeader && (text = noteMaster.getHeaderContent()) != null && text.length() > 0) {
            noteElement.addElement(new QName("页眉_B64D", this.bodyNs)).addText(text);
         }

         if (showFooter && (text = noteMaster.getFooterContent()) != null && text.length() > 0) {
            noteElement.addElement(new QName("页脚_B644", this.bodyNs)).addText(text);
         }

         if (showDateTime) {
            Element dateTimeElement;
            if (autoUpdateDateTime) {
               languageFormat = noteMaster.getHeaderLanuageFormat();
               formatIndex = noteMaster.getDateTimeAutoIndex();
               if (languageFormat == 0) {
                  if (formatIndex >= 0 && formatIndex < 28) {
                     text = FieldConstantsObj.CHINESE_DATE_TIME_FORMAT[formatIndex];
                     this.writeDateTimeFormat(noteElement, text);
                  }
                  // The date-time block is the last step, so these early returns skip nothing
                  // else; they only end the method when no date-time element is written.
                  return;
               }

               if (languageFormat != 1 || formatIndex < 0 || formatIndex >= 23) {
                  return;
               }

               dateTimeElement = noteElement.addElement(new QName("日期和时间格式_B642", this.bodyNs));
               text = FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT[formatIndex];
            } else {
               text = noteMaster.getDateTimeString();
               if (text == null || text.length() <= 0) {
                  return;
               }

               dateTimeElement = noteElement.addElement(new QName("日期和时间字符串_B643", this.bodyNs));
            }

            // Both branches arrive here with a created element and non-null text: the English
            // format or the fixed date string.
            dateTimeElement.addText(text);
         }
      }

   }

   /**
    * Writes the last-used view. View index 0 gives VIEW_TYPES[6] when the outline tab is 0 and
    * VIEW_TYPES[0] otherwise. 3, 5, 7, 8 and 9 map to VIEW_TYPES 1 to 5, and every other index
    * gives VIEW_TYPES[0]. The split positions come from the normal split scales when the outline
    * tab is 0 and from the sort-view scales otherwise.
    */
   private void writeLastView() throws Exception {
      Element viewElement = this.presentationElement.addElement(new QName("最后视图_B639", this.bodyNs));
      int viewIndex = this.presentation.getViewIndex();
      int outlineTabIndex = this.presentation.getOutlineTabIndex();
      String viewType = ExportConstants.VIEW_TYPES[0];
      switch(viewIndex) {
      case 0:
         if (outlineTabIndex == 0) {
            viewType = ExportConstants.VIEW_TYPES[6];
         } else {
            viewType = ExportConstants.VIEW_TYPES[0];
         }
         break;
      case 1:
      case 2:
      case 4:
      case 6:
      default:
         viewType = ExportConstants.VIEW_TYPES[0];
         break;
      case 3:
         viewType = ExportConstants.VIEW_TYPES[1];
         break;
      case 5:
         viewType = ExportConstants.VIEW_TYPES[2];
         break;
      case 7:
         viewType = ExportConstants.VIEW_TYPES[3];
         break;
      case 8:
         viewType = ExportConstants.VIEW_TYPES[4];
         break;
      case 9:
         viewType = ExportConstants.VIEW_TYPES[5];
      }

      viewElement.addElement(new QName("类型_B63A", this.bodyNs)).addText(viewType);
      viewElement.addElement(new QName("是否为缩略图_B63B", this.bodyNs)).addText(this.presentation.isOutlineHide() ? "true" : "false");
      Element splitElement = viewElement.addElement(new QName("分隔栏位置_B63C", this.bodyNs));
      // The vertical split is written as a truncated integer percentage: a scale of 0.253 gives
      // "25".
      splitElement.addAttribute("垂直_B63D", Integer.toString((int)((outlineTabIndex == 0 ? this.presentation.getVSplitScale() : this.presentation.getSortVSplitScale()) * 100.0D)));
      // The horizontal split is written as a float percentage, so a scale of 0.25 gives "25.0"
      // rather than "25".
      splitElement.addAttribute("水平_B63E", Float.toString((float)(outlineTabIndex == 0 ? this.presentation.getHSplitScale() : this.presentation.getSortHSplitScale()) * 100.0F));
   }

   /**
    * Writes one master: id, optional name, type, page-setup reference, scheme reference and
    * optional text-style reference, then its objects, background and animations. colorScheme is
    * switched to the master's scheme before its objects are written. The header/footer reference
    * depends on the type: handout and note types (MASTER_TYPES[2] and [3]) use noteFooterId, and
    * every other type, including the null type passed for a pair master, uses slideFooterId.
    * Animations are written only when the list has items or trigger rows.
    */
   private void writeMaster(Element parent, Master master, String id, String type, String name, String textStyleId) {
      Element masterElement = parent.addElement(new QName("母版_6C0D", this.bookmarkNs));
      masterElement.addAttribute("标识符_6BE8", id);
      if (name != null) {
         masterElement.addAttribute("名称_6BE9", name);
      }

      masterElement.addAttribute("类型_6BEA", type);
      // pageSetupId is set by writePageSetup, which runs in writePresentationSettings before
      // writeMasters, so every master carries the single page setup.
      masterElement.addAttribute("页面设置引用_6C18", this.pageSetupId);
      String schemeRef;
      if ((schemeRef = this.colorSchemeRef(master.getColorSchemeColumn())) != null) {
         masterElement.addAttribute("配色方案引用_6BEB", schemeRef);
      }

      this.colorScheme = master.getColorScheme();
      if (textStyleId != null) {
         masterElement.addAttribute("文本式样引用_6BED", textStyleId);
      }

      String[] masterTypes = ExportConstants.MASTER_TYPES;
      // handout and note masters use the note header/footer
      if (masterTypes[2].equals(type) || masterTypes[3].equals(type)) {
         if (this.noteFooterId != null) {
            masterElement.addAttribute("页眉页脚引用_6C16", this.noteFooterId);
         }
      } else if (this.slideFooterId != null) {
         masterElement.addAttribute("页眉页脚引用_6C16", this.slideFooterId);
      }

      ((SlideShapeWriter)this.fieldHandler).writeSlideObjects(master, masterElement);
      this.writeBackground(masterElement, master);
      SlideAnimationHelper animationList;
      if ((animationList = master.getAnimationList()) != null && (animationList.getAnimationItem().getLength() > 0 || animationList.getSpringList() != null)) {
         this.writeAnimation(masterElement, master, animationList);
      }

   }

   /**
    * Writes one text style block for a slide master and returns its id, or null if writing failed,
    * in which case the master gets no text-style reference. With textStyle t, the first loop
    * writes style indexes t+9 to t+17 using the master's color scheme. The second loop writes t to
    * t+8 using the pair master's scheme when there is one. Each style in the second loop is
    * written against the matching first-loop style as its base: with t = 100, style 100 is written
    * against 109. doubleLineDisabled and baseStyleSet are restored on both paths.
    */
   private String writeMasterTextStyles(SlideMaster master) {
      try {
         this.doubleLineDisabled = true;
         this.colorScheme = master.getColorScheme();
         int textStyle = master.getTextStyle();
         if (this.masterTextStyleSet == null) {
            this.masterTextStyleSet = this.cellStyleRoot.addElement(new QName("文本式样集_9913", this.cellStyleNamespace));
         }

         Element styleElement = this.masterTextStyleSet.addElement(new QName("文本式样_9914", this.cellStyleNamespace));
         String id = ValueParser.toId(this.idCounter++);
         styleElement.addAttribute("标识符_9909", id);

         int level;
         for(level = 0; level < 9; ++level) {
            int styleIndex = textStyle + 9 + level;
            ESimpleAttributeSet attributes = this.paragraphStyleSet(styleIndex);
            this.writeParagraphStyle(styleElement, attributes, ExportConstants.PARAGRAPH_STYLE_NAMES[0], styleIndex, true, level);
         }

         BasicSlide pairMaster = master.getPairMaster();
         if (pairMaster != null) {
            this.colorScheme = pairMaster.getColorScheme();
         }

         for(level = 0; level < 9; ++level) {
            this.baseStyleSet = this.paragraphStyleSet(textStyle + 9 + level);
            int styleIndex = textStyle + level;
            ESimpleAttributeSet attributes = this.paragraphStyleSet(styleIndex);
            this.writeParagraphStyle(styleElement, attributes, ExportConstants.PARAGRAPH_STYLE_NAMES[3], styleIndex, true, level);
         }

         this.baseStyleSet = this.defaultAttributes;
         this.doubleLineDisabled = false;
         return id;
      } catch (Exception e) {
         this.baseStyleSet = this.defaultAttributes;
         this.doubleLineDisabled = false;
         return null;
      }
   }

   /**
    * Writes all masters. Only main masters of model type 0 are exported, each followed by its pair
    * master if it has one. Their ids are ID_PREFIXES[1] plus the master id, the same form
    * writeSlide uses for a slide's master reference. The handout and note masters get counter ids,
    * and the note master id is kept in noteMasterId for note pages. The text-style block is
    * written while the arguments are evaluated, before writeMaster adds the master element.
    */
   private void writeMasters(Element parent) {
      Element mastersElement = parent.addElement(new QName("母版集_6C0C", this.bookmarkNs));
      int count = this.presentation.getMainMasterCount();

      for(int index = 0; index < count; ++index) {
         MainMaster mainMaster = this.presentation.getMainMaster_2(index);
         if (mainMaster.getModelType() == 0) {
            String[] prefixes = ExportConstants.ID_PREFIXES;
            this.writeMaster(mastersElement, mainMaster, ValueParser.formatIndexed(prefixes[1], mainMaster.getID()), ExportConstants.MASTER_TYPES[0], mainMaster.getMasterName(), this.writeMasterTextStyles((SlideMaster)mainMaster));
            MainMaster pairMaster = mainMaster.getPairMaster();
            if (pairMaster != null) {
               // A pair master is passed a null type and no text style. Its type attribute is
               // passed null, and in writeMaster it takes the slide footer reference.
               this.writeMaster(mastersElement, pairMaster, ValueParser.formatIndexed(prefixes[1], pairMaster.getID()), (String)null, pairMaster.getMasterName(), (String)null);
            }
         }
      }

      HandoutMaster handoutMaster = this.presentation.getHandoutMaster_2();
      if (handoutMaster != null) {
         this.writeMaster(mastersElement, handoutMaster, ValueParser.toId(this.idCounter++), ExportConstants.MASTER_TYPES[2], (String)null, (String)null);
      }

      NoteMaster noteMaster = this.presentation.getNoteMaster();
      if (noteMaster != null) {
         this.noteMasterId = ValueParser.toId(this.idCounter++);
         this.writeMaster(mastersElement, noteMaster, this.noteMasterId, ExportConstants.MASTER_TYPES[3], (String)null, (String)null);
      }

   }

   /**
    * Writes a note page: master and footer references when they are known, then its objects and
    * background. The master reference needs both a master on the page and an id from writeMasters.
    */
   private void writeNotePage(Element parent, NotePage page) {
      Element noteElement = parent.addElement(new QName("幻灯片备注_6B1D", this.bookmarkNs));
      if (page.getMaster() != null && this.noteMasterId != null) {
         noteElement.addAttribute("备注母版引用_6B2D", this.noteMasterId);
      }

      if (this.noteFooterId != null) {
         noteElement.addAttribute("页眉页脚引用_6C17", this.noteFooterId);
      }

      ((SlideShapeWriter)this.fieldHandler).writeSlideObjects(page, noteElement);
      this.writeBackground(noteElement, page);
   }

   /**
    * Writes an exit effect with the same category ranges as writeEntrance: below 19, 19 to 22, 23
    * to 34, and 35 and above. The effect indexes and many direction words differ from the entrance
    * ones; for example, exit directions are "to-…" words, and wipe uses literal "from-…" words
    * instead of the DIRECTIONS table. An unexpected style code falls back to "horizontal", and an
    * index with no case leaves an empty category element.
    */
   private void writeExit(Element parent, AnimationInfo info) throws Exception {
      int effectIndex = info.getEffectIndex();
      int effectStyle = info.getEffectStyle();
      QName categoryName;
      if (effectIndex < 19) {
         categoryName = new QName("基本型_6C23", this.bookmarkNs);
      } else if (effectIndex < 23) {
         categoryName = new QName("细微型_6C24", this.bookmarkNs);
      } else if (effectIndex < 35) {
         categoryName = new QName("温和型_6C25", this.bookmarkNs);
      } else {
         categoryName = new QName("华丽型_6C26", this.bookmarkNs);
      }

      Element categoryElement = parent.addElement(categoryName);
      String direction;
      Element effectElement;
      switch(effectIndex) {
      case 0:
         effectElement = categoryElement.addElement(new QName("百叶窗_6B43", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "horizontal";
         } else if (effectStyle == 1) {
            direction = "vertical";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B45", direction);
         break;
      case 1:
         effectElement = categoryElement.addElement(new QName("擦除_6B57", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "from-bottom";
         } else if (effectStyle == 1) {
            direction = "from-left";
         } else if (effectStyle == 2) {
            direction = "from-right";
         } else if (effectStyle == 3) {
            direction = "from-top";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B58", direction);
         break;
      case 2:
         effectElement = categoryElement.addElement(new QName("飞出_6BBF", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "to-bottom";
         } else if (effectStyle == 1) {
            direction = "to-left";
         } else if (effectStyle == 2) {
            direction = "to-right";
         } else if (effectStyle == 3) {
            direction = "to-top";
         } else if (effectStyle == 4) {
            direction = "to-bottom-left";
         } else if (effectStyle == 5) {
            direction = "to-bottom-right";
         } else if (effectStyle == 6) {
            direction = "to-top-left";
         } else if (effectStyle == 7) {
            direction = "to-top-right";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6BC0", direction);
         break;
      case 3:
         effectElement = categoryElement.addElement(new QName("盒状_6B47", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "in";
         } else if (effectStyle == 1) {
            direction = "out";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B48", direction);
         break;
      case 4:
         effectElement = categoryElement.addElement(new QName("缓慢移出_6BC1", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "to-bottom";
         } else if (effectStyle == 1) {
            direction = "to-left";
         } else if (effectStyle == 2) {
            direction = "to-right";
         } else if (effectStyle == 3) {
            direction = "to-top";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6BC2", direction);
         break;
      case 5:
         effectElement = categoryElement.addElement(new QName("阶梯状_6B49", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "left-down";
         } else if (effectStyle == 1) {
            direction = "left-up";
         } else if (effectStyle == 2) {
            direction = "right-down";
         } else if (effectStyle == 3) {
            direction = "right-up";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B4A", direction);
         break;
      case 6:
         effectElement = categoryElement.addElement(new QName("菱形_6B5D", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "in";
         } else if (effectStyle == 1) {
            direction = "out";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B48", direction);
         break;
      case 7:
         effectElement = categoryElement.addElement(new QName("轮子_6B4B", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "1";
         } else if (effectStyle == 1) {
            direction = "2";
         } else if (effectStyle == 2) {
            direction = "3";
         } else if (effectStyle == 3) {
            direction = "4";
         } else if (effectStyle == 4) {
            direction = "8";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("轮辐_6B4D", direction);
         break;
      case 8:
         effectElement = categoryElement.addElement(new QName("劈裂_6B5E", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "horizontal-in";
         } else if (effectStyle == 1) {
            direction = "vertical-in";
         } else if (effectStyle == 2) {
            direction = "horizontal-out";
         } else if (effectStyle == 3) {
            direction = "vertical-out";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B5F", direction);
         break;
      case 9:
         effectElement = categoryElement.addElement(new QName("棋盘_6B4E", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "across";
         } else if (effectStyle == 1) {
            direction = "up";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B50", direction);
         break;
      case 10:
         effectElement = categoryElement.addElement(new QName("切出_6BC4", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "to-bottom";
         } else if (effectStyle == 1) {
            direction = "to-left";
         } else if (effectStyle == 2) {
            direction = "to-right";
         } else if (effectStyle == 3) {
            direction = "to-top";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6BC2", direction);
         break;
      case 11:
         effectElement = categoryElement.addElement(new QName("闪烁一次_6B51", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 12:
         effectElement = categoryElement.addElement(new QName("扇形展开_6B61", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 13:
         effectElement = categoryElement.addElement(new QName("十字形扩展_6B53", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "in";
         } else if (effectStyle == 1) {
            direction = "out";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B48", direction);
         break;
      case 14:
         effectElement = categoryElement.addElement(new QName("随机线条_6B62", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "horizontal";
         } else if (effectStyle == 1) {
            direction = "vertical";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B45", direction);
         break;
      case 15:
         // The random effect (case 15) and the disappear effect (case 17) are written as bare
         // elements, with no speed.
         categoryElement.addElement(new QName("随机效果_6B55", this.bookmarkNs));
         break;
      case 16:
         effectElement = categoryElement.addElement(new QName("向外溶解_6BC5", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 17:
         categoryElement.addElement(new QName("消失_6BC7", this.bookmarkNs));
         break;
      case 18:
         effectElement = categoryElement.addElement(new QName("圆形扩展_6B56", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "in";
         } else if (effectStyle == 1) {
            direction = "out";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B48", direction);
         break;
      case 19:
         effectElement = categoryElement.addElement(new QName("渐变_6B67", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 20:
         effectElement = categoryElement.addElement(new QName("渐变式回旋_6B69", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 21:
         effectElement = categoryElement.addElement(new QName("渐变式缩放_6B6A", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 22:
         effectElement = categoryElement.addElement(new QName("收缩_6BC8", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 23:
         effectElement = categoryElement.addElement(new QName("层叠_6BC9", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "across";
         } else if (effectStyle == 1) {
            direction = "to-bottom";
         } else if (effectStyle == 2) {
            direction = "to-left";
         } else if (effectStyle == 3) {
            direction = "to-right";
         } else if (effectStyle == 4) {
            direction = "to-top";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6BCA", direction);
         break;
      case 24:
         effectElement = categoryElement.addElement(new QName("翻转时由近及远_6BCB", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 25:
         effectElement = categoryElement.addElement(new QName("回旋_6B75", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 26:
         effectElement = categoryElement.addElement(new QName("渐出_6BCC", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 27:
         effectElement = categoryElement.addElement(new QName("上升_6B76", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 28:
         effectElement = categoryElement.addElement(new QName("伸缩_6BCD", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 29:
         effectElement = categoryElement.addElement(new QName("缩放_6B72", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "out";
         } else if (effectStyle == 1) {
            direction = "out-to-screen-center";
         } else if (effectStyle == 2) {
            direction = "out-slightly";
         } else if (effectStyle == 3) {
            direction = "in";
         } else if (effectStyle == 4) {
            direction = "in-to-screen-bottom";
         } else if (effectStyle == 5) {
            direction = "in-slightly";
         } else {
            direction = "horizontal";
         }

         // The zoom exit direction goes in an attribute with a different name from the entrance
         // zoom direction.
         effectElement.addAttribute("方向_E829", direction);
         break;
      case 30:
         effectElement = categoryElement.addElement(new QName("下沉_6BCE", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 31:
         effectElement = categoryElement.addElement(new QName("下降_6B78", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 32:
         effectElement = categoryElement.addElement(new QName("颜色打字机_6B79", this.bookmarkNs));
         // As with entrance, an exact 0.08 duration with no preset speed keeps its literal value
         // instead of being mapped by speedName.
         if (info.getSpeed() == -1 && info.getEndTime() == 0.08F) {
            effectElement.addAttribute("速度_6B44", "0.08s");
         } else {
            direction = speedName(info.getSpeed(), info.getEndTime());
            effectElement.addAttribute("速度_6B44", direction);
         }
         break;
      case 33:
         effectElement = categoryElement.addElement(new QName("展开_6B6B", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 34:
         effectElement = categoryElement.addElement(new QName("中心旋转_6B7B", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 35:
         effectElement = categoryElement.addElement(new QName("弹跳_6B7D", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 36:
         effectElement = categoryElement.addElement(new QName("放大_6B89", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 37:
         effectElement = categoryElement.addElement(new QName("飞旋_6B7E", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 38:
         effectElement = categoryElement.addElement(new QName("浮动_6B8A", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 39:
         effectElement = categoryElement.addElement(new QName("光速_6B7F", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 40:
         effectElement = categoryElement.addElement(new QName("滑翔_6B8B", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 41:
         effectElement = categoryElement.addElement(new QName("挥鞭式_6B80", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 42:
         effectElement = categoryElement.addElement(new QName("挥舞_6B8C", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 43:
         effectElement = categoryElement.addElement(new QName("空翻_6B81", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 44:
         effectElement = categoryElement.addElement(new QName("螺旋飞出_6BCF", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 45:
         effectElement = categoryElement.addElement(new QName("投掷_6B8E", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 46:
         effectElement = categoryElement.addElement(new QName("玩具风车_6B83", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 47:
         effectElement = categoryElement.addElement(new QName("线形_6B8F", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 48:
         effectElement = categoryElement.addElement(new QName("向下曲线_6BD0", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 49:
         effectElement = categoryElement.addElement(new QName("旋转_6B84", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         if (effectStyle == 0) {
            direction = "horizontal";
         } else if (effectStyle == 1) {
            direction = "vertical";
         } else {
            direction = "horizontal";
         }

         effectElement.addAttribute("方向_6B45", direction);
         break;
      case 50:
         effectElement = categoryElement.addElement(new QName("折叠_6B90", this.bookmarkNs));
         effectElement.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
         break;
      case 51:
         effectElement = categoryElement.addElement(new QName("字幕式_6B87", this.bookmarkNs));
         if (info.getSpeed() == -1 && info.getEndTime() == 15.0F) {
            effectElement.addAttribute("速度_6B44", "15.0s");
         } else {
            direction = speedName(info.getSpeed(), info.getEndTime());
            effectElement.addAttribute("速度_6B44", direction);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Writes the predefined-sound name, but only for built-in indexes, those below
    * SoundPlayer.soundNames.length; custom sounds are skipped here. PREDEFINED_SOUNDS is indexed
    * with the same index, so it needs at least as many entries as soundNames. Empty names write no
    * attribute.
    */
   private void writeSoundRef(Element element, int soundIndex) throws Exception {
      if (soundIndex < SoundPlayer.soundNames.length) {
         String soundName = ExportConstants.PREDEFINED_SOUNDS[soundIndex];
         if (HtmlUtils.isNotEmpty(soundName)) {
            element.addAttribute("预定义声音_C631", soundName);
         }
      }

   }

   /**
    * Embeds the sound file for a sound index and reports whether an attribute was written. Indexes
    * 0 and 1 are never handled here, because the test requires an index above 1. Indexes 2 to N-1,
    * where N is the built-in count, go to writeSoundFile with no path. Index N+k uses custom path
    * k when that many custom paths exist: with N built-in names, index N+1 exports
    * getOtherSoundPath()[1].
    */
   private boolean writeSound(Presentation presentation, Element element, int soundIndex, BasicSlide slide) throws Exception {
      if (soundIndex > 1) {
         String[] otherSoundPath = presentation.getOtherSoundPath();
         String[] soundNames = SoundPlayer.soundNames;
         if (soundIndex < soundNames.length) {
            return this.writeSoundFile(slide, element, soundIndex, (String)null);
         }

         if (otherSoundPath != null && otherSoundPath.length != 0 && soundIndex - soundNames.length < otherSoundPath.length) {
            // The index 21 is passed because any index above 19 makes writeSoundFile keep the
            // given custom path rather than build a built-in resource path.
            return this.writeSoundFile(slide, element, 21, otherSoundPath[soundIndex - soundNames.length]);
         }
      }

      return false;
   }

   /**
    * Writes the page setup set with one page setup: id, name, paper size, numbering and
    * orientation. Its id goes into pageSetupId for the masters. Slide height and width are divided
    * by 1000, so 25400 becomes "25.4". The numbering format falls back to PAGE_NUMBER_FORMATS[0]
    * when it comes back empty. An exception while formatting is swallowed, leaving the numbering
    * element without text.
    */
   private void writePageSetup() throws Exception {
      Element setupSetElement = this.presentationElement.addElement(new QName("页面设置集_B670", this.bodyNs));
      Element setupElement = setupSetElement.addElement(new QName("页面设置_B638", this.bodyNs));
      this.pageSetupId = ValueParser.toId(this.idCounter++);
      setupElement.addAttribute("标识符_B671", this.pageSetupId);
      setupElement.addAttribute("名称_B672", this.presentation.getName());
      Element paperElement = setupElement.addElement(new QName("纸张_6BDD", this.bookmarkNs));
      paperElement.addAttribute("长_C604", Float.toString(this.presentation.getSlideHeight() / 1000.0F));
      paperElement.addAttribute("宽_C605", Float.toString(this.presentation.getSlideWidth() / 1000.0F));
      Element numberElement = setupElement.addElement(new QName("页码格式_6BDF", this.bookmarkNs));
      numberElement.addAttribute("起始编号_6BE0", Integer.toString(this.presentation.getNumberFrom()));

      try {
         String format = ValueParser.numberingFormat(this.presentation.getPageStyle());
         if (!HtmlUtils.isNotEmpty(format)) {
            format = ExportConstants.PAGE_NUMBER_FORMATS[0];
         }

         numberElement.addText(format);
      } catch (Exception e) {
      }

      String orientation = "portrait";
      if (this.presentation.isTransverse()) {
         orientation = "landscape";
      }

      setupElement.addElement(new QName("纸张方向_6BE1", this.bookmarkNs)).addText(orientation);
   }

   /**
    * Writes one paragraph style. The element name depends on whether it belongs to a master text
    * style block. The id is ID_PREFIXES[5] plus the style index, the same form used for based-on
    * references, so a reference to style 12 resolves to the style written for index 12. A based-on
    * style that is negative or Integer.MAX_VALUE is treated as none, and null is then passed on as
    * basedId. Paragraph properties are written first and the full property set after.
    */
   private void writeParagraphStyle(Element parent, ESimpleAttributeSet attributes, String name, int styleIndex, boolean textStyle, int level) throws Exception {
      QName styleName;
      Element styleElement;
      if (textStyle) {
         styleName = new QName("段落式样_9905", this.cellStyleNamespace);
      } else {
         styleName = new QName("段落式样_9912", this.cellStyleNamespace);
      }

      styleElement = parent.addElement(styleName);
      String[] prefixes = ExportConstants.ID_PREFIXES;
      styleElement.addAttribute("标识符_4100", ValueParser.formatIndexed(prefixes[5], styleIndex));
      styleElement.addAttribute("名称_4101", name);
      styleElement.addAttribute("类型_4102", ExportConstants.STYLE_TYPES[0]);
      this.writeParaProperties(styleElement, attributes, true);
      String basedId;
      int basedStyle = this.styleManager.getBasedStyle(attributes);
      if (basedStyle >= 0 && basedStyle != Integer.MAX_VALUE) {
         basedId = ValueParser.formatIndexed(prefixes[5], basedStyle);
         if (basedId != null) {
            styleElement.addAttribute("基式样引用_4104", basedId);
         }
      } else {
         basedId = null;
      }

      this.writeParagraphProperties(styleElement, attributes, basedId, level);
   }

   /**
    * Writes a motion path: speed, path geometry (through the shape writer), lock, smooth start and
    * end, auto-flip and reverse flags, then the path shape name. The kind element depends on the
    * index: below 18, 18 to 47, and 48 and above each use a different element. Indexes 0 to 63
    * have names. Any other index writes "vertical-figure-8", the name of 48; an index of 64 or
    * more gets the third kind element, and a negative one gets the first.
    */
   private void writeMotionPath(Element element, AnimationInfo info, ShapeObject pathShape) throws Exception {
      element.addAttribute("速度_6B44", speedName(info.getSpeed(), info.getEndTime()));
      ((SlideShapeWriter)this.fieldHandler).writePath(element, pathShape);
      element.addAttribute("是否锁定_6BD7", Boolean.toString(pathShape.isPathLock()));
      element.addAttribute("是否平稳开始_6BD8", Boolean.toString(info.getCalmStart()));
      element.addAttribute("是否平稳结束_6BD9", Boolean.toString(info.getCalmEnd()));
      element.addAttribute("是否自动翻转_6BDA", Boolean.toString(info.getAutoFlip()));
      element.addAttribute("是否反转路径方向_6BDC", Boolean.toString(pathShape.isPathReverse()));
      Element shapeElement = element.addElement(new QName("形状_6BD2", this.bookmarkNs));
      int effectIndex = info.getEffectIndex();
      Element kindElement = shapeElement.addElement(effectIndex < 18 ? new QName("基本_6BD3", this.bookmarkNs) : (effectIndex < 48 ? new QName("直线和曲线_6BD4", this.bookmarkNs) : new QName("特殊_6BD5", this.bookmarkNs)));
      String pathName = null;
      switch(effectIndex) {
      case 0:
         pathName = "octagon";
         break;
      case 1:
         pathName = "8-point-star";
         break;
      case 2:
         pathName = "equal-triangle";
         break;
      case 3:
         pathName = "football";
         break;
      case 4:
         pathName = "teardrop";
         break;
      case 5:
         pathName = "diamond";
         break;
      case 6:
         pathName = "hexagon";
         break;
      case 7:
         pathName = "6-point-star";
         break;
      case 8:
         pathName = "parallelogram";
         break;
      case 9:
         pathName = "4-point-star";
         break;
      case 10:
         pathName = "trapezoid";
         break;
      case 11:
         pathName = "pentagon";
         break;
      case 12:
         pathName = "5-point-star";
         break;
      case 13:
         pathName = "heart";
         break;
      case 14:
         pathName = "crescent-moon";
         break;
      case 15:
         pathName = "circle";
         break;
      case 16:
         pathName = "square";
         break;
      case 17:
         pathName = "right-triangle";
         break;
      case 18:
         pathName = "s-curve-1";
         break;
      case 19:
         pathName = "s-curve-2";
         break;
      case 20:
         pathName = "wave";
         break;
      case 21:
         pathName = "spring";
         break;
      case 22:
         pathName = "diagonal-up-right";
         break;
      case 23:
         pathName = "diagonal-down-right";
         break;
      case 24:
         pathName = "funnel";
         break;
      case 25:
         pathName = "spiral-right";
         break;
      case 26:
         pathName = "spiral-left";
         break;
      case 27:
         pathName = "decaying-wave";
         break;
      case 28:
         pathName = "zigzag";
         break;
      case 29:
         pathName = "up";
         break;
      case 30:
         pathName = "arc-up";
         break;
      case 31:
         pathName = "turn-up";
         break;
      case 32:
         pathName = "down";
         break;
      case 33:
         pathName = "arc-down";
         break;
      case 34:
         pathName = "stairs-down";
         break;
      case 35:
         pathName = "turn-down";
         break;
      case 36:
         pathName = "right";
         break;
      case 37:
         pathName = "bounce-right";
         break;
      case 38:
         pathName = "arc-right";
         break;
      case 39:
         pathName = "turn-up-right";
         break;
      case 40:
         pathName = "curvy-right";
         break;
      case 41:
         pathName = "turn-down-right";
         break;
      case 42:
         pathName = "left";
         break;
      case 43:
         pathName = "bounce-left";
         break;
      case 44:
         pathName = "arc-left";
         break;
      case 45:
         pathName = "curvy-left";
         break;
      case 46:
         pathName = "heartbeat";
         break;
      case 47:
         pathName = "sine-wave";
         break;
      case 48:
         pathName = "vertical-figure-8";
         break;
      case 49:
         pathName = "bean";
         break;
      case 50:
         pathName = "peanut";
         break;
      case 51:
         pathName = "pointy-star";
         break;
      case 52:
         pathName = "swoosh";
         break;
      case 53:
         pathName = "loop-de-loop";
         break;
      case 54:
         pathName = "inverted-triangle";
         break;
      case 55:
         pathName = "plus";
         break;
      case 56:
         pathName = "figure-8-four";
         break;
      case 57:
         pathName = "horizontal-figure-8";
         break;
      case 58:
         pathName = "curved-x";
         break;
      case 59:
         pathName = "curvy-star";
         break;
      case 60:
         pathName = "curved-square";
         break;
      case 61:
         pathName = "buzz-saw";
         break;
      case 62:
         pathName = "inverted-square";
         break;
      case 63:
         pathName = "neutron";
         break;
      default:
         pathName = "vertical-figure-8";
      }

      kindElement.addText(pathName);
   }

   /**
    * Writes the slide show settings. The full-screen flag is always true. Show types 1 and 2
    * always write loop=true, and other types write it only when looping is on; no false value is
    * ever written. The manual flag is written only when it is true. The animation and narration
    * flags are always written, as true or false. The front-display flag is true only for type 1,
    * and the pen color is written only for type 0.
    */
   private void writeShowSettings() throws Exception {
      Element showElement = this.presentationElement.addElement(new QName("放映设置_B653", this.bodyNs));
      // The show range (custom shows and the show order) is written first, so those elements come
      // before the flags inside the show settings element.
      this.writeShowRange(showElement);
      showElement.addElement(new QName("是否全屏放映_B659", this.bodyNs)).addText("true");
      int showType = this.presentation.getShowType();
      if (showType != 1 && showType != 2) {
         if (this.presentation.isShowLoop()) {
            showElement.addElement(new QName("是否循环放映_B65A", this.bodyNs)).addText("true");
         }
      } else {
         showElement.addElement(new QName("是否循环放映_B65A", this.bodyNs)).addText("true");
      }

      if (this.presentation.isManualShow()) {
         showElement.addElement(new QName("是否手动方式_B65C", this.bodyNs)).addText("true");
      }

      if (!this.presentation.isShowWithAnimation()) {
         showElement.addElement(new QName("是否放映动画_B65E", this.bodyNs)).addText("false");
      } else {
         showElement.addElement(new QName("是否放映动画_B65E", this.bodyNs)).addText("true");
      }

      showElement.addElement(new QName("是否前端显示_B65F", this.bodyNs)).addText(this.presentation.getShowType() == 1 ? "true" : "false");
      if (showType == 0) {
         showElement.addElement(new QName("绘图笔颜色_B661", this.bodyNs)).addText(ValueParser.colorToString(this.presentation.getPenColor()));
      }

      if (!this.presentation.isShowWithNarration()) {
         showElement.addElement(new QName("是否使用声音旁白_B662", this.bodyNs)).addText("false");
      } else {
         showElement.addElement(new QName("是否使用声音旁白_B662", this.bodyNs)).addText("true");
      }

   }

   /**
    * Builds the presentation settings in document order. Users and comments come first; then the
    * presentation element is created, which all the following helpers append to. Page setup comes
    * before the header/footer because writeMasters later needs pageSetupId as well as the footer
    * ids set here. The layout set is created empty between the header/footer and the show
    * settings, which fixes its position; writeLayoutRef fills it later during writeSlides. An
    * exception is printed and stops the remaining steps.
    */
   private void writePresentationSettings() {
      try {
         this.writeUsers();
         this.writeComments();
         this.presentationElement = this.rootElement2.addElement(new QName("演示文稿_B66D", this.bodyNs));
         this.writePageSetup();
         this.writeLastView();
         this.writeGridSettings();
         this.writeZoom();
         this.writeHeaderFooter();
         this.layoutSetElement = this.presentationElement.addElement(new QName("页面版式集_B651", this.bodyNs));
         this.writeShowSettings();
         // The playback type is SHOW_TYPES[1] for show type 1 and SHOW_TYPES[0] for every other
         // type.
         this.presentationElement.addElement(new QName("幻灯片播放类型_B663", this.bodyNs)).addText(this.presentation.getShowType() == 1 ? ExportConstants.SHOW_TYPES[1] : ExportConstants.SHOW_TYPES[0]);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Writes one slide: identity and references, its objects, its animations, its notes, then its
    * background and transition. colorScheme is set to the slide's scheme before the objects are
    * written, switched to the note page's scheme while notes are written, and then restored. The
    * slide id uses ID_PREFIXES[0] plus the slide id, the form the show items list. The master
    * reference uses ID_PREFIXES[1], the form writeMasters gives master ids. slideIndex picks the
    * note page and the outline paragraph.
    */
   private void writeSlide(Element parent, Slide slide, int slideIndex) throws Exception {
      this.colorScheme = slide.getColorScheme();
      Element slideElement = parent.addElement(new QName("幻灯片_6C0F", this.bookmarkNs));
      slideElement.addAttribute("名称_6B0B", slide.getSlideName());
      String[] prefixes = ExportConstants.ID_PREFIXES;
      slideElement.addAttribute("标识符_6B0A", ValueParser.formatIndexed(prefixes[0], slide.getID()));
      slideElement.addAttribute("母版引用_6B26", ValueParser.formatIndexed(prefixes[1], slide.getMaster().getID()));
      String ref;
      // writeLayoutRef adds a new layout entry for each slide with a known layout type, so slides
      // sharing a layout still get separate entries.
      if ((ref = this.writeLayoutRef(slide)) != null) {
         slideElement.addAttribute("页面版式引用_6B27", ref);
      }

      // A slide that follows the presentation header/footer references slideFooterId; otherwise it
      // gets its own entry from writeSlideHeaderFooter.
      if (slide.isHeaderFollow()) {
         if (this.slideFooterId != null) {
            slideElement.addAttribute("页眉页脚引用_6C15", this.slideFooterId);
         }
      } else if ((ref = this.writeSlideHeaderFooter(slide)) != null) {
         slideElement.addAttribute("页眉页脚引用_6C15", ref);
      }

      // Both flags are inverted: a hidden slide writes "false" for visible, and a slide that
      // ignores master background objects writes "false" for showing them.
      slideElement.addAttribute("是否显示_6B28", slide.isHide() ? "false" : "true");
      slideElement.addAttribute("是否显示背景对象_6B2A", slide.isIgnore() ? "false" : "true");
      // The outline paragraph is found at the caret position of the slide's index. The collapsed
      // flag is written only when that paragraph is collapsed, never as false.
      ParagraphElement paragraph = (ParagraphElement)this.context.getParagraph(PUtilities.getCaretPositionBySlideIndex(slideIndex, this.context));
      if (paragraph != null && this.styleManager.isParaCollapse(paragraph)) {
         slideElement.addAttribute("是否折叠显示大纲_6B2B", "true");
      }

      if ((ref = this.colorSchemeRef(slide.getColorSchemeColumn())) != null) {
         slideElement.addAttribute("配色方案引用_6C12", ref);
      }

      ((SlideShapeWriter)this.fieldHandler).writeSlideObjects(slide, slideElement);
      SlideAnimationHelper animationList;
      if ((animationList = slide.getAnimationList()) != null && (animationList.getAnimationItem().getLength() > 0 || animationList.getSpringList() != null)) {
         this.writeAnimation(slideElement, slide, animationList);
      }

      NotePage notePage;
      if ((notePage = this.presentation.getNotePage(slideIndex)) != null) {
         this.colorScheme = notePage.getColorScheme();
         // If the note page has no placeholder found for kind 12 but the slide has note content, a
         // body from createBody is added to the page, so the note text is exported. This changes
         // the model, not just the output.
         if (ShapeKindCheck.findPlaceholder(notePage, 12, false) == null && ShapeKindCheck.hasNoteContent(slide, this.docContext2)) {
            notePage.addObject(notePage.createBody());
         }

         // hideEquations is turned on only around writing a default note and turned off again
         // right after, so it affects just that note page.
         if (slide.isDefaultNote()) {
            this.hideEquations = true;
         }

         this.writeNotePage(slideElement, notePage);
         if (slide.isDefaultNote()) {
            this.hideEquations = false;
         }

         this.colorScheme = slide.getColorScheme();
      } else if (ShapeKindCheck.hasNoteContent(slide, this.docContext2)) {
         Element noteElement = slideElement.addElement(new QName("幻灯片备注_6B1D", this.bookmarkNs));
         if (this.noteMasterId != null) {
            noteElement.addAttribute("备注母版引用_6B2D", this.noteMasterId);
         }

         if (this.noteFooterId != null) {
            noteElement.addAttribute("页眉页脚引用_6C17", this.noteFooterId);
         }

         ShapeObject noteShape = ShapeKindCheck.createNoteShape(slide.getNote(), this.presentation);
         noteShape.setSize(528.0F, 432.0F);
         noteShape.setXY(96.00001F, 456.0F);
         if (slide.isDefaultNote()) {
            this.hideEquations = true;
         }

         ((SlideShapeWriter)this.fieldHandler).writeSlideShape(this.presentation.getNoteMaster(), noteShape, noteElement);
         if (slide.isDefaultNote()) {
            this.hideEquations = false;
         }
      }

      // Background and transition are written after the notes, so they follow the note element
      // within the slide element.
      this.writeBackground(slideElement, slide);
      this.writeTransition(slideElement, slide);
   }

   /**
    * Adds a per-slide header/footer entry of type HEADER_FOOTER_TYPES[1] with a fresh counter id
    * and returns that id. The date-time and footer rules match writeHeaderFooter, but there is no
    * title-slide flag. If an exception occurs, the presentation-wide slideFooterId is returned, so
    * the slide still references an entry when one exists, and the partly written element stays in
    * the set.
    */
   private String writeSlideHeaderFooter(BasicSlide slide) {
      try {
         Element element = this.headerFooterSetElement.addElement(new QName("幻灯片_B641", this.bodyNs));
         element.addAttribute("类型_B645", ExportConstants.HEADER_FOOTER_TYPES[1]);
         String id = ValueParser.toId(this.idCounter++);
         element.addAttribute("标识符_B646", id);
         boolean showDateTime = slide.isShowDateTime();
         element.addAttribute("是否显示日期和时间_B647", showDateTime ? "true" : "false");
         boolean showFooter = slide.isShowFooter();
         element.addAttribute("是否显示页脚_B648", showFooter ? "true" : "false");
         boolean autoUpdateDateTime = slide.isAutoUpdateDateTime();
         element.addAttribute("是否自动更新日期和时间_B649", autoUpdateDateTime ? "true" : "false");
         element.addAttribute("是否显示幻灯片编号_B64A", slide.isShowNumber() ? "true" : "false");
         String text;
         int formatIndex;
         int languageFormat;
         if (showDateTime) {
            if (autoUpdateDateTime) {
               languageFormat = slide.getHeaderLanuageFormat();
               formatIndex = slide.getDateTimeAutoIndex();
               if (languageFormat == 0) {
                  if (formatIndex >= 0 && formatIndex < 28) {
                     text = FieldConstantsObj.CHINESE_DATE_TIME_FORMAT[formatIndex];
                     this.writeDateTimeFormat(element, text);
                  }
               } else if (languageFormat == 1 && formatIndex >= 0 && formatIndex < 23) {
                  text = FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT[formatIndex];
                  element.addElement(new QName("日期和时间格式_B642", this.bodyNs)).addText(text);
               }
            } else {
               text = slide.getDateTimeString();
               if (text != null && text.length() > 0) {
                  element.addElement(new QName("日期和时间字符串_B643", this.bodyNs)).addText(text);
               }
            }
         }

         if (showFooter) {
            text = slide.getFooterContent();
            if (text != null && text.length() > 0) {
               element.addElement(new QName("页脚_B644", this.bodyNs)).addText(text);
            }
         }

         return id;
      } catch (Exception e) {
         return this.slideFooterId;
      }
   }

   /**
    * Writes the custom shows and the show order. Each custom show gets id ID_PREFIXES[3] plus its
    * list position, and its slide ids are reduced to those still in the presentation
    * (getSlideIndex not -1). A show with no remaining slides is not written. The selected show id
    * is recorded before that filtering. List type 1 writes a range show and an order that points
    * to it. List type 2 writes an order pointing to the selected custom show. Other list types
    * write no order.
    */
   private void writeShowRange(Element parent) throws Exception {
      CustomShowList customList = this.presentation.getCustomList();
      String selectedShowId = null;
      if (customList != null && customList.size() > 0) {
         CustomShow[] shows = customList.getAll();
         int customListIndex = this.presentation.getCustomListIndex();
         int length = shows.length;

         for(int index = 0; index < length; ++index) {
            String showId = ValueParser.formatIndexed(ExportConstants.ID_PREFIXES[3], index);
            String name = shows[index].getName();
            if (customListIndex == index) {
               selectedShowId = showId;
            }

            int[] slideIds = shows[index].getSlideID();
            IntList validIds = new IntList();

            for(int slideIdIndex = 0; slideIdIndex < slideIds.length; ++slideIdIndex) {
               if (this.presentation.getSlideIndex(slideIds[slideIdIndex]) != -1) {
                  validIds.add(slideIds[slideIdIndex]);
               }
            }

            int[] ids = validIds.toArray();
            if (ids != null && ids.length > 0) {
               this.writeShowItem(parent, ids, showId, name, true);
            }
         }
      }

      int listType = this.presentation.getListType();
      if (listType == 1) {
         String rangeId = ExportConstants.ID_PREFIXES[7];
         int numberFrom = this.presentation.getNumberFrom();
         int showStart = this.presentation.getShowStart();
         int showEnd = this.presentation.getShowEnd();
         // Show numbers are turned into slide positions by subtracting the first page number: with
         // numberFrom 1, start 2 and end 5, the slides at positions 1 and 4 are used.
         BasicSlide startSlide = this.presentation.getSlide(showStart - numberFrom);
         BasicSlide endSlide = this.presentation.getSlide(showEnd - numberFrom);
         if (showStart > 0 && showEnd > 1 && startSlide != null && endSlide != null) {
            // The range item holds only the ids of the first and last slide, not every slide
            // between them, and is marked as not custom.
            this.writeShowItem(parent, new int[]{startSlide.getID(), endSlide.getID()}, rangeId, (String)null, false);
         }

         // The order element is written for list type 1 even when the range item was skipped
         // because its slides were not found.
         parent.addElement(new QName("放映顺序_B658", this.bodyNs)).addText(rangeId);
      } else if (listType == 2 && selectedShowId != null) {
         parent.addElement(new QName("放映顺序_B658", this.bodyNs)).addText(selectedShowId);
      }

   }

   /**
    * Writes the transition element. The effect is written for indexes from 1 up to the table
    * length, so 0 writes none. The speed is written for indexes within TRANSITION_SPEEDS. The
    * sound is written for any index of 0 or more, with the slide passed so the loop flag is added.
    * The mode element always carries the click flag, and the automatic interval only when
    * automatic advance is on.
    */
   private void writeTransition(Element parent, BasicSlide slide) throws Exception {
      Element transitionElement = parent.addElement(new QName("切换_6B1F", this.bookmarkNs));
      int transitionType = slide.getTransitionType();
      int value;
      if (transitionType > 0 && transitionType < ExportConstants.TRANSITION_EFFECTS.length) {
         transitionElement.addElement(new QName("效果_6B20", this.bookmarkNs)).addText(ExportConstants.TRANSITION_EFFECTS[transitionType]);
      }

      if ((value = slide.getTransitionSpeed()) >= 0 && value < ExportConstants.TRANSITION_SPEEDS.length) {
         transitionElement.addElement(new QName("速度_6B21", this.bookmarkNs)).addText(ExportConstants.TRANSITION_SPEEDS[value]);
      }

      value = slide.getTransitionSoundEffect();
      if (value >= 0) {
         Element soundElement = transitionElement.addElement(new QName("声音_6B17", this.bookmarkNs));
         this.writeSoundRef(soundElement, value);
         this.writeSound(this.presentation, soundElement, value, slide);
      }

      Element modeElement = transitionElement.addElement(new QName("方式_6B23", this.bookmarkNs));
      modeElement.addElement(new QName("单击鼠标_6B24", this.bookmarkNs)).addText(slide.isTransitionClick() ? "true" : "false");
      if (slide.isTransitionAuto()) {
         // The stored transition time is divided by 1000 before formatSeconds.
         modeElement.addElement(new QName("时间间隔_6B25", this.bookmarkNs)).addText(ValueParser.formatSeconds(slide.getTransitionTime() / 1000));
      }

   }

   /**
    * The zoom is written only when the slide is not set to fit the window and the zoom is within
    * 10 to 200; any other value writes no element.
    */
   private void writeZoom() throws Exception {
      int zoom = this.presentation.getSlideZoom();
      if (!this.presentation.isSlideFit() && zoom >= 10 && zoom <= 200) {
         Element zoomElement = this.presentationElement.addElement(new QName("显示比例_B63F", this.bodyNs));
         zoomElement.addText(Integer.toString(zoom));
      }

   }

   /**
    * Writes every slide in array order, passing the array index as the slide index. A slide that
    * throws is logged and skipped, and the elements it had already added stay in place while the
    * loop goes on to the next slide.
    */
   private void writeSlides(Element parent) {
      Element slidesElement = parent.addElement(new QName("幻灯片集_6C0E", this.bookmarkNs));
      Slide[] slides = this.presentation.getSlides();
      if (slides != null) {
         for(int index = 0; index < slides.length; ++index) {
            try {
               this.writeSlide(slidesElement, slides[index], index);
            } catch (Exception e) {
               FcShapeLayout.logException(e);
            }
         }

      }
   }

   /**
    * Writes a custom-sound reference and reports success. With no path or an index up to 19,
    * indexes 0 and 1 use the SPECIAL_SOUNDS names directly, and 2 and above build a built-in
    * resource path from SlideConstants.soundNames. Any path is then registered as media, and the
    * returned reference becomes the attribute. A negative index, a null reference or an exception
    * returns false. writeSound passes index 21 with a custom path, so the path is kept.
    */
   private boolean writeSoundFile(BasicSlide slide, Element element, int soundIndex, String path) {
      if (soundIndex < 0) {
         return false;
      } else {
         String soundRef = null;

         try {
            if (path == null || soundIndex <= 19) {
               if (soundIndex < 2) {
                  soundRef = ExportConstants.SPECIAL_SOUNDS[soundIndex];
               } else {
                  path = "/emo/pg/res/sound/".concat(SlideConstants.soundNames[soundIndex]);
               }
            }

            if (path != null) {
               soundRef = this.fieldHandler.registerMedia(path, true);
            }

            if (soundRef != null) {
               element.addAttribute("自定义声音_C632", soundRef);
               // Only transition sounds pass a slide, so only they get the loop flag; animation
               // sounds pass null.
               if (slide != null) {
                  element.addAttribute("是否循环播放_C633", Boolean.toString(slide.isTransitionSoundLoop()));
               }

               return true;
            }
         } catch (Exception e) {
            FcShapeLayout.logException(e);
         }

         return false;
      }
   }

   /**
    * Turns a preset speed code into a speed word. Codes 0 to 4 map directly. For any other code
    * the word is derived from the duration: 5 or more is very-slow, up to 0.5 is very-fast, (0.5,
    * 1] is fast, (1, 2] is medium, and (2, 5) is slow. For example, 1.5 gives medium and 0.08
    * gives very-fast. The last else is reached only when endTime is NaN, since every comparison
    * with NaN is false.
    */
   private String speedName(int speed, float endTime) {
      switch(speed) {
      case 0:
         return "very-slow";
      case 1:
         return "slow";
      case 2:
         return "medium";
      case 3:
         return "fast";
      case 4:
         return "very-fast";
      default:
         // no preset speed: derive it from the duration
         if (endTime >= 5.0F) {
            return "very-slow";
         } else if (endTime <= 0.5F) {
            return "very-fast";
         } else if (endTime <= 1.0F && endTime > 0.5F) {
            return "fast";
         } else if (endTime <= 2.0F && endTime > 1.0F) {
            return "medium";
         } else if (endTime < 5.0F && endTime > 2.0F) {
            return "slow";
         } else {
            return "very-fast";
         }
      }
   }

   /**
    * Reads the attribute array of a paragraph style from the cell store with
    * getCellObjectForFC(50, styleIndex). A missing cell gives an empty attribute set rather than
    * null, so the style writers always get a set.
    */
   public ESimpleAttributeSet paragraphStyleSet(int styleIndex) throws Exception {
      short[] values = (short[])this.cellStore.getCellObjectForFC(50, styleIndex);
      return values != null ? new ESimpleAttributeSet(values) : new ESimpleAttributeSet();
   }

   /**
    * Maps a layout type to a LAYOUT_TYPES name. Types 9, 10, 11, 13, 14 and 15 all map to
    * LAYOUT_TYPES[20]. Types 2 to 6, 12 and any unknown type return null, and a null layout also
    * returns null. A null result means writeLayoutRef writes no layout and the slide gets no
    * layout reference.
    */
   public String layoutName(SlideLayout layout) {
      if (layout == null) {
         return null;
      } else {
         switch(layout.getLayoutType()) {
         case 0:
            return ExportConstants.LAYOUT_TYPES[0];
         case 1:
            return ExportConstants.LAYOUT_TYPES[2];
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 12:
         default:
            return null;
         case 7:
            return ExportConstants.LAYOUT_TYPES[1];
         case 8:
            return ExportConstants.LAYOUT_TYPES[3];
         case 9:
            return ExportConstants.LAYOUT_TYPES[20];
         case 10:
            return ExportConstants.LAYOUT_TYPES[20];
         case 11:
            return ExportConstants.LAYOUT_TYPES[20];
         case 13:
            return ExportConstants.LAYOUT_TYPES[20];
         case 14:
            return ExportConstants.LAYOUT_TYPES[20];
         case 15:
            return ExportConstants.LAYOUT_TYPES[20];
         case 16:
            return ExportConstants.LAYOUT_TYPES[6];
         case 17:
            return ExportConstants.LAYOUT_TYPES[5];
         case 18:
            return ExportConstants.LAYOUT_TYPES[18];
         }
      }
   }

   /**
    * Writes a background element through the shape writer's writeVisibility with the slide's
    * shared attributes and fill. If that adds no child elements, the background element is
    * removed, so slides without a background fill add nothing.
    */
   protected void writeBackground(Element parent, BasicSlide slide) {
      Element backgroundElement = parent.addElement(new QName("背景_6B2C", this.bookmarkNs));
      ((SlideShapeWriter)this.fieldHandler).writeVisibility(slide, backgroundElement, slide.getSharedAttrLib(), 268435479, slide.getFill());
      if (backgroundElement.elements() == null || backgroundElement.elements().size() == 0) {
         backgroundElement.detach();
      }

   }

   /**
    * Performs the whole export and returns true only when content.xml was written; any exception
    * is logged and gives false. The shape writer is created first, because masters, slides and
    * backgrounds write through it. The current scheme starts as that of slide master 0. Settings
    * come before masters because masters need the page-setup and footer ids. Masters come before
    * slides because note pages need the note-master id. Empty layout and auto-number sets are
    * detached before the parts are written.
    */
   @Override
   public boolean isEnabled() {
      try {
         this.initVectors();
         Document document = DocumentHelper.createDocument();
         Element root = document.addElement(new QName("演示文稿文档_6C10", this.bookmarkNs));
         root.add(this.borderNamespace);
         root.add(this.colorNamespace);
         root.add(this.xsiNamespace);
         root.addAttribute(new QName("schemaLocation", this.xsiNamespace), "http://schemas.uof.org/cn/2009/presentation D:\\UOF\\uof2_schema\\演.xsd");
         this.fieldHandler = new SlideShapeWriter(this);
         // This default scheme is used by writeTextStyles; writeMaster and writeSlide replace it
         // with their own schemes later.
         this.colorScheme = this.presentation.getSlideMaster(0).getColorScheme();
         this.writeTextStyles();
         this.writePresentationSettings();
         this.writeMasters(root);
         this.writeSlides(root);
         // Numbering and fonts are written after the slides, once all the content they go with has
         // been exported.
         this.writeNumbering();
         this.writeFonts();
         if (this.layoutSetElement.elements().size() == 0) {
            this.layoutSetElement.detach();
         }

         if (this.autoNumberSetElement.elements().size() == 0) {
            this.autoNumberSetElement.detach();
         }

         // flushHyperlinks (the pending shape links) has to run before the graphics and object-data documents are fetched, so
         // that those parts are complete when written. content.xml is written last.
         this.fieldHandler.flushHyperlinks();
         Document partDocument;
         if ((partDocument = this.fieldHandler.getGraphicsDocument()) != null) {
            this.writeDocumentToFile(this.outputDir + File.separator + "graphics.xml", partDocument);
         }

         if ((partDocument = this.fieldHandler.getObjectDataDocument()) != null) {
            this.writeDocumentToFile(this.outputDir + File.separator + "objectdata.xml", partDocument);
         }

         this.writeDocumentToFile(this.outputDir + File.separator + "content.xml", document);
         return true;
      } catch (Exception e) {
         FcShapeLayout.logException(e);
         return false;
      }
   }

   /**
    * Releases the base class resources and then drops the references this class holds: the
    * presentation, the scheme cache, the stored elements (each disposed first) and the generated
    * ids. After this the writer cannot be used for another export.
    */
   @Override
   public void releaseResources() {
      super.releaseResources();
      this.presentation = null;
      if (this.colorSchemeRefs != null) {
         this.colorSchemeRefs.clear();
         this.colorSchemeRefs = null;
      }

      if (this.presentationElement != null) {
         this.presentationElement.dispose();
         this.presentationElement = null;
      }

      this.pageSetupId = null;
      if (this.headerFooterSetElement != null) {
         this.headerFooterSetElement.dispose();
         this.headerFooterSetElement = null;
      }

      if (this.layoutSetElement != null) {
         this.layoutSetElement.dispose();
         this.layoutSetElement = null;
      }

      this.slideFooterId = null;
      this.noteFooterId = null;
      if (this.paragraphStyleSetElement != null) {
         this.paragraphStyleSetElement.dispose();
         this.paragraphStyleSetElement = null;
      }

      if (this.sentenceStyleSet != null) {
         this.sentenceStyleSet.dispose();
         this.sentenceStyleSet = null;
      }

      if (this.masterTextStyleSet != null) {
         this.masterTextStyleSet.dispose();
         this.masterTextStyleSet = null;
      }

      this.noteMasterId = null;
   }

   /**
    * Adds a layout entry for the slide and returns its id, or null when layoutName has no name for
    * the layout. Each call takes a new counter id, so the same layout on two slides gives two
    * entries. The placeholders of the layout are written into the entry by the shape writer.
    */
   protected String writeLayoutRef(BasicSlide slide) {
      SlideLayout layout = slide.getSlideLayout();
      String layoutType;
      if ((layoutType = this.layoutName(layout)) != null) {
         Element layoutElement = this.layoutSetElement.addElement(new QName("页面版式_B652", this.bodyNs));
         String id = ValueParser.toId(this.idCounter++);
         layoutElement.addAttribute("标识符_6B0D", id);
         layoutElement.addElement(new QName("布局类型_6BE2", this.bookmarkNs)).addText(layoutType);
         ((SlideShapeWriter)this.fieldHandler).writeLayoutHolders(layoutElement, layout);
         return id;
      } else {
         return null;
      }
   }
}
