/*
 * Turns the slide, master, handout and notes records of a binary presentation stream into model
 * pages, paragraph styles, list levels, comments and animations. Masters are referenced from
 * readSlideContainer instance 16 and read at once through readPendingMasters. Slides are either
 * read at once or queued five ints per slide for readPendingSlides. Notes pages are collected for
 * readNotePages. Each page goes through readSlideRecord, which seeks to its persist offset, builds
 * the page object and walks its children in readSlideTree; that walk dispatches to the layout,
 * transition, color, style, comment and header/footer readers. All of these share one stream
 * position, the importer's recordHeader array and many mutable fields, so calls run strictly one
 * after another, and each slide master owns an 18-column block of styles in the auxiliary sheet
 * indexed by masterCount.
 */
package emo.fc.f.animation;

import emo.fc.ppt.animation.ShapeKindCheck;

import com.android.java.awt.Color;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.SlideLayout;
import emo.fc.FCMethods;
import emo.fc.ReadTask;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.SlideRecordReader;
import emo.commonkit.BitFlags;
import emo.graphics.objects.PComment;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideMaster;
import emo.pg.model.slide.TitleMaster;
import emo.pg.ptext.DefaultAttributes;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads the slides, masters and notes of a binary presentation into the model.
 */
public class PptSlideReader {
   /**
    * Number of slide masters finished. While master n (from 0) is read, its styles occupy columns
    * (n+1)*18 to (n+1)*18+17: for the first master, 18 to 35, with title levels from 18 and body
    * levels from 27. After readSlideRecord increments the count, masterCount*18 names that same
    * block.
    */
   private short masterCount;
   private ESimpleAttributeSet currentAttrs;
   /**
    * Last size read by readFontAttributes after clamping to 1..1638. readHalfBodySizes and
    * readQuarterBodySizes preset it to -1, so a level whose run carries no size is recorded as -1.
    */
   private short fontSize;
   /**
    * Font sizes of the slide master being read, created anew for each slide master and filled five
    * at a time by the size readers. It is stored in outlineBuilder.objectMap under the master's
    * refId and reused by title masters paired with that master.
    */
   private IntList fontSizeList;
   /**
    * Maps a master's refId to the first column of its 18-column style block. Slides read the entry
    * for their layoutRef in readSlideTree, so a master must be registered here before its slides
    * are read.
    */
   protected HashMap<Integer, Integer> styleOffsets;
   private AnimationBuilder animationBuilder;
   /**
    * Passed to the shape reader for each page. It is cleared at the start of readSlideRecord and
    * set from bit 2 of the layout flags only on non-master pages.
    */
   private boolean showFlag;
   /**
    * Position from which a slide's remaining records are read. readUntilEnd sets it on entry,
    * readShapeRecords moves it past consumed text, and readPendingSlides loads it from the queued
    * entry.
    */
   private int resumePos;
   /**
    * End bound for readShapeRecords' text search. It starts as the slide's end and is lowered to
    * the start of the next type 1011 record when one is met, so the search never runs into the
    * next slide's records.
    */
   private int recordEnd;
   /**
    * Set once readShapeRecords has handed a text record to the outline builder for the current
    * child; cleared before each child.
    */
   private boolean recordFound;
   /**
    * List level for the paragraph being parsed. Null means no bullet field has been seen yet;
    * readParagraphAttributes creates one on the first bullet-related bit and then registers it
    * through outlineBuilder.createBulletEntry.
    */
   ListLevel bulletInfo;
   /**
    * Bit 2 of the paragraph's bullet flag word. When set, a stored bullet color is written
    * straight into the bullet character attributes; otherwise the color keys are removed there.
    */
   boolean customBulletColor;
   /**
    * Four ints per entry, written by readSlideGroup: the stream position after a trailing type
    * 5003 header, the style column masterCount*18+18, that record's end, and titleMasterCount at
    * that moment.
    */
   protected IntList pendingStyles;
   /**
    * While true, readParagraphAttributes writes into the currentAttrs the title readers prepared.
    * It does not replace that set for levels 0 and 1 or clone it for deeper levels.
    */
   private boolean styleMode;
   /**
    * Bit 1 of the second int of a slide reference. While a slide is read it is passed to
    * outlineBuilder.setCollapseFlag and turned off again afterwards.
    */
   private boolean hasNotesFlag;
   /**
    * Style column taken by getCellAttributes from attribute -10 of a paragraph style. readBullets
    * stores or clones list levels at this column right after the lookup.
    */
   private int styleIndex;
   /**
    * Level-1 bullet color kept for level 2: an Integer scheme index 0..7 or a Color. It is cleared
    * whenever a level-1 paragraph is parsed.
    */
   private Object bulletColor;
   /**
    * Bullet font of the last paragraph that stored one. It is reset at level 1 and reused by later
    * levels that omit a font field.
    */
   private String bulletFontName;
   /**
    * Zero when nothing waits. Otherwise it holds the header start of a type-64 header/footer
    * format record met before the notes master existed; that record is replayed after the notes
    * master (pageKind 3) is read.
    */
   private int deferredPos;
   private SlideShowReader context;
   /**
    * Queue of deferred slides, five ints each: objectId, refId, notes flag (1 or 0), the position
    * after the slide reference and the container end. Entry i begins at index i*5.
    */
   public IntList slideRecords;
   private boolean deferred = false;
   /**
    * Number of queued slides already read; readPendingSlides resumes at slideRecords index
    * processedCount*5.
    */
   private int processedCount = 0;
   /**
    * Key is a slide's refId (the stored value minus 256), value its column in row 104. The same
    * map object is handed to the outline builder in the constructor.
    */
   protected HashMap<Integer, Integer> slideIndexByKey = new HashMap<>(25);
   /**
    * Maps a slide master's refId to its column in row 101; used to resolve the layoutRef of slides
    * and title masters.
    */
   private HashMap<Integer, Integer> slideMasterMap = new HashMap<>();
   /**
    * For paragraph levels 0..5, the bullet indent [0] and text indent [1], already divided by 8.
    * The style readers fill it when storeIndents is set, and later runs that give only one of the
    * two take the other from here.
    */
   private float[][] indentTable = new float[6][2];
   private RandomAccessStream stream;
   private Presentation presentation;
   private SlideRecordReader shapeFactory;
   private PptImporter docContext;
   /**
    * -1 when no animation group is pending. Otherwise it is the stream position just after a type
    * 5003 header, and the readers seek 8 bytes before it so AnimationBuilder gets the whole
    * record.
    */
   private int animStartPos;
   private WPDocument outlineDoc;
   WPStyleManager attrManager;
   protected FcDocumentBuilder outlineBuilder;
   /**
    * Persist id of the page to read, looked up in docContext.persistDirectory by readSlideRecord.
    */
   protected int objectId;
   /**
    * Reference id of the page. For slides and notes pages it is the header value minus 256;
    * readPendingMasters adds 256 back, so master refIds are the raw value that layout atoms carry.
    */
   protected int refId;
   protected BasicSlide currentSlide;
   /**
    * Set when the current slide's header/footer records carry a date string, so
    * readHeaderFooterFormat does not blank it; footerSet does the same for footer text.
    */
   private boolean dateTimeSet;
   private boolean footerSet;
   private SlideLayout layout;
   /**
    * Kind of page being read: 0 slide master, 1 title master (reached by incrementing 0), 2
    * handout master, 3 notes master, 4 slide, 5 notes page.
    */
   private int pageKind;
   /**
    * Extra color schemes (instance 96) collected while a slide master is read. The list is created
    * only for pageKind 0 and cleared at the end of every readSlideRecord.
    */
   private Vector<ColorScheme> colorSchemes;
   /**
    * objectId/refId pairs of masters, collected by readSlideContainer and consumed two at a time
    * by readPendingMasters.
    */
   private IntList masterRefs;
   /**
    * objectId/refId pairs of notes pages, collected by readSlideContainer and read later by
    * readNotePages.
    */
   private IntList noteRefs;
   private int titleMasterCount;
   protected int slideCount;
   /**
    * Position just after the last type 1036 record seen in readSlideTree. readSlideRecord seeks
    * here before handing the page to the shape reader.
    */
   private int savedPos;
   /**
    * Set from bit 1 of a layout atom's or notes atom's flags. readColorSchemeRecord then takes the
    * master's scheme column instead of reading the stored scheme.
    */
   private boolean colorOverride;
   /**
    * Master reference read from the layout atom. It selects the slide's master, style block,
    * bullet base and scheme column.
    */
   private int layoutRef;
   /**
    * Maps a title master's refId to its column in row 101; created when the first title master is
    * read.
    */
   private HashMap<Integer, Integer> titleMasterMap;

   /**
    * Creates the outline document that receives all slide text and registers it with the
    * presentation. List updates in it stay forbidden from here until dispose turns them back on.
    * The outline builder is built over the same stream, outline row and document, and receives
    * this reader's slideIndexByKey map.
    */
   public PptSlideReader(SlideShowReader context, RandomAccessStream stream, Presentation presentation, PptImporter importer) {
      this.context = context;
      this.stream = stream;
      this.presentation = presentation;
      this.shapeFactory = importer.drawingContainer;
      this.docContext = importer;
      this.animStartPos = -1;
      this.outlineDoc = new WPDocument(importer.document, 8);
      this.outlineDoc.setInstantSave(false);
      BNUtility.setForbidListUpdate(this.outlineDoc, true);
      presentation.setOutlineDoc(this.outlineDoc);
      this.attrManager = (WPStyleManager)this.outlineDoc.getAttributeStyleManager();
      ShapeKindCheck.setNoSpaceForShift(this.outlineDoc, this.attrManager);
      this.outlineBuilder = new FcDocumentBuilder(stream, presentation.getOutlineRow(), this.outlineDoc, this.attrManager, this.slideIndexByKey, context, importer);
   }

   // Reads the slide's remaining records up to end, stopping early at the next slide reference (1011).
   private int readUntilEnd(int end) throws IOException {
      // Bounds for readShapeRecords: resumePos starts at the current position and recordEnd at
      // end.
      this.resumePos = this.stream.getPosition();
      this.recordEnd = end;

      while(this.stream.getPosition() < end) {
         // While the builder has a child list, queued children are served before any further
         // records are skipped. An empty list falls back to plain skipping, the same as no list.
         if (this.outlineBuilder.pendingChildren != null) {
            int count;
            if ((count = this.outlineBuilder.pendingChildren.size()) <= 0) {
               ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
               if (this.docContext.recordHeader[1] == 1011) {
                  // Stops at the next slide reference and returns the start of its header,
                  // stepping back over the 8 bytes just read; the caller continues from there.
                  return this.stream.getPosition() - 8;
               }

               this.stream.seek(this.docContext.recordHeader[3]);
            } else {
               // Children are taken from the front of the list in queue order. Each search clears
               // recordFound and switches the builder to edit mode first.
               for(int index = 0; index < count; ++index) {
                  ShapeState child = this.outlineBuilder.pendingChildren.remove(0);
                  this.recordFound = false;
                  this.outlineBuilder.setEditMode(true);
                  this.readShapeRecords(child);
                  // No text record matched this child: its shape object loses its data pointer and
                  // its placeholder type becomes -1.
                  if (!this.recordFound) {
                     ShapeObject solidObject;
                     (solidObject = child.getTextObject().getSolidObject()).setDataByPointer(null);
                     solidObject.setPlaceHolderType(-1);
                  }
               }
            }
         } else {
            ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
            if (this.docContext.recordHeader[1] == 1011) {
               return this.stream.getPosition() - 8;
            }

            this.stream.seek(this.docContext.recordHeader[3]);
         }
      }

      // No further slide reference before end, so the whole span belonged to this slide.
      return end;
   }

   /**
    * Skips type 5001 records, then inside a type 5002 record looks for an instance-16 entry
    * followed by a type 5003 group. That group holds the protection flag and the comments and
    * marks where animation data starts. After such a group the method calls itself for the next
    * run, and a trailing 5003 record is queued in pendingStyles. The stream is left at endPos.
    */
   private void readSlideGroup() throws IOException {
      int endPos = this.stream.getPosition();
      ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
      // endPos follows the start of the first header that is not type 5001, so a record of another
      // type is left unread for the caller.
      while(this.docContext.recordHeader[1] == 5001) {
         this.stream.seekRelative(this.docContext.recordHeader[2]);
         endPos = this.stream.getPosition();
         ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
      }

      {
         // For type 5002 the first inner header is skipped whole; its instance decides whether the
         // group after it is examined.
         if (this.docContext.recordHeader[1] == 5002) {
            ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
            int instance = this.docContext.recordHeader[2];
            int atomEnd = this.docContext.recordHeader[3];
            this.stream.seek(atomEnd);
            if (instance == 16) {
               ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
               int groupType = this.docContext.recordHeader[1];
               int groupEnd = this.docContext.recordHeader[3];
               if (groupType == 5003) {
                  // animStartPos marks this group. The page readers later seek 8 bytes before it
                  // to parse the animations.
                  this.animStartPos = this.stream.getPosition();

                  // Walks the group's child records. Each iteration ends by seeking to the child's
                  // end, so unknown children are passed over without parsing.
                  for(int commentIndex = 0; this.stream.getPosition() < groupEnd; this.stream.seek(this.docContext.recordHeader[3])) {
                     ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
                     if (this.docContext.recordHeader[1] == 12010) {
                        // Bit 0 of a type 12010 record marks the page protected, applied only when
                        // the page is a master (model type 0 or 1).
                        if (BitFlags.isBitSet(this.stream.readInt(), 0) && (this.currentSlide.getModelType() == 0 || this.currentSlide.getModelType() == 1)) {
                           ((MainMaster)this.currentSlide).setProtected(true);
                        }
                     } else if (this.docContext.recordHeader[1] == 12000) {
                        // Comments are numbered within the page in the order their type 12000
                        // records appear.
                        this.readComment(commentIndex, this.docContext.recordHeader[3]);
                        ++commentIndex;
                     }
                  }

                  this.stream.seek(groupEnd);
                  // Continues with the record after the group, which may start another 5001/5002
                  // run.
                  this.readSlideGroup();
               }
            }

            ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
            int type = this.docContext.recordHeader[1];
            endPos = this.docContext.recordHeader[3];
            if (type == 5003) {
               if (this.pendingStyles == null) {
                  this.pendingStyles = new IntList();
               }

               // Queues the location of a trailing 5003 record as four ints; see pendingStyles.
               this.pendingStyles.add(this.stream.getPosition());
               this.pendingStyles.add(this.masterCount * 18 + 18);
               this.pendingStyles.add(endPos);
               this.pendingStyles.add(this.titleMasterCount);
            }
         }

         // Leaves the stream at the end of the last record examined, or at the first non-5001
         // header when no 5002 record followed.
         this.stream.seek(endPos);
      }

   }

   // Maps the stored effect and direction to the model's transition type.
   private void setTransition(int direction, int effect, int speed) {
      // effect selects the family and direction its variant. For example, effect 4 with direction
      // 2 gives 11 and effect 13 with direction 0 gives 33. A direction outside a family's list
      // gives 0, and an unlisted effect falls to 58 like effects 1, 12, 14-16, 24 and 25.
      byte transitionType;
      switch (effect) {
         case 0:
            if (direction == 0) {
               transitionType = 17;
            } else if (direction == 1) {
               transitionType = 18;
            } else {
               transitionType = 0;
            }
            break;
         case 1:
         case 12:
         case 14:
         case 15:
         case 16:
         case 24:
         case 25:
         default:
            transitionType = 58;
            break;
         case 2:
            transitionType = (byte)(direction == 1 ? 1 : 2);
            break;
         case 3:
            transitionType = (byte)(direction == 0 ? 5 : 6);
            break;
         case 4:
            switch (direction) {
               case 0:
                  transitionType = 10;
                  break;
               case 1:
                  transitionType = 12;
                  break;
               case 2:
                  transitionType = 11;
                  break;
               case 3:
                  transitionType = 9;
                  break;
               case 4:
                  transitionType = 14;
                  break;
               case 5:
                  transitionType = 16;
                  break;
               case 6:
                  transitionType = 13;
                  break;
               case 7:
                  transitionType = 15;
                  break;
               default:
                  transitionType = 0;
            }
            break;
         case 5:
            transitionType = 19;
            break;
         case 6:
            transitionType = 21;
            break;
         case 7:
            switch (direction) {
               case 0:
                  transitionType = 41;
                  break;
               case 1:
                  transitionType = 43;
                  break;
               case 2:
                  transitionType = 42;
                  break;
               case 3:
                  transitionType = 40;
                  break;
               case 4:
                  transitionType = 45;
                  break;
               case 5:
                  transitionType = 47;
                  break;
               case 6:
                  transitionType = 44;
                  break;
               case 7:
                  transitionType = 46;
                  break;
               default:
                  transitionType = 0;
            }
            break;
         case 8:
            transitionType = (byte)(direction == 0 ? 27 : 28);
            break;
         case 9:
            if (direction == 4) {
               transitionType = 37;
            } else if (direction == 5) {
               transitionType = 39;
            } else if (direction == 6) {
               transitionType = 36;
            } else if (direction == 7) {
               transitionType = 38;
            } else {
               transitionType = 0;
            }
            break;
         case 10:
            if (direction == 0) {
               transitionType = 55;
            } else if (direction == 1) {
               transitionType = 57;
            } else if (direction == 2) {
               transitionType = 56;
            } else if (direction == 3) {
               transitionType = 54;
            } else {
               transitionType = 0;
            }
            break;
         case 11:
            transitionType = (byte)(direction == 1 ? 3 : 4);
            break;
         case 13:
            if (direction == 0) {
               transitionType = 33;
            } else if (direction == 1) {
               transitionType = 32;
            } else if (direction == 2) {
               transitionType = 35;
            } else if (direction == 3) {
               transitionType = 34;
            } else {
               transitionType = 0;
            }
            break;
         case 17:
            transitionType = 30;
            break;
         case 18:
            transitionType = 31;
            break;
         case 19:
            transitionType = 48;
            break;
         case 20:
            if (direction == 0) {
               transitionType = 24;
            } else if (direction == 1) {
               transitionType = 26;
            } else if (direction == 2) {
               transitionType = 25;
            } else if (direction == 3) {
               transitionType = 23;
            } else {
               transitionType = 0;
            }
            break;
         case 21:
            transitionType = (byte)(direction == 0 ? 7 : 8);
            break;
         case 26:
            if (direction == 1) {
               transitionType = 49;
            } else if (direction == 2) {
               transitionType = 50;
            } else if (direction == 3) {
               transitionType = 51;
            } else if (direction == 4) {
               transitionType = 52;
            } else if (direction == 8) {
               transitionType = 53;
            } else {
               transitionType = 0;
            }
            break;
         case 22:
            transitionType = 22;
            break;
         case 23:
            transitionType = 20;
            break;
         case 27:
            transitionType = 29;
      }

      // Speed is stored as read, without mapping.
      this.currentSlide.setTransitionType(transitionType);
      this.currentSlide.setTransitionSpeed(speed);
   }

   /**
    * Reads a type 4058 atom: a date/time format index, then a 16-bit flag word. The index goes
    * through getNumberChar with the notes language when the page is a notes page (model type 3),
    * otherwise with the slide language. A null slide writes the presentation-wide values. Flag
    * bits: 1 shows the date, 8 the number, 16 the header (notes pages only) and 32 the footer.
    */
   private void readHeaderFooterFlags(BasicSlide slide) throws IOException {
      int autoIndex = ShapeKindCheck.getNumberChar(this.stream.readUShort(), slide != null && slide.getModelType() == 3 ? this.outlineBuilder.notesLanguage : this.outlineBuilder.slideLanguage);
      int flags = this.stream.readUShort();
      if (slide == null) {
         this.presentation.setDateTimeAutoIndex(autoIndex);
         this.presentation.setShowDateTime((flags & 1) != 0);
         this.presentation.setAutoUpdateDateTime((flags & 2) != 0);
         this.presentation.setAutoUpdateDateTime((flags & 4) == 0);
         this.presentation.setShowNumber((flags & 8) != 0);
         this.presentation.setShowFooter((flags & 32) != 0);
      } else {
         slide.setDateTimeAutoIndex(autoIndex);
         slide.setShowDateTime((flags & 1) != 0);
         slide.setAutoUpdateDateTime((flags & 2) != 0);
         slide.setAutoUpdateDateTime((flags & 4) == 0);
         slide.setShowNumber((flags & 8) != 0);
         if (slide.getModelType() == 3) {
            slide.setShowHeader((flags & 16) != 0);
         }

         slide.setShowFooter((flags & 32) != 0);
      }

   }

   /**
    * Reads length bytes as length/2 two-byte characters. kind 0 is the date/time text, 16 a
    * notes-page header and 32 the footer; empty text changes nothing. Per-slide date and footer
    * texts set dateTimeSet and footerSet, so readHeaderFooterFormat keeps them.
    */
   private void readHeaderFooterText(int kind, int length, BasicSlide slide) throws IOException {
      String text = this.stream.readString(length / 2, 1);
      if (HtmlUtils.isNotEmpty(text)) {
         if (kind == 0) {
            if (slide == null) {
               this.presentation.setDateTimeString(text);
            } else {
               slide.setDateTimeString(text);
               this.dateTimeSet = true;
            }
         } else if (kind == 16 && slide.getModelType() == 3) {
            slide.setHeaderContent(text);
         } else if (kind == 32) {
            if (slide == null) {
               this.presentation.setFooterContent(text);
            } else {
               slide.setFooterContent(text);
               this.footerSet = true;
            }
         }
      }

   }

   /**
    * Reads a notes atom. The stored key minus 256 looks up a slide in slideIndexByKey (a stored
    * 260 gives key 4), and the notes page takes that slide's column. The page is registered in row
    * 105 only when a notes master exists. Flag bit 0 clear marks the page ignored; bit 1 sets
    * colorOverride.
    */
   private void readSlideColor() throws IOException {
      int slideKey = this.stream.readInt() - 256;
      Integer column;
      if ((column = this.slideIndexByKey.get(slideKey)) != null) {
         this.currentSlide.setCol(column);
         if (this.slideIndexByKey.get(slideKey) != null && this.presentation.getNoteMaster() != null) {
            this.docContext.document.setCellObjectForFC(105, column.intValue(), this.currentSlide);
         }
      }

      short flags = this.stream.readShort();
      if (this.currentSlide != null) {
         if ((flags & 1) != 1) {
            this.currentSlide.setIgnore(true);
         }

         if ((flags & 2) == 2) {
            this.colorOverride = true;
         }
      }

   }

   /**
    * Reads a 16-byte transition atom: slide time and sound reference as ints, then direction,
    * effect, a 16-bit flag word and speed, then 3 skipped bytes. The flags are applied before the
    * effect, so bit 8 below can overwrite the sound setting that setTransitionFlags made.
    */
   private void readTransition() throws IOException {
      int slideTime = this.stream.readInt();
      int soundRef = this.stream.readInt();
      int direction = this.stream.readUByte();
      int effect = this.stream.readUByte();
      int flags = this.stream.readUShort();
      int speed = this.stream.readUByte();
      this.stream.seekRelative(3);
      this.setTransitionFlags(flags);
      this.setTransition(direction, effect, speed);
      if (BitFlags.isBitSet(flags, 4) && soundRef != 0) {
         // With flag bit 4 and a nonzero reference, the sound name comes from styleStore, and each
         // distinct name gets one index in sourceNames. For example, the first slide's sound
         // becomes index 0, a later slide with the same name reuses 0, and a new name gets 1.
         if (this.docContext.styleStore != null && this.docContext.styleStore.get(ColorUtil.valueOf(soundRef)) != null) {
            String soundName = this.docContext.styleStore.get(ColorUtil.valueOf(soundRef)).toString();
            if (this.docContext.sourceNames == null) {
               this.docContext.sourceNames = new Vector<>();
            }

            if (this.docContext.sourceNames.contains(soundName)) {
               this.currentSlide.setTransitionSoundEffectPPt(this.docContext.sourceNames.indexOf(soundName));
            } else {
               this.docContext.sourceNames.add(soundName);
               this.currentSlide.setTransitionSoundEffectPPt(this.docContext.sourceNames.size() - 1);
            }
         }
      }

      if (BitFlags.isBitSet(flags, 8)) {
         this.currentSlide.setTransitionSoundEffect(1);
      }

      this.currentSlide.setTransitionTime(slideTime);
   }

   /**
    * Reads a layout atom: a layout type, eight placeholder-type bytes, the master reference into
    * layoutRef, 4 skipped bytes and a flag word. Flag bits 0 and 1 act as in readSlideColor. Only
    * slides (model type 4) receive a SlideLayout object.
    */
   private void readSlideLayout() throws IOException {
      int[] holderTypes = new int[8];
      int layoutType = this.stream.readInt();

      for(int index = 0; index < 8; ++index) {
         holderTypes[index] = this.stream.readByte();
      }

      this.layoutRef = this.stream.readInt();
      this.stream.seekRelative(4);
      short flags = this.stream.readShort();
      if (!BitFlags.isBitSet(flags, 0)) {
         this.currentSlide.setIgnore(true);
      }

      if (BitFlags.isBitSet(flags, 1)) {
         this.colorOverride = true;
      }

      if (this.pageKind != 0 && this.pageKind != 1) {
         this.showFlag = BitFlags.isBitSet(flags, 2);
      }

      if (this.currentSlide.getModelType() == 4) {
         // Layout type 1 whose placeholders start 14, 0 is rewritten to 13, 14 before it is
         // stored.
         if (layoutType == 1 && holderTypes[0] == 14 && holderTypes[1] == 0) {
            holderTypes[0] = 13;
            holderTypes[1] = 14;
         }

         this.layout = new SlideLayout();
         this.layout.setLayoutType(layoutType);
         this.layout.setHolderType(holderTypes);
         this.currentSlide.setSlideLayout(this.layout);
      }

   }

   /**
    * Skips records up to end and returns the header start of the next type 1011 record, or end if
    * there is none; used to find where each queued slide stops.
    */
   private int skipToEnd(int end) throws IOException {
      while(this.stream.getPosition() < end) {
         ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
         if (this.docContext.recordHeader[1] == 1011) {
            return this.stream.getPosition() - 8;
         }

         this.stream.seek(this.docContext.recordHeader[3]);
      }

      return end;
   }

   // Looks for the text records that belong to the given shape and reads them into the outline.
   private void readShapeRecords(ShapeState shape) throws IOException {
      // Works in two passes. The first walks records from the current position and takes the first
      // type 3999 record whose text type equals the shape's flags; for text type 7 its instance
      // must also equal the shape's level. If nothing was taken, the second pass restarts at
      // resumePos and takes any 3999 record whose inner record is type 4008, 4000 or 1011.
      int flags = shape.getFlags();
      int level = shape.getLevel();
      boolean skipped = false;

      int type;
      do {
         int start = this.stream.getPosition();
         ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
         type = this.docContext.recordHeader[1];
         int instance = this.docContext.recordHeader[0];
         int end = this.docContext.recordHeader[3];
         if (type == 3999) {
            int textType = this.stream.readInt();
            // Example: a shape with flags 7 and level 2 skips a 3999 record of text type 7 and
            // instance 3, and the skip is remembered.
            if (textType != flags || textType == 7 && level != instance) {
               this.stream.seek(end);
               skipped = true;
            } else {
               this.outlineBuilder.setCurrentChild(shape);
               // Steps back 12 bytes, the header plus the 4-byte text type, so readContainer
               // parses the whole record.
               this.stream.seek(this.stream.getPosition() - 12);
               this.outlineBuilder.readContainer(this.recordEnd, false);
               this.recordFound = true;
               // resumePos moves past this text only when nothing was skipped before it; otherwise
               // the skipped records stay in range for later children.
               if (!skipped) {
                  this.resumePos = this.stream.getPosition();
               }
            }
         } else {
            // Next slide's reference: rewind to its header and cap recordEnd there, which ends
            // both passes at this slide.
            if (type == 1011) {
               this.stream.seek(start);
               this.recordEnd = this.stream.getPosition();
               break;
            }

            this.stream.seek(end);
         }
      } while(type != 1011 && this.stream.getPosition() < this.recordEnd && !this.recordFound);

      // Second pass, starting from resumePos. The labeled loop restarts the scan at a new position
      // whenever a 3999 record's inner record has another type. If the first pass already found
      // text, the inner loop does not run.
      RandomAccessStream input = this.stream;
      int position = this.resumePos;

      search:
      while(true) {
         input.seek(position);

         while(!this.recordFound && this.stream.getPosition() < this.recordEnd) {
            ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
            type = this.docContext.recordHeader[1];
            int end = this.docContext.recordHeader[3];
            if (type != 3999) {
               this.stream.seek(end);
            } else {
               int textType = this.stream.readInt();
               ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
               type = this.docContext.recordHeader[1];
               position = this.docContext.recordHeader[3];
               // Not a usable text record: the scan resumes at the end of its inner record.
               if (type != 4008 && type != 4000 && type != 1011) {
                  input = this.stream;
                  continue search;
               }

               this.outlineBuilder.setCurrentChild(shape);
               // Steps back 20 bytes (outer header, text type and inner header), so readContainer
               // starts at the 3999 header.
               this.stream.seek(this.stream.getPosition() - 20);
               this.outlineBuilder.readContainer(this.recordEnd, false);
               this.recordFound = true;
               // Here resumePos advances only for text type 4 whose text is longer than one
               // character.
               if (textType == 4 && this.outlineBuilder.textBox.getText() != null && this.outlineBuilder.textBox.getText().length() > 1) {
                  this.resumePos = this.stream.getPosition();
               }
            }
         }

         return;
      }
   }

   // Reads a character run's TextCFException (a text's StyleTextPropAtom) into attrs: only what its masks give.
   void readCharacterRun(ESimpleAttributeSet attrs) throws IOException {
      // Swaps in attrs, reads in masked-only mode, and restores the previous currentAttrs even
      // when the read throws.
      ESimpleAttributeSet saved = this.currentAttrs;
      this.currentAttrs = attrs;
      try {
         this.readFontAttributes(false, true);
      } finally {
         this.currentAttrs = saved;
      }
   }

   /**
    * Reads one character run: a 32-bit mask, then the field of each set bit in stream order. The
    * low 16 bits bring a style word: with maskedOnly false all five style bits apply, with true
    * only those whose mask bit is set. Bits 16, 21 and 22 index context.strings for font names,
    * bit 23 is skipped, 17 gives the size, 18 the color and 19 the script offset.
    */
   private void readFontAttributes(boolean checkPadding, boolean maskedOnly) throws IOException {
      this.attrManager.setText_22font_flag(this.currentAttrs, 2);
      int mask = this.stream.readInt();
      if ((65535 & mask) != 0) {
         short styleFlags = this.stream.readShort();
         if (!maskedOnly || maskedOnly && BitFlags.isBitSet(mask, 0)) {
            this.attrManager.setBold(this.currentAttrs, BitFlags.isBitSet(styleFlags, 0));
         }

         if (!maskedOnly || maskedOnly && BitFlags.isBitSet(mask, 1)) {
            this.attrManager.setItalic(this.currentAttrs, BitFlags.isBitSet(styleFlags, 1));
         }

         if (!maskedOnly || maskedOnly && BitFlags.isBitSet(mask, 2)) {
            this.attrManager.setUnderlineType(this.currentAttrs, BitFlags.isBitSet(styleFlags, 2) ? 2 : 0);
         }

         if (!maskedOnly || maskedOnly && BitFlags.isBitSet(mask, 4)) {
            this.attrManager.setShadow(this.currentAttrs, BitFlags.isBitSet(styleFlags, 4));
         }

         if (!maskedOnly || maskedOnly && BitFlags.isBitSet(mask, 9)) {
            this.attrManager.setEmboss(this.currentAttrs, BitFlags.isBitSet(styleFlags, 9));
         }
      } else if (checkPadding && this.stream.readShort() != 128) {
         this.stream.seek(this.stream.getPosition() - 2);
      }

      if (BitFlags.isBitSet(mask, 16)) {
         short fontIndex = this.stream.readShort();
         if (fontIndex >= 0 && fontIndex < this.context.strings.size()) {
            this.attrManager.setLatinName(this.currentAttrs, this.context.strings.get(fontIndex));
         }
      }

      if (BitFlags.isBitSet(mask, 21)) {
         short fontIndex = this.stream.readShort();
         // An out-of-range Asian font index falls back to a fixed name, whereas out-of-range Latin
         // and complex-script indexes leave the attribute untouched.
         if (fontIndex >= 0 && fontIndex < this.context.strings.size()) {
            this.attrManager.setAsiaName(this.currentAttrs, this.context.strings.get(fontIndex));
         } else {
            this.attrManager.setAsiaName(this.currentAttrs, "\u5b8b\u4f53");
         }
      }

      if (BitFlags.isBitSet(mask, 22)) {
         short fontIndex = this.stream.readShort();
         if (fontIndex >= 0 && fontIndex < this.context.strings.size()) {
            this.attrManager.setComplexTextName(this.currentAttrs, this.context.strings.get(fontIndex));
         }
      }

      if (BitFlags.isBitSet(mask, 23)) {
         this.stream.seekRelative(2);
      }

      // The size is clamped to 1..1638: a stored 0 or negative value becomes 1, and 2000 becomes
      // 1638. The same value is set for complex text and kept in fontSize.
      if (BitFlags.isBitSet(mask, 17)) {
         this.fontSize = this.stream.readShort();
         if (this.fontSize <= 0) {
            this.fontSize = 1;
         }

         short size;
         if ((size = this.fontSize) > 1638) {
            size = 1638;
         }

         this.fontSize = size;
         this.attrManager.setFontSize(this.currentAttrs, size);
         this.attrManager.setFontSizeComplexText(this.currentAttrs, this.fontSize);
      }

      // Color comes through readBackground. Type 0..7 is a scheme index and drops key -303; any
      // other type uses backgroundColor with scheme -1.
      if (BitFlags.isBitSet(mask, 18)) {
         this.docContext.readBackground(this.stream);
         byte colorIndex = this.docContext.backgroundType;
         if (colorIndex >= 0 && colorIndex <= 7) {
            this.attrManager.setFontColorScheme(this.currentAttrs, colorIndex);
            this.currentAttrs.removeAttribute(-303);
         } else {
            this.attrManager.setFontColor(this.currentAttrs, this.docContext.backgroundColor);
            this.attrManager.setFontColorScheme(this.currentAttrs, -1);
         }
      }

      // Only the sign of the offset is kept: positive gives script type 1, negative 2, zero 0.
      if (BitFlags.isBitSet(mask, 19)) {
         short offset = this.stream.readShort();
         if (offset > 0) {
            this.attrManager.setScriptType(this.currentAttrs, 1);
         } else if (offset < 0) {
            this.attrManager.setScriptType(this.currentAttrs, 2);
         } else {
            this.attrManager.setScriptType(this.currentAttrs, 0);
         }
      }

   }

   /**
    * Reads one paragraph run: a 32-bit mask, then the field of each set bit in stream order. The
    * fields are bullet flags (bits 0-3), bullet character (7), bullet font (4), size (6), color
    * (5), alignment (11), line spacing (12), space before (13) and after (14), indents (8, 10),
    * bit 15, tabs (20), bit 16, wrap flags (17-19) and direction (21). Bullet data goes to
    * bulletInfo and outlineBuilder.charAttrs, paragraph data to currentAttrs. Only
    * readOutlineLevels passes applyToFirstLevel.
    */
   private void readParagraphAttributes(int level, boolean storeIndents, boolean applyToFirstLevel) throws IOException {
      // Outside style mode, levels 0 and 1 start from an empty set and deeper levels clone the
      // previous level's set, so each level inherits what the level above it set.
      if (!this.styleMode) {
         if (this.bulletInfo == null) {
            this.bulletInfo = new ListLevel(-1);
            this.outlineBuilder.resetCharAttrs();
         }

         if (level != 0 && level != 1) {
            this.currentAttrs = (ESimpleAttributeSet)this.currentAttrs.clone();
         } else {
            this.currentAttrs = new ESimpleAttributeSet();
         }
      }

      this.attrManager.setParaLevel(this.currentAttrs, level);
      this.attrManager.setHyperlinkFontColorScheme(this.currentAttrs, 6);
      this.attrManager.setTouchedHyperlinkFontColorScheme(this.currentAttrs, 7);
      int mask = this.stream.readInt();
      int bulletFlags;
      // Any of mask bits 0-3 brings a 16-bit bullet flag word. Its bit 0 turns the bullet on
      // (number type 23) or hides it, and its bit 2 selects a custom bullet color.
      if ((mask & 15) != 0) {
         bulletFlags = this.stream.readShort();
         if (BitFlags.isBitSet(mask, 0)) {
            if (BitFlags.isBitSet(bulletFlags, 0)) {
               if (this.bulletInfo == null) {
                  this.bulletInfo = new ListLevel(-1);
               }

               this.bulletInfo.setNumberType((byte)23);
               this.attrManager.setHideBulletNumber(this.currentAttrs, false);
            } else {
               this.attrManager.setHideBulletNumber(this.currentAttrs, true);
            }

            this.customBulletColor = BitFlags.isBitSet(bulletFlags, 2);
            // Without a custom color, the bullet character attributes lose keys -303 and -7, or
            // are created empty.
            if (!this.customBulletColor) {
               if (this.outlineBuilder.charAttrs == null) {
                  this.outlineBuilder.charAttrs = new ESimpleAttributeSet();
               } else {
                  this.outlineBuilder.charAttrs.removeAttribute(-303);
                  this.outlineBuilder.charAttrs.removeAttribute(-7);
               }
            }
         } else if (applyToFirstLevel && level == 1) {
            this.attrManager.setHideBulletNumber(this.currentAttrs, true);
         }
      } else {
         // Same rule when only mask bits 4-7 are set and no flag word was stored.
         if (applyToFirstLevel && (mask & 255) != 0 && level == 1) {
            this.attrManager.setHideBulletNumber(this.currentAttrs, true);
         }

         // 65536 marks that no bullet flags were stored
         bulletFlags = 65536;
      }

      // The bullet character is read for bit 7, otherwise inherited from the current list level's
      // first character, otherwise the default.
      char[] bulletChars = new char[]{'\u2022'};
      if (BitFlags.isBitSet(mask, 7)) {
         if (this.bulletInfo == null) {
            this.bulletInfo = new ListLevel(-1);
         }

         bulletChars[0] = (char)this.stream.readShort();
      } else if (this.bulletInfo != null) {
         char[] levelChars = this.bulletInfo.getBulletChars();
         if (levelChars.length >= 1) {
            bulletChars[0] = levelChars[0];
         }
      }

      // Level 1 forgets the bullet font of earlier paragraphs; bulletColor is reset the same way
      // below.
      if (level == 1 && this.bulletFontName != null) {
         this.bulletFontName = null;
      }

      if (BitFlags.isBitSet(mask, 4)) {
         if (this.bulletInfo == null) {
            this.bulletInfo = new ListLevel(-1);
         }

         short fontIndex = this.stream.readShort();
         if (fontIndex >= 0 && fontIndex < this.context.strings.size()) {
            String fontName = this.bulletFontName = this.context.strings.get(fontIndex);
            // The font is applied to the bullet when flag bit 1 is set, or when no flag word came
            // and the bullet attributes already carry key 106; otherwise key 106 is removed.
            // Either way the name is kept in bulletFontName.
            if (bulletFlags == 65536 && AttributeUtil.hasAttribute(this.outlineBuilder.charAttrs, 106) || BitFlags.isBitSet(bulletFlags, 1)) {
               ShapeKindCheck.applyBulletFont(bulletChars[0], this.attrManager, fontName, this.outlineBuilder.charAttrs);
            } else {
               this.outlineBuilder.charAttrs.removeAttribute(106);
            }
         }
      } else if (BitFlags.isBitSet(bulletFlags, 1) || !BitFlags.isBitSet(mask, 1) && !BitFlags.isBitSet(bulletFlags, 1) && this.bulletFontName != null) {
         ShapeKindCheck.applyBulletFont(bulletChars[0], this.attrManager, this.bulletFontName, this.outlineBuilder.charAttrs);
      } else if (bulletFlags == 65536 || BitFlags.isBitSet(bulletFlags, 1)) {
         if (BitFlags.isBitSet(mask, 7) && FontUtil.isAsianChar(bulletChars[0], false, 65)) {
            String latinName = this.attrManager.getLatinName(this.outlineBuilder.charAttrs);
            this.attrManager.setAsiaName(this.outlineBuilder.charAttrs, latinName);
         }
      } else {
         this.outlineBuilder.charAttrs.removeAttribute(106);
      }

      boolean symbolBullet = false;
      // Codes 8226 and 8211 in one of the four listed fonts mark the entry as a symbol bullet,
      // collected in docContext.bulletTable below.
      if (bulletChars[0] == 8226 || bulletChars[0] == 8211) {
         String latinName = this.attrManager.getLatinName(this.outlineBuilder.charAttrs);
         if (latinName.equals("Wingdings") || latinName.equals("Monotype Sorts") || latinName.equals("Symbol") || latinName.equals("Times New Roman")) {
            symbolBullet = true;
         }
      }

      if (this.bulletInfo != null && BitFlags.isBitSet(mask, 7)) {
         this.bulletInfo.setNumberText(bulletChars);
      }

      if (BitFlags.isBitSet(mask, 6)) {
         if (this.bulletInfo == null) {
            this.bulletInfo = new ListLevel(-1);
         }

         // The size is kept when flag bit 3 is set, or when no flag word came and the level's
         // scale is not -1. Otherwise its 2 bytes are skipped and the size becomes -1.
         if (BitFlags.isBitSet(bulletFlags, 3) || bulletFlags == 65536 && this.bulletInfo.getScale() != -1) {
            this.bulletInfo.setSizePercent(this.stream.readShort());
         } else {
            this.stream.seekRelative(2);
            this.bulletInfo.setSizePercent(-1);
         }
      }

      if (level == 1 && this.bulletColor != null) {
         this.bulletColor = null;
      }

      // Bullet color (bit 5). With a custom color it goes into the bullet attributes. Otherwise
      // only level 1 reads it into bulletColor (deeper levels skip its 4 bytes), and outside the
      // outline reader both color keys are removed.
      if (BitFlags.isBitSet(mask, 5)) {
         if (this.bulletInfo == null) {
            this.bulletInfo = new ListLevel(-1);
         }

         if (this.customBulletColor) {
            this.docContext.readBackground(this.stream);
            byte colorIndex = this.docContext.backgroundType;
            if (colorIndex < 0 || colorIndex > 7) {
               this.attrManager.setFontColor(this.outlineBuilder.charAttrs, this.docContext.backgroundColor);
               this.outlineBuilder.charAttrs.removeAttribute(-7);
            } else {
               this.attrManager.setFontColorScheme(this.outlineBuilder.charAttrs, colorIndex);
               this.outlineBuilder.charAttrs.removeAttribute(-303);
            }
         } else {
            if (level == 1) {
               this.docContext.readBackground(this.stream);
               byte colorIndex = this.docContext.backgroundType;
               if (colorIndex >= 0 && colorIndex <= 7) {
                  this.bulletColor = (int)colorIndex;
                  if (applyToFirstLevel) {
                     this.attrManager.setFontColorScheme(this.outlineBuilder.charAttrs, this.docContext.backgroundType);
                  }
               } else {
                  Color color = this.docContext.backgroundColor;
                  this.bulletColor = color;
                  if (applyToFirstLevel) {
                     this.attrManager.setFontColor(this.outlineBuilder.charAttrs, color);
                  }
               }
            } else {
               this.stream.seekRelative(4);
            }

            if (!applyToFirstLevel) {
               this.outlineBuilder.charAttrs.removeAttribute(-7);
               this.outlineBuilder.charAttrs.removeAttribute(-303);
            }
         }
      } else if (level == 2) {
         Object color = this.bulletColor;
         if (color != null && this.customBulletColor) {
            if (color instanceof Color) {
               this.attrManager.setFontColor(this.outlineBuilder.charAttrs, (Color)color);
            } else {
               this.attrManager.setFontColorScheme(this.outlineBuilder.charAttrs, (Integer)color);
            }
         }
      }

      // Each parsed bullet is registered with the builder. Entries whose scale is -1 are listed in
      // titleTable and symbol bullets in bulletTable; both tables start with room for 30.
      if (this.bulletInfo != null) {
         int entry = this.outlineBuilder.createBulletEntry(this.currentAttrs, this.bulletInfo);
         if (this.bulletInfo.getScale() == -1) {
            if (this.docContext.titleTable == null) {
               this.docContext.titleTable = new IntList(30);
            }

            this.docContext.titleTable.add(entry);
         }

         if (symbolBullet) {
            if (this.docContext.bulletTable == null) {
               this.docContext.bulletTable = new IntList(30);
            }

            this.docContext.bulletTable.add(entry);
         }
      }

      if (BitFlags.isBitSet(mask, 11)) {
         this.attrManager.setParaAlignType(this.currentAttrs, this.stream.readShort());
      }

      // A negative value is in eighths and capped at 3064: -160 gives value 20.0 with type 4.
      // Values 100, 150 and 200 map to types 0, 1 and 2. Any other positive value is a multiple,
      // e.g. 120 gives 1.2 with type 5.
      if (BitFlags.isBitSet(mask, 12)) {
         short lineSpace;
         if ((lineSpace = this.stream.readShort()) < 0) {
            int points = Math.abs(lineSpace);
            if (points > 3064) {
               points = 3064;
            }

            this.attrManager.setParaLineSpaceType(this.currentAttrs, 4);
            this.attrManager.setParaLineSpaceValue(this.currentAttrs, (float)points / 8.0F);
         } else if (lineSpace == 100) {
            this.attrManager.setParaLineSpaceType(this.currentAttrs, 0);
         } else if (lineSpace == 150) {
            this.attrManager.setParaLineSpaceType(this.currentAttrs, 1);
         } else if (lineSpace == 200) {
            this.attrManager.setParaLineSpaceType(this.currentAttrs, 2);
         } else {
            this.attrManager.setParaLineSpaceType(this.currentAttrs, 5);
            this.attrManager.setParaLineSpaceValue(this.currentAttrs, (float)lineSpace / 100.0F);
         }
      }

      // Zero or negative is an absolute amount in eighths (-48 gives 6.0); positive is in
      // hundredths by character (150 gives 1.5). Space after follows the same rule.
      if (BitFlags.isBitSet(mask, 13)) {
         short spaceBefore = this.stream.readShort();
         if (spaceBefore <= 0) {
            this.attrManager.setParaBeforeSpace(this.currentAttrs, (float)Math.abs(spaceBefore) / 8.0F);
         } else {
            this.attrManager.setParaBeforeSpaceByChar(this.currentAttrs, (float)spaceBefore / 100.0F);
         }
      }

      if (BitFlags.isBitSet(mask, 14)) {
         short spaceAfter = this.stream.readShort();
         if (spaceAfter <= 0) {
            this.attrManager.setParaAfterSpace(this.currentAttrs, (float)Math.abs(spaceAfter) / 8.0F);
         } else {
            this.attrManager.setParaAfterSpaceByChar(this.currentAttrs, (float)spaceAfter / 100.0F);
         }
      }

      // Each indent comes from the stream in eighths when its bit is set, otherwise from
      // indentTable for this level. With storeIndents the pair is saved back. indentTable has rows
      // 0..5 only.
      if (BitFlags.isBitSet(mask, 8) || BitFlags.isBitSet(mask, 10)) {
         float textIndent;
         if (BitFlags.isBitSet(mask, 8)) {
            textIndent = (float)this.stream.readUShort() / 8.0F;
         } else {
            textIndent = this.indentTable[level][1];
         }

         float bulletIndent;
         if (BitFlags.isBitSet(mask, 10)) {
            bulletIndent = (float)this.stream.readUShort() / 8.0F;
         } else {
            bulletIndent = this.indentTable[level][0];
         }

         if (storeIndents) {
            this.indentTable[level][0] = bulletIndent;
            this.indentTable[level][1] = textIndent;
         }

         // The smaller indent becomes the left indent and the difference the special indent.
         // Bullet 36 over text 0 gives left 0, type 1, value 36; bullet 0 with text 27 gives left
         // 0, type 2, value 27.
         if (bulletIndent > textIndent) {
            this.attrManager.setParaLeftIndent(this.currentAttrs, textIndent);
            this.attrManager.setParaSpecialIndentType(this.currentAttrs, 1);
            this.attrManager.setParaSpecialIndentValue(this.currentAttrs, bulletIndent - textIndent);
         } else {
            this.attrManager.setParaLeftIndent(this.currentAttrs, bulletIndent);
            this.attrManager.setParaSpecialIndentType(this.currentAttrs, 2);
            this.attrManager.setParaSpecialIndentValue(this.currentAttrs, textIndent - bulletIndent);
         }
      }

      if (BitFlags.isBitSet(mask, 15)) {
         this.stream.seekRelative(2);
      }

      // Tab stops are passed over: a count followed by four bytes each, so 3 tabs skip 12 bytes.
      if (BitFlags.isBitSet(mask, 20)) {
         short tabCount = this.stream.readShort();
         this.stream.seekRelative(tabCount * 4);
      }

      if (BitFlags.isBitSet(mask, 16)) {
         this.attrManager.setChineseAlignType(this.currentAttrs, ShapeKindCheck.mapSoundFlag(this.stream.readShort()));
      }

      // Bits 17, 18 and 19 share one 16-bit word. Each sets its attribute only when its own mask
      // bit is on, and bit 18 is stored inverted.
      if (BitFlags.isBitSet(mask, 17) || BitFlags.isBitSet(mask, 18) || BitFlags.isBitSet(mask, 19)) {
         short wrapFlags = this.stream.readShort();
         if (BitFlags.isBitSet(mask, 17)) {
            this.attrManager.setControlStartEndChar(this.currentAttrs, BitFlags.isBitSet(wrapFlags, 0));
         }

         if (BitFlags.isBitSet(mask, 18)) {
            this.attrManager.setAllowEnglishNewLineInWord(this.currentAttrs, !BitFlags.isBitSet(wrapFlags, 1));
         }

         if (BitFlags.isBitSet(mask, 19)) {
            this.attrManager.setAllowPunctuationOverflow(this.currentAttrs, BitFlags.isBitSet(wrapFlags, 2));
         }
      }

      if (BitFlags.isBitSet(mask, 21)) {
         this.attrManager.setDirection(this.currentAttrs, this.stream.readShort());
      }

   }

   /**
    * Reads header/footer child records up to end: type 4058 for flags and 4026 for texts keyed by
    * instance. The loop also ends when a record does not move the position forward, so a
    * zero-length header cannot repeat forever.
    */
   private void readHeaderFooterRecords(int end, BasicSlide slide) throws IOException {
      int start;
      do {
         start = this.stream.getPosition();
         ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
         int instance = this.docContext.recordHeader[0];
         int type = this.docContext.recordHeader[1];
         int length = this.docContext.recordHeader[2];
         int recordEnd = this.docContext.recordHeader[3];
         if (type == 4058) {
            this.readHeaderFooterFlags(slide);
         } else if (type == 4026) {
            this.readHeaderFooterText(instance, length, slide);
         }

         this.stream.seek(recordEnd);
      } while(this.stream.getPosition() < end && this.stream.getPosition() > start);

   }

   /**
    * Looks up the paragraph style in row 50 and takes its attribute -10 as styleIndex. It returns
    * the list level in row 53 at that index, which may be null; styleIndex stays set for the
    * caller.
    */
   private ListLevel getCellAttributes(int column) {
      short[] attributes = (short[])this.docContext.auxSheet.getCellObjectForFC(50, column);
      this.styleIndex = this.attrManager.getAttribute(attributes, -10);
      return (ListLevel)this.docContext.auxSheet.getCellObjectForFC(53, this.styleIndex);
   }

   /**
    * Parses text in the form readComment builds. It returns 0 for empty text or when parsing
    * fails, so a comment with an unreadable date gets time 0.
    */
   private long parseDate(String text) {
      long time = 0L;

      try {
         if (!HtmlUtils.isNotEmpty(text)) {
            return 0L;
         }

         time = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")).parse(text).getTime();
      } catch (ParseException ignored) {
      }

      return time;
   }

   /**
    * Instance 16 is the page's own scheme, instance 96 an extra scheme for a master. With
    * colorOverride on a non-master page the values are not read: notes pages take the notes
    * master's column, other pages their layoutRef master's column, or -1 if unknown. Otherwise the
    * scheme is read and set, and masters record refId to column in indexMap for later slides.
    */
   private void readColorSchemeRecord() throws IOException {
      if (this.docContext.recordHeader[0] == 16) {
         if (this.colorOverride && this.pageKind != 0 && this.pageKind != 1) {
            if (this.pageKind == 5) {
               BasicSlide noteMaster;
               if ((noteMaster = this.presentation.getNoteMaster()) == null) {
                  return;
               }

               this.outlineBuilder.fontColorIndex = noteMaster.getColorSchemeColumn();
            } else {
               Integer column = this.outlineBuilder.indexMap.get(this.layoutRef);
               if (column == null) {
                  this.outlineBuilder.fontColorIndex = -1;
                  return;
               }

               this.outlineBuilder.fontColorIndex = column;
            }

            return;
         }

         this.outlineBuilder.fontColorIndex = this.currentSlide.setColorScheme(this.readColorSchemeValues());
         if (this.pageKind == 0 || this.pageKind == 1) {
            this.outlineBuilder.indexMap.put(this.refId, this.outlineBuilder.fontColorIndex);
         }
      } else if (this.docContext.recordHeader[0] == 96 && this.colorSchemes != null) {
         this.colorSchemes.add(this.readColorSchemeValues());
      }

   }

   /**
    * Builds one comment from its child records: type 4026 texts by instance (0 author, 16 note, 32
    * initials) and a type 12001 atom with index, timestamp and position. The comment is saved with
    * its number within the page and with slideCount as slide id.
    */
   private void readComment(int slideIndex, int end) throws IOException {
      PComment comment = new PComment();

      while(this.stream.getPosition() < end) {
         ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
         int instance = this.docContext.recordHeader[0];
         int type = this.docContext.recordHeader[1];
         int length = this.docContext.recordHeader[2];
         int recordEnd = this.docContext.recordHeader[3];
         if (type == 4026) {
            if (instance == 0) {
               comment.setAuthor(this.stream.readString(length / 2, 1));
            } else if (instance == 16) {
               comment.setNote(this.stream.readString(length / 2, 1));
            } else if (instance == 32) {
               comment.setInitials(this.stream.readString(length / 2, 1));
            }
         } else if (type == 12001) {
            // The stored index counts from 1; the comment keeps it counting from 0.
            int index = this.stream.readInt();
            int year = this.stream.readUShort();
            int month = this.stream.readUShort();
            this.stream.readUShort();
            // The concatenation reads the remaining fields left to right, as Java evaluates
            // operands: year, month, one skipped value, then day, hour, minute, second and
            // millisecond, in the shape of parseDate's pattern.
            comment.setCreateDate(this.parseDate(year + "-" + month + "-" + this.stream.readUShort() + "T" + this.stream.readUShort() + ":" + this.stream.readUShort() + ":" + this.stream.readUShort() + "." + this.stream.readUShort()));
            int x = this.stream.readInt();
            int y = this.stream.readInt();
            comment.setIndex(index - 1);
            int dpi = Units.DPI;
            // The position is divided by 576 and scaled by Units.DPI: with DPI 96, x = 1152 gives
            // 192.
            comment.setLocation((float)x / 576.0F * dpi, (float)y / 576.0F * dpi);
         }

         this.stream.seek(recordEnd);
      }

      comment.setInSlideIndex(slideIndex);
      comment.setSlideId(this.slideCount);
      comment.setSheet(this.docContext.document);
      comment.save();
   }

   /**
    * Reads a count, then one bullet record per level from first, mapping level index to column
    * firstColumn + (index - first). Only record types 896 and 640 are handled. With copyLevels, a
    * level whose paragraph style has no list index gets a fresh list at the next free column;
    * otherwise the level is written back at styleIndex.
    */
   private void readBullets(boolean copyLevels, int first, int firstColumn) throws IOException {
      // Example: a count of 4 with first 1 handles levels 1 to 4.
      short last = (short)(this.stream.readShort() + first);

      for(int index = first; index < last; ++index) {
         int column = firstColumn + index - first;
         ListLevel levelInfo = this.getCellAttributes(column);
         if (copyLevels && levelInfo != null) {
            levelInfo = (ListLevel)levelInfo.clone();
         }

         ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
         if (this.docContext.recordHeader[1] == 896 || this.docContext.recordHeader[1] == 640) {
            if (levelInfo == null) {
               levelInfo = new ListLevel(-1);
            }

            // Rewinds 4 bytes into the header and re-reads a 16-bit marker: 65535 means a numbered
            // bullet whose style and start number follow.
            this.stream.seek(this.stream.getPosition() - 4);
            if (this.stream.readUShort() == '\uffff') {
               this.stream.seekRelative(2);
               short numberStyle = this.stream.readShort();
               int startNumber = this.stream.readUShort();
               levelInfo.setNumberType(ShapeKindCheck.toNumberingType(numberStyle));
               levelInfo.setStartNumber(startNumber);
               // Styles 12, 10 and 8 request getFillData(false); every other style requests
               // getFillData(true).
               if (numberStyle != 12 && numberStyle != 10 && numberStyle != 8) {
                  levelInfo.setFillData(this.docContext.getFillData(true));
               } else {
                  levelInfo.setFillData(this.docContext.getFillData(false));
               }

               levelInfo.setNumberText(this.docContext.getBulletPrefix(numberStyle));
               ESimpleAttributeSet charAttrs;
               (charAttrs = new ESimpleAttributeSet(levelInfo.getCharAttributes())).removeAttribute(106);
               levelInfo.setCharAttributes(charAttrs.getAttributes(null));
               this.stream.seekRelative(4);
            } else {
               // Otherwise header field 2 indexes docContext.shapeList for a picture bullet; an
               // index outside the list leaves the level as it was. The rest of the record is 10
               // bytes for type 896 and 6 for type 640.
               if (this.docContext.shapeList != null && this.docContext.recordHeader[2] < this.docContext.shapeList.size()) {
                  levelInfo.setNumberType((byte)23);
                  levelInfo.setPictureBullet(true);
                  levelInfo.setCustomBullet(true);
                  levelInfo.setPicturePath((String)this.docContext.shapeList.get(this.docContext.recordHeader[2]));
               }

               if (this.docContext.recordHeader[1] == 896) {
                  this.stream.seekRelative(10);
               } else {
                  this.stream.seekRelative(6);
               }
            }

            if (copyLevels && !AttributeUtil.hasAttribute((short[])this.docContext.auxSheet.getCellObjectForFC(50, column), -10)) {
               short[] attributes = (short[])this.docContext.auxSheet.getCellObjectForFC(50, column);
               ESimpleAttributeSet paraAttrs = new ESimpleAttributeSet(attributes);
               ListLevel copy = (ListLevel)levelInfo.clone();
               int maxColumn = this.docContext.auxSheet.getMaxColumn(52, 52);
               BulletCellObject bullet;
               (bullet = (BulletCellObject)((BulletCellObject)this.docContext.auxSheet.getCellObjectForFC(52, this.styleIndex)).clone()).setListId(++this.docContext.slideCount);
               this.docContext.auxSheet.setCellObjectForFC(52, maxColumn, bullet);
               this.docContext.auxSheet.setCellObjectForFC(53, maxColumn, copy);
               this.attrManager.setBNLevel(paraAttrs, (byte)0);
               this.attrManager.setBNIndex(paraAttrs, maxColumn);
               this.docContext.auxSheet.setCellObjectForFC(50, column, paraAttrs.getAttributes(this.outlineDoc));
            } else {
               this.docContext.auxSheet.setCellObjectForFC(53, this.styleIndex, levelInfo);
            }
         }
      }

   }

   // Reads one slide, master, handout or notes record found through the persist directory.
   protected void readSlideRecord(int pageKind) throws IOException {
      // Reads the page whose persist id is objectId, builds the model object for pageKind and
      // registers it in the document. Masters and title masters also read their animation group
      // here; slide readers handle animations themselves and restore their own stream position
      // afterward.
      this.pageKind = pageKind;
      int startPos = this.stream.getPosition();
      // An id missing from the persist directory returns before currentSlide changes.
      if (this.docContext.persistDirectory.get(ColorUtil.valueOf(this.objectId)) == null) {
         return;
      }

      this.docContext.updateProgress(this.docContext.persistDirectory.size() - 1);
      this.stream.seek((Integer)this.docContext.persistDirectory.get(ColorUtil.valueOf(this.objectId)));
      ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
      int recordType = this.docContext.recordHeader[1];
      int recordEnd = this.docContext.recordHeader[3];
      this.showFlag = false;

      switch(this.pageKind) {
         case 0:
            // The slide-master branch is taken for a type 1016 record, or when the previous master
            // in row 101 has model type 1. Otherwise only a type 1006 record becomes a title
            // master and other types are ignored.
            if (recordType != 1016 && (this.titleMasterCount == 0 || ((MainMaster)this.docContext.document.getCellObjectForFC(101, this.titleMasterCount - 1)).getModelType() != 1)) {
               if (recordType == 1006) {
                  this.currentSlide = new TitleMaster();
                  this.currentSlide.setParent(this.presentation);
                  this.currentSlide.setSheet(this.docContext.auxSheet);
                  this.currentSlide.setCol(this.titleMasterCount);
                  if (this.titleMasterMap == null) {
                     this.titleMasterMap = new HashMap<>();
                  }

                  this.titleMasterMap.put(this.refId, this.titleMasterCount);
                  // pageKind becomes 1, so readSlideTree reads the layout atom and the animation
                  // block below treats the page as a master.
                  ++this.pageKind;
                  // A title master uses the style block of the slide master read before it: after
                  // the first slide master masterCount is 1, giving offset 18.
                  this.styleOffsets.put(this.refId, this.masterCount * 18);
                  this.outlineBuilder.setBaseLevel(this.masterCount * 18);
                  this.readSlideTree(recordEnd);
                  // its slide master (the SlideAtom's master id): the title master's text styles are its pair's
                  Integer pairIndex = this.slideMasterMap.get(this.layoutRef);
                  if (pairIndex != null) {
                     ((TitleMaster)this.currentSlide).setPairMaster((MainMaster)this.docContext.document.getCellObjectForFC(101, pairIndex));
                  }
                  IntList sizes;
                  // A title master reuses the font-size list of its layout's master when that
                  // master has one.
                  if ((sizes = this.outlineBuilder.objectMap.get(this.layoutRef)) != null) {
                     this.outlineBuilder.objectMap.put(this.refId, sizes);
                  }

                  this.docContext.document.setCellObjectForFC(101, this.titleMasterCount, this.currentSlide);
                  ++this.titleMasterCount;
               }
            } else {
               if (this.outlineBuilder.objectMap == null) {
                  this.outlineBuilder.objectMap = new HashMap<>();
               }

               if (this.styleOffsets == null) {
                  this.styleOffsets = new HashMap<>();
               }

               if (this.outlineBuilder.indexMap == null) {
                  this.outlineBuilder.indexMap = new HashMap<>();
               }

               this.fontSizeList = new IntList(10);
               this.currentSlide = new SlideMaster();
               this.currentSlide.setParent(this.presentation);
               this.currentSlide.setSheet(this.docContext.auxSheet);
               this.currentSlide.setCol(this.titleMasterCount);
               this.slideMasterMap.put(this.refId, this.titleMasterCount);
               this.outlineBuilder.setSlideBase(this.refId);
               this.outlineBuilder.setBulletBase(this.refId);
               // Example: the first slide master (masterCount 0) uses base 18, with title levels
               // at 18-26 and body levels at 27-35.
               int styleBase = (this.masterCount + 1) * 18;
               this.outlineBuilder.setBaseLevel(styleBase);
               this.readSlideTree(recordEnd);
               // Without size records the master gets ten default sizes and the default title and
               // body styles. Title style n is based on the style nine columns later, as in the
               // title readers.
               if (this.fontSizeList.size() <= 0) {
                  this.fontSizeList.add(28);
                  this.fontSizeList.add(24);
                  this.fontSizeList.add(20);
                  this.fontSizeList.add(18);
                  this.fontSizeList.add(18);
                  this.fontSizeList.add(24);
                  this.fontSizeList.add(20);
                  this.fontSizeList.add(18);
                  this.fontSizeList.add(16);
                  this.fontSizeList.add(16);
                  DefaultAttributes defaults;
                  ESimpleAttributeSet[] titleSet = (defaults = new DefaultAttributes(this.presentation)).getTitleSet();

                  for(int index = 0; index < 9; ++index) {
                     this.attrManager.setBasedStyle(titleSet[index], styleBase + index + 9);
                     this.docContext.auxSheet.setCellObjectForFC(50, styleBase + index, titleSet[index].getAttributes(this.outlineDoc));
                  }

                  ESimpleAttributeSet[] slideSet = defaults.getSlideSet();
                  int bodyBase = styleBase + 9;

                  for(int index = 0; index < 9; ++index) {
                     this.docContext.auxSheet.setCellObjectForFC(50, bodyBase + index, slideSet[index].getAttributes(this.outlineDoc));
                  }
               }

               this.docContext.document.setCellObjectForFC(101, this.titleMasterCount, this.currentSlide);
               ++this.titleMasterCount;
               ++this.masterCount;
               // The size list, style offset and text style are registered under masterCount*18,
               // which equals styleBase because masterCount was just incremented.
               this.outlineBuilder.objectMap.put(this.refId, this.fontSizeList);
               this.styleOffsets.put(this.refId, this.masterCount * 18);
               ((SlideMaster)this.currentSlide).setTextStyle(this.masterCount * 18);
               // Extra schemes gathered during readSlideTree are copied into an array; an empty
               // array is set when none were collected.
               if (this.colorSchemes != null) {
                  int count = this.colorSchemes.size();
                  ColorScheme[] schemes = new ColorScheme[count];

                  for(int index = 0; index < count; ++index) {
                     schemes[index] = this.colorSchemes.get(index);
                  }

                  this.currentSlide.setAllColorScheme(schemes);
               } else {
                  this.currentSlide.setAllColorScheme(new ColorScheme[0]);
               }
            }
            break;
         case 2:
            this.currentSlide = new HandoutMaster();
            this.currentSlide.setParent(this.presentation);
            this.currentSlide.setSheet(this.docContext.auxSheet);
            this.currentSlide.setCol(1);
            // Only a type 4041 record is read as the handout master; it is stored at row 100,
            // column 1.
            if (recordType == 4041) {
               this.colorOverride = false;
               this.readSlideTree(recordEnd);
               this.docContext.document.setCellObjectForFC(100, 1, this.currentSlide);
            }
            break;
         case 3:
            this.currentSlide = new NoteMaster();
            this.currentSlide.setParent(this.presentation);
            this.currentSlide.setSheet(this.docContext.auxSheet);
            this.currentSlide.setCol(0);
            this.docContext.document.setCellObjectForFC(103, 0, this.currentSlide);
            this.readSlideTree(recordEnd);
            // A notes master without a scheme gets default scheme 0.
            if (this.currentSlide.getColorScheme() == null) {
               this.currentSlide.setColorScheme(ColorScheme.getDefaultScheme(0));
            }
            break;
         case 4:
            this.currentSlide = new Slide();
            ((Slide)this.currentSlide).isReady = false;
            this.currentSlide.setParent(this.presentation);
            this.currentSlide.setSheet(this.docContext.auxSheet);
            this.currentSlide.setCol(this.slideCount);
            // Only a type 1006 record becomes a slide. It is stored at row 104 under slideCount
            // and registered in slideIndexByKey before the count advances.
            if (recordType == 1006) {
               this.readSlideTree(recordEnd);
               this.docContext.document.setCellObjectForFC(104, this.slideCount, this.currentSlide);
               this.slideIndexByKey.put(this.refId, this.slideCount);
               ++this.slideCount;
            }

            this.stream.seek(startPos);
            break;
         case 5:
            this.currentSlide = new NotePage();
            this.currentSlide.setParent(this.presentation);
            this.currentSlide.setSheet(this.docContext.auxSheet);
            Object noteMaster;
            // A notes page uses the existing notes master; when none exists, a new one is placed
            // at row 103, column 0.
            if ((noteMaster = this.docContext.document.getCellObjectForFC(103, 0)) != null) {
               ((NotePage)this.currentSlide).setMaster((NoteMaster)noteMaster);
            } else {
               BasicSlide master = new NoteMaster();
               master.setParent(this.presentation);
               master.setSheet(this.docContext.document);
               master.setCol(0);
               this.docContext.document.setCellObjectForFC(103, 0, master);
            }

            if (recordType == 1008) {
               this.readSlideTree(recordEnd);
            }
            break;
         default:
            break;
      }

      // Shapes are read last, from savedPos set by the type 1036 record met in readSlideTree.
      if (this.currentSlide != null) {
         this.stream.seek(this.savedPos);
         this.shapeFactory.readRecord(this.currentSlide, this.showFlag, this.outlineBuilder);
      }

      if (this.pageKind != 0 && this.pageKind != 1) {
         // A header/footer format record deferred for lack of a notes master is read now that one
         // exists, and the stream is put back afterwards.
         if (this.pageKind == 3 && this.deferredPos != 0) {
            int mark = this.stream.getPosition();
            this.stream.seek(this.deferredPos);
            ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
            this.readHeaderFooterFormat(this.docContext.recordHeader[3], this.docContext.recordHeader[0]);
            this.stream.seek(mark);
         }
      } else {
         if (this.animStartPos != -1) {
            this.stream.seek(this.animStartPos - 8);
            if (this.animationBuilder == null) {
               this.animationBuilder = new AnimationBuilder(this.stream, this.outlineDoc, this.docContext);
            } else {
               this.animationBuilder.reset();
            }

            this.docContext.mainAnimations = this.docContext.sequenceAnimations;
            this.animationBuilder.read(this.currentSlide);
            this.animStartPos = -1;
         } else {
            this.docContext.mainAnimations = this.docContext.sequenceAnimations;
            ShapeKindCheck.clearAnimationColumns(this.docContext.interactiveAnimations, this.docContext.auxSheet);
         }

         if (this.docContext.mainAnimations != null && this.docContext.mainAnimations.size() > 0) {
            Object[] animations;
            if ((animations = this.docContext.mainAnimations.toArray()) != null && animations.length > 0) {
               int row;
               // Animations go into one sheet row at or after 251. With max row 40 they land in
               // row 251 and endRow becomes 252; with max row 300, in row 300.
               if ((row = this.docContext.auxSheet.getMaxRow()) < 251) {
                  row = 251;
               }

               this.outlineBuilder.endRow = row;
               this.docContext.auxSheet.setSingleRowObjectForFC(row, animations);
               this.currentSlide.setAnimationListRow(this.outlineBuilder.endRow);
               ++this.outlineBuilder.endRow;
            }

            if (this.docContext.animationInfos != null) {
               this.docContext.animationInfos.clear();
            }

            // The per-page animation lists are emptied, and the sequence and interactive lists are
            // dropped, so the next page starts empty.
            this.docContext.mainAnimations.clear();
            if (this.docContext.sequenceAnimations != null) {
               this.docContext.sequenceAnimations.clear();
               this.docContext.sequenceAnimations = null;
            }

            if (this.docContext.interactiveAnimations != null) {
               this.docContext.interactiveAnimations.clear();
               this.docContext.interactiveAnimations = null;
            }

            if (this.docContext.pointerMap != null) {
               this.docContext.pointerMap.clear();
            }

            this.currentSlide.getAnimationList().reconcileAnimations();
         }
      }

      // Extra schemes belong to one master only.
      if (this.colorSchemes != null) {
         this.colorSchemes.clear();
      }

   }

   // Reads a slide list container: instance 0 holds slides, 16 masters, 32 notes.
   protected void readSlideContainer(int instance, int end) throws IOException {
      // Instance 0: each child type 1011 record references one slide. With PptImporter.flagStatic
      // set each slide is read at once; otherwise only its location is queued in slideRecords for
      // readPendingSlides.
      if (instance == 0) {
         int pos = this.stream.getPosition();
         int viewIndex = this.presentation.getViewIndex();
         // In view 0 with outline tab 1 the slides are counted first. Each type 1011 reference
         // whose persist target is a type 1006 record counts; the stream then returns to pos.
         if (viewIndex == 0 && this.presentation.getOutlineTabIndex() == 1) {
            int next = pos;
            int slides = 0;

            while(next < end) {
               ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
               next = this.docContext.recordHeader[3];
               if (this.docContext.recordHeader[1] == 1011) {
                  this.objectId = this.stream.readInt();
                  Object offset = this.docContext.persistDirectory.get(this.objectId);
                  if (offset != null) {
                     this.stream.seek((Integer)offset);
                     ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
                     if (this.docContext.recordHeader[1] == 1006) {
                        ++slides;
                     }
                  }
               }

               this.stream.seek(next);
            }

            this.presentation.setSlideCounts(slides);
            this.stream.seek(pos);
         }

         if (PptImporter.flagStatic) {
            while(pos < end) {
               ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
               this.readSlideHeader();
               this.outlineBuilder.setCollapseFlag(this.hasNotesFlag);
               this.outlineBuilder.setSlideBase(this.refId);
               this.outlineBuilder.setCurrentChild(null);
               if (this.outlineBuilder.pendingChildren != null) {
                  this.outlineBuilder.pendingChildren.clear();
               }

               this.outlineBuilder.setEditMode(true);
               if (this.outlineBuilder.lineBreak == null) {
                  this.outlineBuilder.lineBreak = new char[]{'\n'};
               }

               // Each slide begins with a line break written into the outline in edit mode, and a
               // pending separator is cleared before the slide's record is read.
               this.outlineBuilder.writeText(this.outlineBuilder.lineBreak, false, true);
               this.outlineBuilder.setEditMode(false);
               if (this.outlineBuilder.sepPending) {
                  this.outlineBuilder.sepPending = false;
               }

               int mark = this.stream.getPosition();
               // readSlideRecord moves the stream, so mark returns it to just after the slide
               // reference, where readUntilEnd continues with the slide's text records.
               this.readSlideRecord(4);
               this.stream.seek(mark);
               this.outlineBuilder.setEditMode(true);
               if (this.outlineBuilder.breakPending) {
                  this.outlineBuilder.breakPending = false;
               }

               // pos becomes the header of the next slide reference, or end.
               pos = this.readUntilEnd(end);
               if (this.hasNotesFlag) {
                  this.outlineBuilder.setCollapseFlag(false);
               }

               if (this.animStartPos != -1) {
                  this.stream.seek(this.animStartPos - 8);
                  if (this.animationBuilder == null) {
                     this.animationBuilder = new AnimationBuilder(this.stream, this.outlineDoc, this.docContext);
                  } else {
                     this.animationBuilder.reset();
                  }

                  this.docContext.mainAnimations = this.docContext.sequenceAnimations;
                  this.animationBuilder.read(this.currentSlide);
                  this.animStartPos = -1;
               } else {
                  this.docContext.mainAnimations = this.docContext.sequenceAnimations;
                  ShapeKindCheck.clearAnimationColumns(this.docContext.interactiveAnimations, this.docContext.auxSheet);
               }

               if (this.docContext.mainAnimations != null && this.docContext.mainAnimations.size() > 0) {
                  Object[] animations;
                  if ((animations = this.docContext.mainAnimations.toArray()) != null && animations.length > 0) {
                     int row;
                     if ((row = this.docContext.auxSheet.getMaxRow()) < 251) {
                        row = 251;
                     }

                     this.outlineBuilder.endRow = row;
                     this.docContext.auxSheet.setSingleRowObjectForFC(row, animations);
                     this.currentSlide.setAnimationListRow(this.outlineBuilder.endRow);
                     ++this.outlineBuilder.endRow;
                  }

                  this.docContext.mainAnimations.clear();
                  this.docContext.mainAnimations = null;
                  if (this.docContext.animationInfos != null) {
                     this.docContext.animationInfos.clear();
                  }

                  if (this.docContext.sequenceAnimations != null) {
                     this.docContext.sequenceAnimations.clear();
                     this.docContext.sequenceAnimations = null;
                  }

                  if (this.docContext.interactiveAnimations != null) {
                     this.docContext.interactiveAnimations.clear();
                     this.docContext.interactiveAnimations = null;
                  }

                  if (this.docContext.pointerMap != null) {
                     this.docContext.pointerMap.clear();
                  }

                  this.currentSlide.getAnimationList().reconcileAnimations();
               }

               // After its text and animations the slide is marked ready. Except in view 9, a
               // waiting read task in state 0 is signalled, and the open counter advances once per
               // slide.
               this.stream.seek(pos);
               ((Slide)this.currentSlide).isReady = true;
               if (viewIndex != 9) {
                  ReadTask readTask = this.docContext.workBook;
                  if (readTask != null && readTask.state == 0) {
                     readTask.signal();
                  }
               }

               ++FCMethods.open_status;
            }
         } else {
            // remember each slide's position so readPendingSlides can read it later
            this.deferred = true;
            this.slideRecords = new IntList();

            while(pos < end) {
               ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
               this.readSlideHeader();
               // Five ints per slide, matching the stride readPendingSlides uses.
               this.slideRecords.add(this.objectId);
               this.slideRecords.add(this.refId);
               this.slideRecords.add(this.hasNotesFlag ? 1 : 0);
               int mark = this.stream.getPosition();
               this.stream.seek(mark);
               this.slideRecords.add(mark);
               this.slideRecords.add(end);
               // Skips to the next slide reference without reading any text.
               pos = this.skipToEnd(end);
               this.stream.seek(pos);
            }
         }
      } else if (instance == 16) {
         // Instance 16: masters are referenced through type 1011 records; their ids are collected
         // first and then read together.
         this.masterRefs = new IntList();
         int pos = this.stream.getPosition();

         while(pos < end) {
            ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
            pos = this.docContext.recordHeader[3];
            if (this.docContext.recordHeader[1] == 1011) {
               this.readSlideHeader();
               this.masterRefs.add(this.objectId);
               this.masterRefs.add(this.refId);
            }

            this.stream.seek(pos);
         }

         this.readPendingMasters();
      } else if (instance == 32) {
         // Instance 32: notes pages are only collected here; readNotePages reads them later.
         this.noteRefs = new IntList();
         int pos = this.stream.getPosition();

         while(pos < end) {
            ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
            pos = this.docContext.recordHeader[3];
            if (this.docContext.recordHeader[1] == 1011) {
               this.readSlideHeader();
               this.noteRefs.add(this.objectId);
               this.noteRefs.add(this.refId);
               // the notes text follows the notes page's persist atom up to the next one
               this.outlineBuilder.addNotesText(this.objectId, pos, end);
            }

            this.stream.seek(pos);
         }
      }

   }

   /**
    * Walks a page's child records up to end, dispatching by type. Every record ends with a seek to
    * its end, so handlers need not consume all their bytes. The loop also stops when a record does
    * not advance the position. setSlide runs on each pass, so the builder always targets
    * currentSlide.
    */
   public void readSlideTree(int end) throws IOException {
      int start;
      do {
      start = this.stream.getPosition();
      this.outlineBuilder.setSlide(this.currentSlide);
      ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
      int recordEnd = this.docContext.recordHeader[3];
      int type = this.docContext.recordHeader[1];
      int instance = this.docContext.recordHeader[0];
      if (type == 1007) {
         this.colorOverride = false;
         // Layout atoms are read for slides and title masters only, and the layoutRef they give
         // selects the bullet base.
         if (this.pageKind == 4 || this.pageKind == 1) {
            this.readSlideLayout();
            this.outlineBuilder.setBulletBase(this.layoutRef);
         }

         if (this.pageKind == 4) {
            // A slide takes its master's style block through styleOffsets, so that master must
            // have been read first.
            this.outlineBuilder.setBaseLevel(this.styleOffsets.get(this.layoutRef).intValue());
            Integer masterIndex;
            // A slide's master is searched among slide masters first, then among title masters.
            if ((masterIndex = this.slideMasterMap.get(this.layoutRef)) != null) {
               ((Slide)this.currentSlide).setMasterID(masterIndex);
               ((Slide)this.currentSlide).setMaster((SlideMaster)this.docContext.document.getCellObjectForFC(101, masterIndex));
            } else if (this.titleMasterMap != null && (masterIndex = this.titleMasterMap.get(this.layoutRef)) != null) {
               ((Slide)this.currentSlide).setMasterID(masterIndex);
               ((Slide)this.currentSlide).setMaster((TitleMaster)this.docContext.document.getCellObjectForFC(101, masterIndex));
            }
         }
      } else if (type == 1009) {
         this.colorOverride = false;
         if (this.pageKind == 5) {
            this.readSlideColor();
         }
      } else if (type == 4057 && this.pageKind == 4) {
         this.readHeaderFooterFormat(recordEnd, -1);
      } else if (type == 1017) {
         this.readTransition();
      } else if (type == 1036) {
         this.savedPos = this.stream.getPosition();
      } else if (type == 2032) {
         // The extra-scheme list is created only for slide masters, so instance 96 schemes on
         // other pages are not kept.
         if (this.pageKind == 0 && this.colorSchemes == null) {
            this.colorSchemes = new Vector<>();
         }

         this.readColorSchemeRecord();
      } else if (type == 4003) {
         this.readStyleRecord(instance, recordEnd);
      } else if (type == 5000) {
         // animStartPos is cleared first, so only a group found in this record counts.
         this.animStartPos = -1;
         this.readSlideGroup();
      } else if (type == 4026 && (this.pageKind == 4 || this.pageKind == 0)) {
         // A name string: a slide whose name starts with ActionItemSlide is flagged as a meeting
         // slide, and a master stores the name as its master name.
         String name = this.stream.readString(this.docContext.recordHeader[2] / 2, 1);
         if (this.pageKind == 4) {
            if (name.startsWith("ActionItemSlide")) {
               ((Slide)this.currentSlide).setMeeting(true);
            }
         } else {
            ((MainMaster)this.currentSlide).setMasterName(name);
         }
      }

      this.stream.seek(recordEnd);
      } while(this.stream.getPosition() < end && this.stream.getPosition() > start);

   }

   /**
    * Reads eight colors of four bytes each (red, green, blue and one skipped byte) into entries
    * 0-7. Entries 8-11 are then filled with values the scheme derives itself.
    */
   public ColorScheme readColorSchemeValues() throws IOException {
      ColorScheme scheme = new ColorScheme();

      int index;
      for(index = 0; index < 8; ++index) {
         int red = this.stream.readUByte();
         int green = this.stream.readUByte();
         int blue = this.stream.readUByte();
         this.stream.seekRelative(1);
         scheme.setSchemeValue(index, ColorUtil.rgb(red, green, blue));
      }

      for(index = 8; index < 12; ++index) {
         scheme.setSchemeValue(index, scheme.extraColor(index));
      }

      return scheme;
   }

   /**
    * Reads the 20-byte body of a page reference: persist id, a flag word whose bit 1 is the notes
    * flag, 4 skipped bytes, the reference id minus 256, and 4 more skipped bytes. A stored 259
    * gives refId 3.
    */
   public void readSlideHeader() throws IOException {
      this.objectId = this.stream.readInt();
      this.hasNotesFlag = BitFlags.isBitSet(this.stream.readInt(), 1);
      this.stream.seekRelative(4);
      this.refId = this.stream.readInt() - 256;
      this.stream.seekRelative(4);
   }

   /**
    * Marks first-character rules as custom on a copy of the outline document's attributes and sets
    * start and end punctuation from entries 0 and 1. A null entry leaves that side unchanged. The
    * array needs at least two entries.
    */
   protected void setPunctuation(String[] punctuation) {
      ESimpleAttributeSet docAttrs = new ESimpleAttributeSet(this.outlineDoc.getAttributes(null));
      this.attrManager.setFirstCharCustom(docAttrs, true);
      if (punctuation[0] != null) {
         this.attrManager.setStartPunctuation(docAttrs, punctuation[0]);
      }

      if (punctuation[1] != null) {
         this.attrManager.setEndPunctuation(docAttrs, punctuation[1]);
      }

      this.outlineDoc.setDocAttributes(docAttrs);
   }

   // Reads up to count of the slides queued by readSlideContainer.
   protected void readPendingSlides(int count) throws IOException {
      // Without a queue nothing was deferred.
      if (this.slideRecords == null) {
         this.deferred = false;
         return;
      }

      if (count < 1) {
         return;
      }

      if (this.processedCount * 5 >= this.slideRecords.size()) {
         this.deferred = false;
      }

      // Example: three queued slides fill 15 ints. A call with count 2 reads slides 0 and 1, and a
      // later call continues at index 10 with slide 2.
      int index = this.processedCount * 5;
      int total = this.slideRecords.size();

      while(index < total) {
         this.objectId = this.slideRecords.get(index++);
         this.refId = this.slideRecords.get(index++);
         this.hasNotesFlag = this.slideRecords.get(index++) > 0;
         this.resumePos = this.slideRecords.get(index++);
         int slideEnd = this.slideRecords.get(index++);
         ++this.processedCount;
         --count;
         this.outlineBuilder.setCollapseFlag(this.hasNotesFlag);
         this.outlineBuilder.setSlideBase(this.refId);
         this.outlineBuilder.setCurrentChild(null);
         if (this.outlineBuilder.pendingChildren != null) {
            this.outlineBuilder.pendingChildren.clear();
         }

         this.outlineBuilder.setEditMode(true);
         if (this.outlineBuilder.lineBreak == null) {
            this.outlineBuilder.lineBreak = new char[]{'\n'};
         }

         this.outlineBuilder.writeText(this.outlineBuilder.lineBreak, false, true);
         this.outlineBuilder.setEditMode(false);
         if (this.outlineBuilder.sepPending) {
            this.outlineBuilder.sepPending = false;
         }

         // readSlideRecord leaves the stream elsewhere. resumePos, loaded from the queue, is the
         // position after the slide reference where its text records begin.
         this.readSlideRecord(4);
         this.stream.seek(this.resumePos);
         this.outlineBuilder.setEditMode(true);
         if (this.outlineBuilder.breakPending) {
            this.outlineBuilder.breakPending = false;
         }

         // Reads the slide's remaining records up to its container end or the next slide
         // reference. The return value is not needed because each queued entry carries its own
         // position.
         this.readUntilEnd(slideEnd);
         if (this.hasNotesFlag) {
            this.outlineBuilder.setCollapseFlag(false);
         }

         if (this.animStartPos != -1) {
            this.stream.seek(this.animStartPos - 8);
            if (this.animationBuilder == null) {
               this.animationBuilder = new AnimationBuilder(this.stream, this.outlineDoc, this.docContext);
            } else {
               this.animationBuilder.reset();
            }

            this.docContext.mainAnimations = this.docContext.sequenceAnimations;
            this.animationBuilder.read(this.currentSlide);
            this.animStartPos = -1;
         } else {
            this.docContext.mainAnimations = this.docContext.sequenceAnimations;
            ShapeKindCheck.clearAnimationColumns(this.docContext.interactiveAnimations, this.docContext.auxSheet);
         }

         if (this.docContext.mainAnimations != null && this.docContext.mainAnimations.size() > 0) {
            Object[] animations;
            if ((animations = this.docContext.mainAnimations.toArray()) != null && animations.length > 0) {
               int row;
               if ((row = this.docContext.auxSheet.getMaxRow()) < 251) {
                  row = 251;
               }

               this.outlineBuilder.endRow = row;
               this.docContext.auxSheet.setSingleRowObjectForFC(row, animations);
               this.currentSlide.setAnimationListRow(this.outlineBuilder.endRow);
               ++this.outlineBuilder.endRow;
            }

            this.docContext.mainAnimations.clear();
            this.docContext.mainAnimations = null;
            if (this.docContext.animationInfos != null) {
               this.docContext.animationInfos.clear();
            }

            if (this.docContext.sequenceAnimations != null) {
               this.docContext.sequenceAnimations.clear();
               this.docContext.sequenceAnimations = null;
            }

            if (this.docContext.interactiveAnimations != null) {
               this.docContext.interactiveAnimations.clear();
               this.docContext.interactiveAnimations = null;
            }

            if (this.docContext.pointerMap != null) {
               this.docContext.pointerMap.clear();
            }

            this.currentSlide.getAnimationList().reconcileAnimations();
         }

         ((Slide)this.currentSlide).isReady = true;
         ReadTask readTask;
         if ((readTask = this.docContext.workBook) != null && readTask.state == 0) {
            readTask.signal();
         }

         ++FCMethods.open_status;
         // Reading the last queued slide ends the deferred state.
         if (index == total) {
            this.deferred = false;
         }

         // Once every queued slide is done, the collected sound names are handed to the
         // presentation as one array.
         if (this.processedCount * 5 >= total && this.docContext.sourceNames != null) {
            String[] names = new String[this.docContext.sourceNames.size()];
            this.presentation.setOtherSoundPath(this.docContext.sourceNames.toArray(names));
         }

         // Returns once count slides were read in this call.
         if (count == 0) {
            return;
         }
      }
   }

   /**
    * Releases the reader's maps and references and lifts the list-update ban set in the
    * constructor. Stream, builder, document and attribute manager become null, so the reader
    * cannot be used afterward.
    */
   public void dispose() {
      this.attrManager.isFc = false;
      if (this.colorSchemes != null) {
         this.colorSchemes.clear();
         this.colorSchemes = null;
      }

      if (this.masterRefs != null) {
         this.masterRefs.clear();
         this.masterRefs = null;
      }

      if (this.noteRefs != null) {
         this.noteRefs.clear();
         this.noteRefs = null;
      }

      if (this.pendingStyles != null) {
         this.pendingStyles.clear();
         this.pendingStyles = null;
      }

      if (this.slideIndexByKey != null) {
         this.slideIndexByKey.clear();
         this.slideIndexByKey = null;
      }

      if (this.titleMasterMap != null) {
         this.titleMasterMap.clear();
         this.titleMasterMap = null;
      }

      if (this.slideMasterMap != null) {
         this.slideMasterMap.clear();
         this.slideMasterMap = null;
      }

      if (styleOffsets != null) {
         styleOffsets.clear();
         styleOffsets = null;
      }

      if (this.fontSizeList != null) {
         this.fontSizeList.clear();
         this.fontSizeList = null;
      }

      this.stream = null;
      BNUtility.setForbidListUpdate(this.outlineDoc, false);
      this.presentation = null;
      this.outlineBuilder = null;
      this.currentSlide = null;
      this.animationBuilder = null;
      this.layout = null;
      this.outlineDoc = null;
      this.attrManager = null;
      this.indentTable = null;
      this.currentAttrs = null;
      this.bulletColor = null;
      this.bulletFontName = null;
      this.deferredPos = 0;
      this.context = null;
      this.docContext = null;
   }

   /**
    * Reads body levels 1-5 of the master being read into columns masterCount*18+28 to +32, saving
    * indents. Each level clones the previous level's list level and seeds the bullet attributes
    * from it, so unspecified fields are inherited. Levels 6-8 copy level 5 with only the level
    * changed, filling +33 to +35.
    */
   public void readBodyLevels() throws IOException {
      this.stream.seekRelative(2);
      this.bulletInfo = new ListLevel(-1);
      this.outlineBuilder.resetCharAttrs();

      for(int level = 1; level < 6; ++level) {
         if (level > 1) {
            this.bulletInfo = (ListLevel)this.bulletInfo.clone();
            this.outlineBuilder.charAttrs = new ESimpleAttributeSet(this.bulletInfo.getCharAttributes());
         }

         this.readParagraphAttributes(level, true, false);
         this.readFontAttributes(true, false);
         this.docContext.auxSheet.setCellObjectForFC(50, this.masterCount * 18 + 27 + level, this.currentAttrs.getAttributes(this.outlineDoc));
      }

      for(int level = 6; level < 9; ++level) {
         this.currentAttrs = (ESimpleAttributeSet)this.currentAttrs.clone();
         this.attrManager.setParaLevel(this.currentAttrs, level);
         this.docContext.auxSheet.setCellObjectForFC(50, this.masterCount * 18 + 27 + level, this.currentAttrs.getAttributes(this.outlineDoc));
      }

      this.bulletInfo = null;
   }

   /**
    * Title levels 1-5 go to columns masterCount*18+19 to +23, each based on the style nine columns
    * later. Each level starts with 2 skipped bytes and is read in style mode into a fresh set,
    * with only masked character fields. bulletInfo is cleared per level, so title bullets are not
    * inherited; levels 6-8 copy level 5.
    */
   public void readTitleLevels() throws IOException {
      this.styleMode = true;
      this.stream.seekRelative(2);

      for(int level = 1; level < 6; ++level) {
         this.bulletInfo = null;
         this.outlineBuilder.resetCharAttrs();
         this.stream.seekRelative(2);
         int column = this.masterCount * 18 + 18 + level;
         this.currentAttrs = new ESimpleAttributeSet();
         this.attrManager.setBasedStyle(this.currentAttrs, column + 9);
         this.readParagraphAttributes(level, true, false);
         this.readFontAttributes(false, true);
         this.docContext.auxSheet.setCellObjectForFC(50, column, this.currentAttrs.getAttributes(this.outlineDoc));
      }

      for(int level = 6; level < 9; ++level) {
         this.currentAttrs = (ESimpleAttributeSet)this.currentAttrs.clone();
         this.attrManager.setParaLevel(this.currentAttrs, level);
         this.docContext.auxSheet.setCellObjectForFC(50, this.masterCount * 18 + 18 + level, this.currentAttrs.getAttributes(this.outlineDoc));
      }

      this.styleMode = false;
   }

   /**
    * Level-0 title style at column masterCount*18+18, based on the style at +27; 4 bytes are
    * skipped first.
    */
   public void readTitleStyle() throws IOException {
      this.bulletInfo = null;
      this.outlineBuilder.resetCharAttrs();
      this.styleMode = true;
      int column = this.masterCount * 18 + 18;
      this.stream.seekRelative(4);
      this.currentAttrs = new ESimpleAttributeSet();
      this.attrManager.setBasedStyle(this.currentAttrs, column + 9);
      this.readParagraphAttributes(0, true, false);
      this.readFontAttributes(false, true);
      this.docContext.auxSheet.setCellObjectForFC(50, column, this.currentAttrs.getAttributes(this.outlineDoc));
      this.styleMode = false;
   }

   /**
    * Records only the font sizes of levels 1-5 into fontSizeList. Paragraph data is parsed to keep
    * the stream aligned but not stored, and indents are not saved. A level without a size adds -1.
    */
   public void readHalfBodySizes() throws IOException {
      this.stream.seekRelative(2);

      for(int level = 1; level < 6; ++level) {
         this.fontSize = -1;
         this.stream.seekRelative(2);
         this.readParagraphAttributes(level, false, false);
         this.readFontAttributes(false, false);
         if (this.fontSizeList != null) {
            this.fontSizeList.add(this.fontSize);
         }
      }

   }

   /**
    * Like readBodyLevels but into the fixed columns 10-17 (level + 9) and without saving indents.
    * readStyleRecord calls it only before the first slide master is finished.
    */
   public void readNotesLevels() throws IOException {
      this.stream.seekRelative(2);
      this.bulletInfo = new ListLevel(-1);
      this.outlineBuilder.resetCharAttrs();

      for(int level = 1; level < 6; ++level) {
         if (level > 1) {
            this.bulletInfo = (ListLevel)this.bulletInfo.clone();
            this.outlineBuilder.charAttrs = new ESimpleAttributeSet(this.bulletInfo.getCharAttributes());
         }

         this.readParagraphAttributes(level, false, false);
         this.readFontAttributes(true, false);
         this.docContext.auxSheet.setCellObjectForFC(50, level + 9, this.currentAttrs.getAttributes(this.outlineDoc));
      }

      for(int level = 6; level < 9; ++level) {
         this.currentAttrs = (ESimpleAttributeSet)this.currentAttrs.clone();
         this.attrManager.setParaLevel(this.currentAttrs, level);
         this.docContext.auxSheet.setCellObjectForFC(50, level + 9, this.currentAttrs.getAttributes(this.outlineDoc));
      }

   }

   /**
    * Same as readHalfBodySizes for the other size record, appending five more sizes to the same
    * list.
    */
   public void readQuarterBodySizes() throws IOException {
      this.stream.seekRelative(2);

      for(int level = 1; level < 6; ++level) {
         this.fontSize = -1;
         this.stream.seekRelative(2);
         this.readParagraphAttributes(level, false, false);
         this.readFontAttributes(false, false);
         if (this.fontSizeList != null) {
            this.fontSizeList.add(this.fontSize);
         }
      }

   }

   /**
    * Outline levels 1-8 go to columns 1-8. Levels 1-5 are read with applyToFirstLevel, which hides
    * level 1's bullet unless the flag word turns it on.
    */
   public void readOutlineLevels() throws IOException {
      this.stream.seekRelative(2);
      this.bulletInfo = new ListLevel(-1);
      this.outlineBuilder.resetCharAttrs();

      for(int level = 1; level < 6; ++level) {
         if (level > 1) {
            this.bulletInfo = (ListLevel)this.bulletInfo.clone();
            this.outlineBuilder.charAttrs = new ESimpleAttributeSet(this.bulletInfo.getCharAttributes());
         }

         this.readParagraphAttributes(level, false, true);
         this.readFontAttributes(true, false);
         this.docContext.auxSheet.setCellObjectForFC(50, level, this.currentAttrs.getAttributes(this.outlineDoc));
      }

      for(int level = 6; level < 9; ++level) {
         this.currentAttrs = (ESimpleAttributeSet)this.currentAttrs.clone();
         this.attrManager.setParaLevel(this.currentAttrs, level);
         this.docContext.auxSheet.setCellObjectForFC(50, level, this.currentAttrs.getAttributes(this.outlineDoc));
      }

   }

   /**
    * Level-0 body style at column masterCount*18+27, saving the level-0 indents.
    */
   public void readBodyStyle() throws IOException {
      this.stream.seekRelative(2);
      this.bulletInfo = new ListLevel(-1);
      this.outlineBuilder.resetCharAttrs();
      this.readParagraphAttributes(0, true, false);
      this.readFontAttributes(true, false);
      this.docContext.auxSheet.setCellObjectForFC(50, this.masterCount * 18 + 27, this.currentAttrs.getAttributes(this.outlineDoc));
   }

   /**
    * True while queued slides remain for readPendingSlides.
    */
   protected boolean isDeferred() {
      return this.deferred;
   }

   // Once every slide is read: clears the read flags of the aux sheet's shapes, as the other slide importers do.
   protected void resetReadFlags() {
      emo.frame.shape.FcShapeLayout.resetReadFlags(this.docContext.auxSheet);
   }

   /**
    * Bit 0 advances on click, bit 2 hides the slide (a cast that holds only for Slide pages), bit
    * 6 loops the sound and bit 10 advances automatically. With bit 4 clear the sound effect is
    * reset to 0.
    */
   public void setTransitionFlags(int flags) {
      this.currentSlide.setTransitionClick(BitFlags.isBitSet(flags, 0));
      if (BitFlags.isBitSet(flags, 2)) {
         ((Slide)this.currentSlide).setHide(true);
      }

      this.currentSlide.setTransitionSoundLoop(BitFlags.isBitSet(flags, 6));
      this.currentSlide.setTransitionAuto(BitFlags.isBitSet(flags, 10));
      if (!BitFlags.isBitSet(flags, 4)) {
         this.currentSlide.setTransitionSoundEffect(0);
      }

   }

   /**
    * Dispatches a style record by instance. The final seek to end keeps the stream aligned
    * whatever the reader consumed, and unknown instances are passed over. Instances 112 and 128
    * only collect font sizes.
    */
   public void readStyleRecord(int instance, int end) throws IOException {
      switch(instance) {
         case 0:
            this.readBodyStyle();
            break;
         case 16:
            this.readBodyLevels();
            break;
         case 32:
            // The notes levels are read only while no slide master has been finished.
            if (this.masterCount < 1) {
               this.readNotesLevels();
            }
            break;
         case 80:
            this.readTitleLevels();
            break;
         case 96:
            this.readTitleStyle();
            break;
         case 112:
            this.readHalfBodySizes();
            break;
         case 128:
            this.readQuarterBodySizes();
      }

      this.stream.seek(end);
   }

   /**
    * Reads type 4013 records up to end and maps each instance to a level range and first column.
    * Instance 0 is level 0 at base+9, 16 levels from 1 at base+10, 32 (only while masterCount is
    * at most 1) the fixed column 10, 80 copied levels at base+1, and 96 level 0 at base.
    */
   protected void readBulletRecords(int base, int end) throws IOException {
      int start;
      do {
         start = this.stream.getPosition();
         ShapeKindCheck.readRecordHeader(this.stream, this.docContext.recordHeader);
         int instance = this.docContext.recordHeader[0];
         int type = this.docContext.recordHeader[1];
         int recordEnd = this.docContext.recordHeader[3];
         if (type == 4013) {
            if (instance == 0) {
               this.readBullets(false, 0, base + 9);
            } else if (instance == 16) {
               this.readBullets(false, 1, base + 10);
            } else if (instance == 32 && this.masterCount <= 1) {
               this.readBullets(false, 1, 10);
            } else if (instance == 80) {
               this.readBullets(true, 1, base + 1);
            } else if (instance == 96) {
               this.readBullets(false, 0, base);
            }
         }

         this.stream.seek(recordEnd);
      } while(this.stream.getPosition() < end && this.stream.getPosition() > start);

   }

   /**
    * kind -1 reads the current slide's header/footer, 48 the presentation's, and 64 the notes
    * master's; kind 64 is deferred through deferredPos when the notes master is not read yet.
    * Other kinds do nothing. Any exception is swallowed, so a bad record leaves whatever values
    * were set before it.
    */
   protected void readHeaderFooterFormat(int end, int kind) {
      BasicSlide slide = null;

      try {
         // The notes language is used only for kind 64.
         int format = ShapeKindCheck.isNonStandardLang(kind == 64 ? this.outlineBuilder.notesLanguage : this.outlineBuilder.slideLanguage);
         if (kind == -1) {
            this.currentSlide.setHeaderLanuageFormat(format);
            this.dateTimeSet = false;
            this.footerSet = false;
            this.readHeaderFooterRecords(end, this.currentSlide);
            // A shown, fixed date without stored text, or a shown footer without text, is set to
            // an empty string.
            if (this.currentSlide.isShowDateTime() && !this.currentSlide.isAutoUpdateDateTime() && !this.dateTimeSet) {
               this.currentSlide.setDateTimeString("");
            }

            if (this.currentSlide.isShowFooter() && !this.footerSet) {
               this.currentSlide.setFooterContent("");
            }

            this.dateTimeSet = false;
            this.footerSet = false;
            return;
         }

         if (kind == 48) {
            this.presentation.setHeaderLanuageFormat(format);
         } else {
            if (kind != 64) {
               return;
            }

            slide = this.presentation.getNoteMaster();
            if (slide == null) {
               // the notes master is not read yet; come back after it
               this.deferredPos = this.stream.getPosition() - 8;
               return;
            }

            slide.setHeaderLanuageFormat(format);
         }

         this.readHeaderFooterRecords(end, slide);
      } catch (Exception ignored) {
      }

   }

   /**
    * Reads each collected master as pageKind 0, stepping two entries at a time. Adding 256 back
    * stores the raw reference as refId, the form layout atoms use. In view 5 the current main
    * master is chosen by docContext.headerVersion, searching slide masters first and then title
    * masters.
    */
   protected void readPendingMasters() throws IOException {
      int count = this.masterRefs.size();

      for(int index = 0; index < count; ++index) {
         this.objectId = this.masterRefs.get(index++);
         this.refId = this.masterRefs.get(index) + 256;
         this.readSlideRecord(0);
      }

      Integer masterIndex;
      if (this.presentation.getViewIndex() == 5) {
         masterIndex = this.slideMasterMap.get(this.docContext.headerVersion);
         if (masterIndex == null && this.titleMasterMap != null && this.titleMasterMap.size() > 0) {
            masterIndex = this.titleMasterMap.get(this.docContext.headerVersion);
         }

         if (masterIndex != null) {
            this.presentation.setCurMainMasterIndex(masterIndex);
         }
      }

   }

   /**
    * Reads each collected notes page as pageKind 5, with refId kept as readSlideHeader produced
    * it.
    */
   protected void readNotePages() throws IOException {
      if (this.noteRefs != null) {
         int count = this.noteRefs.size();

         for(int index = 0; index < count; ++index) {
            this.objectId = this.noteRefs.get(index++);
            this.refId = this.noteRefs.get(index);
            this.readSlideRecord(5);
         }

      }
   }
}
