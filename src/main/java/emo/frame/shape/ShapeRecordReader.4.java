package emo.frame.shape;

import emo.commonkit.ShapeKit;
import emo.commonkit.image.PictureUtil;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.format.text.MediaInfo;
import emo.fc.format.text.PlaceholderInfo;
import emo.fc.format.text.TextRecordReader;
import emo.fc.format.text.TextTypes;
import emo.file.ole.OleObject;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import emo.frame.shape.DataStream;
import emo.interfaces.ss.CellModel;
import emo.doors.CellObject;

/**
 * Reads the shape records of a drawing stream into cell objects, resolving each shape's picture,
 * OLE data and text placeholder as it goes.
 */
public class ShapeRecordReader {
    private boolean dirty;
    private ArrayList<Object> dataList;
    private SlideLayoutInfo layoutInfo;
    private int[] mapData;
    private boolean hasPendingFlag;
    private DoorsSheet sheet;
    private WPDocument document;
    private DataStream reader;
    private int[] bounds;
    private CellObject currentShape;
    private BasicSlide slide;
    private TextRecordReader textReader;
    private PlaceholderInfo placeholderInfo;
    private Worksheet sheetContext;
    private Vector<int[]> adjustmentRecords;
    private boolean autoFit;
    private boolean hasChanged;
    private byte applicationType = -1;
    private boolean firstPass = true;

    // Resolves the picture (or OLE object) of the current shape and hands it to the properties.
    private void readPictureData(ShapeProperties properties, int[] types, int oleKey) throws IOException {
        ArrayList<Object> list;
        Object blip;
        String path;
        // With application type 103 and a non-empty data list, the first list entry is taken.
        // Otherwise blipIndex counts from 1 into the list, and 0 or an index past the end leaves
        // no picture.
        if (this.applicationType != 103 || (list = dataList) == null || list.size() <= 0) {
            if (properties.blipIndex > 0) {
                ArrayList<Object> blips = dataList;
                if (blips != null) {
                    int size = blips.size();
                    int index = properties.blipIndex;
                    if (size >= index) {
                        blip = dataList.get(index - 1);
                        path = "null_text";
                    } else {
                        path = "null_text";
                        blip = null;
                    }
                } else {
                    path = "null_text";
                    blip = null;
                }
            } else {
                path = "null_text";
                blip = null;
            }
        } else {
            blip = dataList.get(0);
            if (blip instanceof String) {
                path = (String) blip;
                // A first entry whose path has no picture metadata falls back to the second entry,
                // when there is one.
                if (PictureUtil.getPictureService().getMetedata(path) == null && dataList.size() > 1) {
                    blip = dataList.get(1);
                }
            } else {
                path = "null_text";
            }
        }
        // An entry is either a bare path, with no known size, or an array of path, width and
        // height. Any other value keeps "null_text" as the path.
        boolean isString = blip instanceof String;
        float imageWidth = -1.0F;
        float imageHeight;
        if (isString) {
            path = (String) blip;
            imageHeight = -1.0F;
        } else if (blip instanceof Object[]) {
            Object[] values = (Object[]) blip;
            path = (String) values[0];
            imageWidth = (Float) values[1];
            imageHeight = (Float) values[2];
        } else {
            imageHeight = -1.0F;
        }
        // An oleId other than -1 means the shape may carry an OLE object, and types is rewritten
        // in place so the caller sees the kind that was settled here.
        if (properties.oleId != -1) {
            byte applicationType = this.applicationType;
            if (applicationType == 2 && oleKey != -1) {
                MediaInfo mediaInfo = textReader.mediaInfo;
                // The current media entry is set to the last one in the media map.
                mediaInfo.setCurrent(mediaInfo.mediaMap.size() - 1);
                IntObjectMap oleMap = textReader.mediaInfo.oleMap;
                int[] oleInfo;
                if (oleMap != null) {
                    oleInfo = (int[]) oleMap.get(oleKey);
                } else {
                    oleInfo = null;
                }
                if (oleInfo != null) {
                    // The stream position is saved here and restored once the OLE data is set, so
                    // reading of the shape resumes at the same byte.
                    int position = reader.getPosition();
                    Integer mediaIndex = (Integer) textReader.mediaInfo.mediaMap.get(oleInfo[1]);
                    String mediaPath = mediaIndex != null ? getMediaPath(mediaIndex.intValue(), false) : null;
                    OleObject dataByPointer;
                    // Object type 17 already holds an OleObject, which is reused. Any other data
                    // is deleted from the sheet before a fresh OleObject takes its place.
                    if (currentShape.getObjectType() == 17) {
                        dataByPointer = (OleObject) currentShape.getDataByPointer();
                        dataByPointer.setDisType(oleInfo[2]);
                    } else {
                        sheet.delCellObject(48, currentShape.getDataPointer());
                        dataByPointer = new OleObject();
                        currentShape.setDataByPointer(dataByPointer);
                    }
                    dataByPointer.setMetaFilePath(mediaPath);
                    // Sub-type 201 survives only when the first OLE field is 0; every other case
                    // is forced to 75.
                    if (oleInfo[0] == 0 && types[1] == 201) {
                        dataByPointer.setOleCom(true);
                    } else {
                        types[1] = 75;
                    }
                    types[0] = 17;
                    reader.seek(position);
                } else if (types[0] == 17) {
                    sheet.delCellObject(48, currentShape.getDataPointer());
                    currentShape.setDataByPointer(new Picture());
                    types[0] = 0;
                }
            } else if (applicationType == 3 && currentShape.getObjectType() != 17 && types[1] != 201) {
                sheet.delCellObject(48, currentShape.getDataPointer());
                currentShape.setDataByPointer(new OleObject());
                types[1] = 75;
                types[0] = 17;
            }
        }
        CellModel dataByPointer = currentShape.getDataByPointer();
        // Only picture data goes on. OleObject passes this test too, since the cast below requires
        // it to be a Picture.
        if (!(dataByPointer instanceof Picture)) {
            return;
        }
        Picture picture = (Picture) dataByPointer;
        picture.setISheet(sheet);
        // For application type 2, placeholders of type 22 or 24 without a path keep no picture.
        if (this.applicationType == 2 && "null_text".equals(path)) {
            int placeHolderType = currentShape.getPlaceHolderType();
            if (placeHolderType == 22 || placeHolderType == 24) {
                return;
            }
        }
        if (currentShape.getObjectType() == 17) {
            ((OleObject) picture).setPicFilePath(path, false);
        }
        // Width and height stay -1 when the entry gave only a path.
        properties.setPicture(picture, path, imageHeight, imageWidth);
    }

    // Reads the placeholder record (3998 or 3999) and sets up the text placeholder of the shape.
    private void readPlaceholder(int end, CellObject shape) throws IOException {
        // The header is 8 bytes: 2 skipped, a 2-byte record type, then a 4-byte length that is
        // skipped.
        this.reader.skip(2);
        int recordType = this.reader.readUShort();
        this.reader.skip(4);
        int modelType = slide.getModelType();
        int placeHolderType;
        if (shape != null) {
            placeHolderType = shape.getPlaceHolderType();
        } else {
            placeHolderType = 0;
        }
        // Any record other than 3998 or 3999 is skipped whole.
        if (recordType != 3998 && recordType != 3999) {
            this.reader.seek(end);
            return;
        }
        // This 4-byte kind drives everything below. The stream now sits 12 bytes past the start of
        // the record.
        int readInt = this.reader.readInt();
        int placeHolderIndex;
        int resetType;
        if (recordType == 3998) {
            // Under 3998, kind 0 on a shape of type 14, 16 or 18 is read as kind 1, and kind 1 on
            // type 13, 15 or 17 as kind 0. Other kinds on model types 0 and 1 turn the shape into
            // a plain object of type 1 with no data.
            if (readInt == 0 && (placeHolderType == 14 || placeHolderType == 16 || placeHolderType == 18)) {
                placeHolderIndex = readInt;
                resetType = 0;
                readInt = 1;
            } else {
                if (readInt == 1 && (placeHolderType == 15 || placeHolderType == 13 || placeHolderType == 17)) {
                    placeHolderIndex = readInt;
                    readInt = 0;
                } else {
                    if ((modelType == 1 || modelType == 0) && shape != null) {
                        sheet.delCellObject(48, shape.getDataPointer());
                        shape.setDataPointer(-1);
                        shape.changeType(1, true);
                        shape.setObjectType(1);
                        shape.setPlaceHolderType(0);
                        return;
                    }
                    placeHolderIndex = readInt;
                }
                resetType = 0;
            }
        } else if ((placeHolderType == -1 || placeHolderType == 0 || placeHolderType == Integer.MAX_VALUE)
                && (placeHolderType == 13 && readInt == 4 || readInt != 4)) {
            if (readInt == 6) {
                if (shape != null) {
                    shape.setLayoutPosition(-6);
                }
                // resetType 1 means the chosen type only steers level and style and is cleared to
                // 0 afterwards.
                resetType = 1;
                placeHolderType = 15;
                placeHolderIndex = -1;
            } else if (readInt == 5) {
                if (shape != null) {
                    shape.setLayoutPosition(-5);
                }
                resetType = 1;
                placeHolderType = 16;
                placeHolderIndex = -1;
            } else if (readInt == 0) {
                if (shape != null) {
                    shape.setLayoutPosition(-2);
                }
                placeHolderType = 13;
                resetType = 1;
                placeHolderIndex = -1;
            } else {
                int layoutPosition;
                if (readInt == 1) {
                    if (shape != null) {
                        layoutPosition = -3;
                        shape.setLayoutPosition(layoutPosition);
                    }
                    resetType = 1;
                    placeHolderType = 14;
                    placeHolderIndex = -1;
                } else if (readInt == 7) {
                    if (shape != null) {
                        layoutPosition = -7;
                        shape.setLayoutPosition(layoutPosition);
                    }
                    resetType = 1;
                    placeHolderType = 14;
                    placeHolderIndex = -1;
                } else if (readInt != 8) {
                    placeHolderIndex = -1;
                    resetType = 0;
                } else {
                    if (shape != null) {
                        layoutPosition = -8;
                        shape.setLayoutPosition(layoutPosition);
                    }
                    resetType = 1;
                    placeHolderType = 14;
                    placeHolderIndex = -1;
                }
            }
        } else if (placeHolderType == 13 && readInt == 4) {
            if (shape != null) {
                shape.setPlaceHolderType(0);
            }
            placeHolderType = 0;
            placeHolderIndex = -1;
            resetType = 0;
        } else if (placeHolderType != 0 || readInt != 2) {
            placeHolderIndex = -1;
            resetType = 0;
        } else {
            if (shape != null) {
                shape.setLayoutPosition(-4);
            }
            placeHolderType = 0;
            placeHolderIndex = -1;
            resetType = 0;
        }
        // Editor kind 0 becomes editor type 9 and kind 2 becomes type 10, while kind 1 keeps the
        // object's editor type. Kinds without a fixed mapping use the type: 13, 15, 17, 3 and 1
        // give 0, and 14, 16, 18, 2 and 10 give 2.
        int editorKind;
        if (readInt != 0) {
            if (readInt != 1) {
                switch (readInt) {
                    case 4:
                        editorKind = 1;
                        break;
                    case 5:
                    case 7:
                    case 8:
                        editorKind = 2;
                        break;
                    case 6:
                        editorKind = 0;
                        break;
                    default:
                        if (placeHolderType != 13 && placeHolderType != 15 && placeHolderType != 17
                                && placeHolderType != 3 && placeHolderType != 1) {
                            if (placeHolderType != 14 && placeHolderType != 16 && placeHolderType != 18
                                    && placeHolderType != 2 && placeHolderType != 10) {
                                editorKind = 1;
                                break;
                            }
                            editorKind = 2;
                            break;
                        }
                        editorKind = 0;
                        break;
                }
            } else {
                editorKind = 2;
            }
        } else {
            editorKind = 0;
        }
        // Level and style are taken before resetType clears the placeholder type.
        int textLevel = getTextLevel(placeHolderType, readInt);
        int textStyle = getTextStyle(placeHolderType, readInt);
        if (recordType == 3999) {
            if (resetType != 0) {
                placeHolderType = 0;
            }
            if (placeHolderType == 13 && readInt == 4) {
                textLevel = 4;
            }
        }
        // Type 21 looks ahead through the child headers, 8 bytes each, until record 4008 or 4000
        // or the end of the record. Either one turns the shape into a type 14 body, and the stream
        // always returns to where it was.
        if (placeHolderType == 21) {
            int position = this.reader.getPosition();
            // Look ahead for a child record that turns the placeholder into a body placeholder.
            while (true) {
                this.reader.skip(2);
                int childType = this.reader.readUShort();
                int childLength = this.reader.readInt();
                if (childType != 4008 && childType != 4000) {
                    this.reader.skip(childLength);
                    if (this.reader.getPosition() <= end) {
                        continue;
                    }
                } else {
                    shape.setObjectType(7);
                    shape.setPlaceHolderType(14);
                    placeHolderType = 14;
                }
                this.reader.seek(position);
                break;
            }
        }
        TextObject textObject = null;
        TextObject shapeText;
        // Types 20 to 24 never get text. An existing TextObject is reused, and any other data is
        // deleted before a new one takes its place.
        if (placeHolderType != 20 && placeHolderType != 22 && placeHolderType != 21 && placeHolderType != 24
                && placeHolderType != 23 && shape != null && ShapeKit.canHoldText(shape)) {
            CellModel dataByPointer = shape.getDataByPointer();
            if (dataByPointer instanceof TextObject) {
                shapeText = (TextObject) dataByPointer;
                shapeText.setEditorType(14);
            } else {
                shapeText = new TextObject(shape.getCellObjectSheet(), 14);
                shape.getCellObjectSheet().delCellObject(48, shape.getDataPointer());
                shape.setDataByPointer(shapeText);
            }
        } else {
            shapeText = null;
        }
        // A shape that cannot hold text skips the rest of the record. With no shape at all,
        // reading goes on with no text object.
        if (shapeText == null && shape != null) {
            this.reader.seek(end);
            return;
        }
        int addToList;
        int inherit;
        int layoutFlag;
        // addToList queues a new placeholder entry and reads master text. inherit reads the text
        // with the inherited style, and a layoutFlag other than -1 is stored on the entry.
        switch (readInt) {
            case 0:
                if (modelType == 4 && placeHolderType > 0) {
                    if (recordType == 3998) {
                        textObject = shapeText;
                        addToList = 1;
                        inherit = 0;
                        layoutFlag = -1;
                        break;
                    }
                    textObject = shapeText;
                    addToList = 0;
                    inherit = 1;
                    layoutFlag = -1;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 1:
                if (modelType == 4 && placeHolderType > 0) {
                    if (recordType == 3998) {
                        // Layout type 1 gives layout flag 16 with style 7 and level 5, except on
                        // type 16.
                        if (layoutInfo.layoutType == 1 && placeHolderType != 16) {
                            textObject = shapeText;
                            addToList = 1;
                            inherit = 0;
                            layoutFlag = 16;
                            textStyle = 7;
                            textLevel = 5;
                            break;
                        }
                        textObject = shapeText;
                        addToList = 1;
                        inherit = 0;
                        layoutFlag = -1;
                        break;
                    }
                    textObject = shapeText;
                    addToList = 0;
                    inherit = 1;
                    layoutFlag = -1;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 2:
                if (recordType == 3998 && modelType == 4 && placeHolderType > 0) {
                    int layoutType = layoutInfo.layoutType;
                    // Layout type 1, or layout type 0 on a type 14 shape, gives layout flag 32
                    // with style 7 and level 5.
                    if (layoutType != 1 && (layoutType != 0 || placeHolderType != 14)) {
                        textObject = shapeText;
                        addToList = 1;
                        inherit = 0;
                        layoutFlag = -1;
                        break;
                    }
                    layoutFlag = 32;
                    textObject = shapeText;
                    addToList = 1;
                    inherit = 0;
                    textStyle = 7;
                    textLevel = 5;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 4:
                if (shape != null) {
                    shape.setLayoutPosition(-1);
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 5:
                if (recordType == 3999 && placeHolderType > 0) {
                    textObject = shapeText;
                    addToList = 0;
                    if (modelType == 4) {
                        inherit = 1;
                    } else {
                        inherit = 0;
                    }
                    layoutFlag = -1;
                    textLevel = 1;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 6:
                if (modelType == 4 && placeHolderType > 0) {
                    textObject = shapeText;
                    addToList = 0;
                    inherit = 1;
                    layoutFlag = -1;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 7:
                if (recordType == 3999 && placeHolderType > 0) {
                    if (modelType == 4 && shape != null && shape.getPlaceHolderType() == 14) {
                        textObject = shapeText;
                        addToList = 0;
                        inherit = 1;
                    } else {
                        textObject = shapeText;
                        addToList = 0;
                        inherit = 0;
                    }
                    layoutFlag = -1;
                    editorKind = 2;
                    textLevel = 5;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            case 8:
                if (recordType == 3999) {
                    textObject = shapeText;
                    addToList = 0;
                    inherit = 0;
                    layoutFlag = -1;
                    textLevel = 6;
                    break;
                }
                textObject = shapeText;
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
            default:
                addToList = 0;
                inherit = 0;
                layoutFlag = -1;
                break;
        }
        // Stepping back 12 bytes (2 + 2 + 4 for the header and 4 for the kind) puts the stream at
        // the start of the record, so the text reader sees the whole record.
        if (addToList == 0) {
            DataStream reader = this.reader;
            reader.seek(reader.getPosition() - 12);
        }
        // Placeholder type 19 never inherits.
        if (inherit != 0 && placeHolderType == 19) {
            inherit = 0;
        }
        int apply;
        // apply is 0 only when a shape exists without a text object.
        if (textObject != null) {
            textObject.setDefaultTextType(TextTypes.getDefaultTextType(placeHolderType));
            int editorType;
            if (editorKind == 0) {
                editorType = 9;
                textObject.setEditorType(editorType);
            } else if (editorKind == 2) {
                editorType = 10;
                textObject.setEditorType(editorType);
            }
            apply = 1;
        } else if (shape != null) {
            apply = 0;
        } else {
            apply = 1;
        }
        l4: {
            if (apply != 0) {
                // The shared placeholder info is reset and reused instead of being allocated for
                // every record.
                if (addToList == 0) {
                    PlaceholderInfo placeholderInfo = this.placeholderInfo;
                    if (placeholderInfo == null) {
                        this.placeholderInfo = new PlaceholderInfo();
                    } else {
                        placeholderInfo.reset();
                    }
                    this.placeholderInfo.setTextLevel(textLevel);
                    this.placeholderInfo.setEditorKind(editorKind);
                    this.placeholderInfo.setTextStyle(textStyle);
                    this.placeholderInfo.setTextObject(textObject);
                    this.placeholderInfo.setLayoutFlag(layoutFlag);
                    this.placeholderInfo.setPlaceHolderType(placeHolderType);
                    this.placeholderInfo.setModelType(modelType);
                }
                // The master style applies to types 1, 2, 3 and 10, but not to kind 4.
                this.textReader.setUseMasterStyle(readInt != 4 && (placeHolderType == 2 || placeHolderType == 10
                        || placeHolderType == 1 || placeHolderType == 3));
                if (addToList != 0) {
                    PlaceholderInfo info = new PlaceholderInfo();
                    info.setTextLevel(textLevel);
                    info.setEditorKind(editorKind);
                    info.setTextStyle(textStyle);
                    info.setTextObject(textObject);
                    info.setLayoutFlag(layoutFlag);
                    info.setPlaceHolderType(placeHolderType);
                    info.setModelType(modelType);
                    info.setPlaceHolderIndex(placeHolderIndex);
                    // Only body index 1 or 2 is recorded on the entry.
                    if (placeHolderType == 14 || placeHolderType == 16 || placeHolderType == 18) {
                        int bodyIndex = TextTypes.getBodyIndex(shape, true);
                        if (bodyIndex == 1 || bodyIndex == 2) {
                            info.setBodyIndex(bodyIndex);
                        }
                    }
                    TextRecordReader textReader = this.textReader;
                    Vector<PlaceholderInfo> infos = textReader.placeholderInfos;
                    if (infos == null) {
                        textReader.placeholderInfos = new Vector<>();
                        this.textReader.placeholderInfos.add(info);
                    } else {
                        int size = infos.size();
                        // Keep the list ordered by placeholder index.
                        if (size > 0 && placeHolderIndex > -1) {
                            for (int index = size - 1; index >= 0; index--) {
                                if (placeHolderIndex >= this.textReader.placeholderInfos.get(index).getPlaceHolderIndex()) {
                                    this.textReader.placeholderInfos.add(index + 1, info);
                                    break;
                                }
                                if (index == 0) {
                                    this.textReader.placeholderInfos.add(0, info);
                                }
                            }
                        } else {
                            this.textReader.placeholderInfos.add(info);
                        }
                    }
                    if (editorKind == 2) {
                        this.textReader.hasBodyEditor = true;
                    }
                    // Master text is read only if bytes remain before the end of the record.
                    if (this.reader.getPosition() < end) {
                        this.textReader.setPlaceholderInfo(info);
                        this.textReader.resetState();
                        this.textReader.readMasterText(end);
                    }
                } else {
                    if (inherit != 0) {
                        TextRecordReader textReader = this.textReader;
                        // Inheriting applies to kind 0 always, and to kind 2 only until a body
                        // editor has been seen.
                        if (!textReader.hasBodyEditor && editorKind == 2 || editorKind == 0) {
                            textReader.setInheritStyle(true);
                            if (placeHolderType == 14 || placeHolderType == 16 || placeHolderType == 18) {
                                int bodyIndex = TextTypes.getBodyIndex(shape, true);
                                if (shape != null && bodyIndex == -1) {
                                    shape.setBodyIndex(1);
                                }
                            }
                            this.textReader.setPlaceholderInfo(this.placeholderInfo);
                            this.textReader.readText(end, false);
                            if (editorKind == 2) {
                                this.textReader.hasBodyEditor = true;
                            }
                            // A non-negative layout position is set back to -1 once inherited text
                            // has been read.
                            if ((shape != null ? shape.getLayoutPosition() : -1) >= 0 && shape != null) {
                                shape.setLayoutPosition(-1);
                            }
                            break l4;
                        }
                    }
                    if (placeHolderType == 14 || placeHolderType == 16 || placeHolderType == 18) {
                        TextTypes.getBodyIndex(shape, false);
                    }
                    this.textReader.setInheritStyle(false);
                    this.textReader.setPlaceholderInfo(this.placeholderInfo);
                    this.textReader.readText(end, false);
                    // For model type 5, notes text of type 12 goes to the slide in the same
                    // column.
                    if (placeHolderType == 12 && slide.getModelType() == 5) {
                        Slide slideByCol = slide.getParent().getSlideByCol(slide.getCol());
                        if (slideByCol != null) {
                            slideByCol.setNote(this.textReader.note);
                            slideByCol.setDefaultNote(this.placeholderInfo.getDefaultNote());
                        }
                    }
                }
            }
        }
        // The stream always finishes at the end of the record. The layout type is cleared so it
        // applies to one placeholder only.
        this.reader.seek(end);
        SlideLayoutInfo info = layoutInfo;
        if (info != null) {
            info.layoutType = -1;
        }
    }

    private void parseBytes(byte[] data) {}

    // Inserts the value into the ascending list unless it is already there.
    private void insertSorted(IntList list, int value) {
        int size = list.size();
        int found = 0;
        int index = 0;
        while (index < size) {
            int current = list.get(index);
            // An equal value stops the search without inserting. A smaller value is inserted
            // before the current one; a larger one keeps scanning.
            if (value != current) {
                if (value >= current) {
                    index++;
                    continue;
                }
                list.insert(value, index);
            }
            found = 1;
            break;
        }
        if (found == 0) {
            list.add(value);
        }
    }

    /**
     * Each element of groups must be a list of ShapeEntry. An entry joins the list whose first
     * entry has the same group, or else the last empty list seen, starting from index 1. The lists
     * are then sorted again.
     */
    private void addToGroup(Object[] groups, ShapeEntry entry) {
        int length = groups.length;
        int emptyIndex = 1;
        for (int index = 0; index < length; index++) {
            ArrayList list = (ArrayList) groups[index];
            ShapeEntry first;
            if (list.size() > 0) {
                first = (ShapeEntry) list.get(0);
            } else {
                first = null;
                emptyIndex = index;
            }
            if (first == null) {
                // An empty list that is also the last one takes the entry directly.
                if (index != length - 1) {
                    continue;
                }
            } else if (entry.group != first.group) {
                if (index == length - 1) {
                    insertByOrder((ArrayList) groups[emptyIndex], entry);
                    break;
                }
                continue;
            }
            insertByOrder(list, entry);
            break;
        }
        sortGroups(groups, 0, groups.length - 1);
    }

    /**
     * Keeps the list ascending by order. Equal orders go after those already present, so with
     * orders 1 and 4, another 4 is appended and a 2 goes to index 1.
     */
    private void insertByOrder(ArrayList<ShapeEntry> list, ShapeEntry entry) {
        int size = list.size();
        if (size != 0) {
            for (int index = 0; index < size; index++) {
                if (entry.order < list.get(index).order) {
                    list.add(index, entry);
                    return;
                }
                if (index == size - 1) {
                    list.add(entry);
                }
            }
            return;
        }
        list.add(entry);
    }

    /**
     * Reads four 4-byte values into a comma-separated path element 3. Values marked as references
     * get an "@" prefix.
     */
    private void readBoundsPath() throws IOException {
        StringBuffer buffer = new StringBuffer();
        reader.skip(6);
        for (int index = 0; index < 4; index++) {
            int value = reader.readInt();
            String separator;
            // A high word of 0x8000 marks the value as a reference.
            if ((value >> 16 & 0xffff) == 32768) {
                // Subtracting Integer.MIN_VALUE wraps around and clears the top bit, so 0x80000005
                // becomes 5 and is written as "@5".
                value -= Integer.MIN_VALUE;
                separator = ",@";
            } else {
                separator = ",";
            }
            buffer.append(separator);
            buffer.append(value);
        }
        // Every value adds a leading separator, so substring(1) drops the first comma. Values 10,
        // 0x80000005, 0 and 20 give "10,@5,0,20".
        if (buffer.length() > 1) {
            currentShape.getShapeByPointer().setPathElementForFC(3, buffer.substring(1).toString());
        }
    }

    private void refreshShape(CellObject shape, boolean flag) {
        if (shape != null) {
            // Object type 3 is not passed to the shape manager.
            if (shape.getObjectType() == 3) {
                return;
            }
            ((SSShapeObjectManager) sheetContext.getShapeModel()).updateShape(shape, false);
        }
    }
}
