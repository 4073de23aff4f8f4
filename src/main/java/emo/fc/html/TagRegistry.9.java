package emo.fc.html;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.Units;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.PictureUtil;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.main.MainControl;
import emo.pg.model.shape.SlideObject;
import text.chars.ScaleFactors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class TagRegistry {

    private Vector<String> shapeKeys;

    private Vector<String> shapeNames;

    private boolean useResourceMap;

    protected ArrayList<String> shapeIds;

    protected String alternatePath;

    private int nameLevel;

    public byte appType;

    private ShapeObject shape;

    protected IntObjectMap objectMap;

    private String basePath;

    protected ArrayList<Integer> sheetIndexes;

    private int baseOffset;

    private int activeRow;

    private int activeColumn;

    private AwManager manager;

    private boolean loaded;

    private int shapeType = -1;

    private ShapeFactory shapeFactory;

    private DoorsSheet sheet;

    private void readPicture(Element picElement) {
        String tagPath = null;
        tagPath = picElement.attributeValue("src",true);
        boolean b = tagPath != null && tagPath.length() > 0 ? true : false;
        boolean b1 = shapeType == 1 && b;
        //只处理图片、OLE对象或带链接的形状
        if (shapeType != 75 && shape.getObjectType() != 17 && !b1) {
            return;
        }

        Picture picture = null;
        ShapeEditor temp = shape.getDataByPointer();
        if (temp instanceof Picture) {
            picture = (Picture) temp;
        } else {
            picture = new Picture();
            sheet.delCellObject(48, shape.getDataPointer());
            shape.setDataByPointer(picture);
            if (shapeType != 75) {
                shapeType = 75;
            }
        }
        picture.setISheet(sheet);
        //读属性

        String str = picElement.attributeValue("chromakey",true);
        if (str != null) {
            int color = HtmlUtils.parseColor(str);
            picture.setTransparencyColor(color);
        }
        str = picElement.attributeValue("cropbottom",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 0);
            int crop = (int) f;
            if (crop < -1 || crop > 1)
                f = f / 655.2636F;
            else
                f = f * 100;
            picture.setCropBottom(f);
        }
        str = picElement.attributeValue("cropleft",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 0);
            int crop = (int) f;
            if (crop < -1 || crop > 1)
                f = f / 655.2636F;
            else
                f = f * 100;
            picture.setCropLeft(f);
        }
        str = picElement.attributeValue("cropright",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 0);
            int crop = (int) f;
            if (crop < -1 || crop > 1)
                f = f / 655.2636F;
            else
                f = f * 100;
            picture.setCropRight(f);
        }
        str = picElement.attributeValue("croptop",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 0);
            int crop = (int) f;
            if (crop < -1 || crop > 1)
                f = f / 655.2636F;
            else
                f = f * 100;
            picture.setCropTop(f);
        }
        str = picElement.attributeValue("blacklevel",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 0);
            int state = (int) f;
            if (f < 10 && f > -10)
                state = (int) (f * 65536.0F);
            picture.setLumInt(FcShapeLayout.fixedToPercentRounded(state));
        }
        str = picElement.attributeValue("gain",true);
        if (str != null) {
            float f = HtmlUtils.parseNumber(str, 65536);
            int state = (int) f;
            int size = 65536;
            if (f < 30 && f > 0)
                state = (int) (f * size);
            picture.setContrastInt(FcShapeLayout.scaleToPercentLong(state));
        }
        str = picElement.attributeValue("grayscale",true);
        if ("t".equalsIgnoreCase(str)) {
            picture.setMode(1);
        }
        str = picElement.attributeValue("bilevel",true);
        if ("t".equalsIgnoreCase(str)) {
            picture.setMode(2);
        }
        //读图片引用文件路径
        tagPath = picElement.attributeValue("src",true);
        String cachePath = picElement.attributeValue("althref",true);
        //althref 不是 .pcz 时优先使用
        if (cachePath != null && !cachePath.endsWith(".pcz")) {
            tagPath = cachePath;
        }

        if (tagPath != null) {
            tagPath = BitFlags.decodePath(tagPath);
            try {
                URL url;
                if (manager != null) {
                    boolean b2 = manager.webMode;
                    if (useResourceMap || manager.localMode) {
                        tagPath = manager.getResourceMap().resolve(tagPath);
                    } else if (manager.hasBaseUrl) {
                        url = HtmlUtils.resolveUrl(manager.baseUrl, tagPath, manager.webMode);
                        tagPath = url.getPath();
                    } else {
                        url = HtmlUtils.resolveUrl(basePath, tagPath, b2);
                        tagPath = url.getPath();
                    }
                } else {
                    url = HtmlUtils.resolveUrl(basePath, tagPath, manager.webMode);
                    tagPath = url.getPath();
                }
                if (PictureUtil.getPictureService().getMetedata(tagPath) == null) {
                    if (alternatePath != null && alternatePath.length() > 1) {
                        tagPath = alternatePath;
                        url = HtmlUtils.resolveUrl(basePath, tagPath, manager.webMode);
                        tagPath = url.getPath();
                        alternatePath = null;
                    }
                }

                if (tagPath != null) {
                    String str1 = tagPath.substring(tagPath.lastIndexOf('.'));
                    String newFile = BitFlags.tempFilePath(str1);
                    tagPath = HtmlUtils.copyFile(tagPath, newFile, MainControl.isWeb);
                }
                tagPath = ImageKit.getFormatPath(tagPath);
            } catch (Exception e1) {
                // 解析失败时沿用当前已得到的路径
            }
            cachePath = tagPath;

            if (cachePath != null && (cachePath.endsWith(".wmz") || cachePath.endsWith(".emz"))) {
                String ext;
                if (cachePath.endsWith(".wmz")) {
                    ext = ".wmf";
                } else {
                    ext = ".emf";
                }
                ext = BitFlags.tempFilePath(ext);
                try {
                    cachePath = gunzipFile(cachePath, ext);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            picture.setImagePath(cachePath);
            if (shape.getObjectType() == 17) {
                OleObject ole = (OleObject) picture;
                ole.setPicFilePath(cachePath, false);
            }
        }
    }

    /**
     * 读形状对象
     */
    private boolean readShapeObject(Element shapeElement, int pNum, int shapeType, int p) {
        boolean isIllu = false;
        List<?> list4 = shapeElement.content();
        int holderType = 0;
        if (list4 != null) {
            int j = list4.size();

            for (int i2 = 0; i2 < j; i2++) {
                if (((Node) list4.get(i2)).getNodeType() == 1) {
                    Element node4 = (Element) list4.get(i2);
                    String tag_name = node4.getName();
                    if (tag_name == null)
                        continue;
                    try {
                        if ("PLACEHOLDER".equalsIgnoreCase(tag_name)) {
                            holderType = parsePlaceholderType(node4, true);
                        } else if ("MEDIA".equalsIgnoreCase(tag_name)) {
                            readMedia(node4);
                            return false;
                        }
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
            }
        }
        if (shapeType == 75) {
            if (holderType == 14 || holderType == 16 || holderType == 17 || holderType == 18) {
                //图片文件不存在时按普通形状处理，否则不作为占位符
                String filePath = "null_text";
                if (list4 != null) {
                    int j = list4.size();
                    String fpath = null;
                    for (int p2 = 0; p2 < j; p2++) {
                        if (((Node) list4.get(p2)).getNodeType() == 1) {
                            Element node5 = (Element) list4.get(p2);
                            String tag_name2 = node5.getName();
                            if (tag_name2 == null)
                                continue;
                            if ("IMAGEDATA".equalsIgnoreCase(tag_name2)) {
                                String tagPath = node5.attributeValue("src",true);
                                String cachePath = node5.attributeValue("althref",true);
                                if (cachePath != null && !cachePath.endsWith(".pcz")) {
                                    tagPath = cachePath;
                                }
                                if (tagPath != null) {
                                    fpath = BitFlags.decodePath(tagPath);
                                    try {
                                        URL url;
                                        if (manager != null) {
                                            if (manager.hasBaseUrl) {
                                                url = HtmlUtils.resolveUrl(manager.baseUrl, fpath, manager.webMode);
                                                fpath = url.getPath();
                                            } else if (useResourceMap) {
                                                fpath = manager.getResourceMap().resolve(fpath);
                                            } else {
                                                url = HtmlUtils.resolveUrl(basePath, fpath, manager.webMode);
                                                fpath = url.getPath();
                                            }
                                        }
                                        fpath = ImageKit.getFormatPath(fpath);
                                    } catch (Exception e) {
                                        FcShapeLayout.logException(e);
                                    }
                                    filePath = fpath;
                                }
                            }
                        }
                    }
                }
                File transFile = new File(filePath);
                if (!transFile.exists())
                    shapeType = 1;
                else
                    holderType = 0;
            }
        }

        String shapeId = null;
        if (holderType == 1 || holderType == 2 || holderType == 10 || holderType == 3 || holderType == 5) {

            shape = new SolidObject(sheet, 7, shapeType, null, null);
            shape.setIsMasterHolder(true);
            shape.setMasterAtt(ShapeAttributeUtils
                    .getAdjustedAttrIndexes(sheet.getParent().getSharedAttrLib()));
            shapeId = shapeElement.attributeValue("id",true);
            if (shapeId != null) {
                shapeFactory.putShape(shapeId, shape);
            }
            isIllu = true;
        } else if (holderType == 13 || holderType == 14 || holderType == 15 || holderType == 16 || holderType == 17 || holderType == 18) {
            String gtype = shapeElement.attributeValue("type",true);
            if (gtype != null && gtype.indexOf("#") >= 0) {
                gtype = gtype.substring(gtype.indexOf("#") + 1);
            }
            SolidObject temp = (SolidObject) shapeFactory.getShape(gtype);
            if (temp != null) {
                int typeV = shapeType;
                if (shapeType == 1) {
                    typeV = temp.getShapeType();
                }

                shape = new SolidObject(sheet, 7, typeV, null, null);
                int[] index = {temp.getFillAttLib(),
                        temp.getLineAttLib(),
                        temp.getShadowAttLib(),
                        temp.getThreeDAttLib(),
                        temp.getSharedAttrIndex(),
                        temp.getTextAttLib(),
                        temp.getLineOtherLib()};
                shape.setParentLib(index, null);
                isIllu = true;
            } else {
                shape = new SolidObject(sheet, 7, shapeType, null, null);
            }
            shape.setPositionModify(false);
        } else if (holderType == 6 || holderType == 8 || holderType == 9 || holderType == 7 || holderType == 12) {
            shape = new SolidObject(sheet, 7, shapeType, null, null);
            shape.setPositionModify(false);
        } else if (holderType == 4 || holderType == 11) {
            SlideObject slideBack = new SlideObject();
            slideBack.setSheet(sheet);
            if (holderType == 4) {
                shape = new SolidObject(sheet, slideBack, shapeType, null, null);
                shape.setIsMasterHolder(true);
                shape.setMasterAtt(ShapeAttributeUtils.getAdjustedAttrIndexes(sheet.getParent().getSharedAttrLib()));
                shapeId = shapeElement.attributeValue("id",true);
                if (shapeId != null) {
                    shapeFactory.putShape(shapeId, shape);
                }
                isIllu = true;
            } else {
                shape = new SolidObject(sheet, slideBack, shapeType, null, null);
                String gtype = shapeElement.attributeValue("type",true);
                if (gtype != null && gtype.indexOf("#") >= 0) {
                    gtype = gtype.substring(gtype.indexOf("#") + 1);
                }
                SolidObject temp = (SolidObject) shapeFactory.getShape(gtype);
                if (temp != null) {
                    int[] index = {temp.getFillAttLib(),
                            temp.getLineAttLib(),
                            temp.getShadowAttLib(),
                            temp.getThreeDAttLib(),
                            temp.getSharedAttrIndex()};
                    shape.setParentLib(index, null);
                    isIllu = true;
                }
                shape.setPositionModify(false);
            }

        } else if ((shapeType != 75 && (holderType == 19 || holderType == 23 || holderType == 21 || holderType == 20 || holderType == 22 || holderType == 24))
                || (shapeType == 75 && holderType == 22)) {
            int objectType;
            if (holderType == 20) {
                objectType = 14;
            } else if (holderType == 21) {
                objectType = 13;
            } else if (holderType == 22) {
                objectType = 0;
            } else if (holderType == 24) {
                objectType = 6;
            } else {
                objectType = 1;
            }
            String gtype = shapeElement.attributeValue("type",true);
            if (gtype != null && gtype.indexOf("#") >= 0) {
                gtype = gtype.substring(gtype.indexOf("#") + 1);
            }
            SolidObject temp = (SolidObject) shapeFactory.getShape(gtype);
            if (temp == null) {
                shape = new SolidObject(sheet, objectType, shapeType, null, null);
            } else {
                int typeV = shapeType;
                if (shapeType == 1) {
                    typeV = temp.getShapeType();
                }
                shape = new SolidObject(sheet, objectType, typeV, null, null);
                int[] index = {temp.getFillAttLib(),
                        temp.getLineAttLib(),
                        temp.getShadowAttLib(),
                        temp.getThreeDAttLib(),
                        temp.getSharedAttrIndex(),
                        temp.getTextAttLib(),
                        temp.getLineOtherLib()};
                shape.setParentLib(index, null);
                isIllu = true;
            }
            shape.setPositionModify(false);
        }

        if (shape != null)
            shape.setFCReadFlag(true);

        if (shape != null && holderType > 0)
            shape.setPlaceHolderType(holderType);
        return isIllu;
    }

    /**
     * 读取 from/to 属性，设置形状的起止位置
     */
    private void readLineEnds(Element shapeElement, boolean canWrite) {
        float[] begin1 = null;
        float[] end1 = null;
        float scale = 0f;

        String bLeft = shapeElement.attributeValue("from",true);
        String bTop = shapeElement.attributeValue("to",true);
        if (bLeft == null || bTop == null)
            return;

        int index = bLeft.indexOf(',');
        if (index == -1)
            return;
        begin1 = HtmlUtils.parseFloatListAs(bLeft, ',', true);

        index = bTop.indexOf(',');
        if (index == -1)
            return;
        end1 = HtmlUtils.parseFloatListAs(bTop, ',', true);

        scale = Units.scale;
        begin1[0] *= scale;
        begin1[1] *= scale;
        end1[0] *= scale;
        end1[1] *= scale;
        if (canWrite) {
            if (appType == 2) {
                begin1[0] /= (ScaleFactors.reduceScale);
                begin1[1] /= (ScaleFactors.reduceScale);
                end1[0] /= (ScaleFactors.reduceScale);
                end1[1] /= (ScaleFactors.reduceScale);
            } else if (appType == 3) {
                begin1[0] *= (ScaleFactors.enlargeScale);
                begin1[1] *= (ScaleFactors.enlargeScale);
                end1[0] *= (ScaleFactors.enlargeScale);
                end1[1] *= (ScaleFactors.enlargeScale);
            } else if (appType == 1) {
                shape.setStartRow(0);
                shape.setStartColumn(0);
            }
            shape.setStartEnd(begin1[0], begin1[1], end1[0], end1[1], true);
        } else {
            if (appType == 1) {
                shape.setStartRow(activeRow);
                shape.setStartColumn(activeColumn);
                shape.setStartCellHorScale(begin1[0]);
                shape.setStartCellVerScale(begin1[1]);
                shape.setEndRow(activeRow);
                shape.setEndColumn(activeColumn);
                shape.setEndCellHorScale(end1[0]);
                shape.setEndCellVerScale(end1[1]);
            } else {
                if (appType == 3) {
                    if (begin1[0] > end1[0]) {
                        shape.setHorizontalFlip(true);
                        float tempb = begin1[0];
                        begin1[0] = end1[0];
                        end1[0] = tempb;
                    }
                    if (begin1[1] > end1[1]) {
                        shape.setVerticalFlip(true);
                        float tempb = begin1[1];
                        begin1[1] = end1[1];
                        end1[1] = tempb;
                    }
                }
                shape.setStartEnd(begin1[0], begin1[1], end1[0], end1[1], true);
            }
        }

        BaseShape baseShape = shape.getShapeByPointer();
        if (baseShape instanceof Line) {
            Line line = (Line) baseShape;
            line.setISheet(sheet);
            int[] index1 = new int[2];
            index1[0] = Line.setSignTogather(0, 0, 1);
            index1[1] = Line.setSignTogather(2, 0, 1);
            line.setPoints(new float[]{begin1[0], begin1[1], end1[0], end1[1]}, index1);
            line.setLineType(3);
        }
    }

    /**
     * 记录形状的索引与名称
     */
    private void addShapeName(String key, String name) {
        if (nameLevel > 2 && name != null && name.length() > 0) {
            if (shapeNames == null) {
                shapeNames = new Vector<String>();
                shapeKeys = new Vector<String>();
            }
            shapeNames.add(name);
            shapeKeys.add(key);
        }

        if (shapeIds == null) {
            shapeIds = new ArrayList<String>();
        }
        if (key != null) {
            shapeIds.add(key);
        }
    }

    private static String gunzipFile(String srcFile, String destFile) throws IOException {
        srcFile = BitFlags.decodePath(srcFile);
        if (srcFile == null || !new File(srcFile).exists())
            return null;

        FileInputStream in = null;
        GZIPInputStream reader = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);

            out = new FileOutputStream(destFile);
            reader = new GZIPInputStream(in);
            byte[] temp = new byte[512];
            while (true) {
                int count = reader.read(temp, 0, 512);
                if (count <= 0) {
                    break;
                }
                out.write(temp, 0, count);
            }
        } catch (Exception e) {
            // 解压失败时仍返回目标路径
        } finally {
            if (in != null)
                in.close();
            if (reader != null)
                reader.close();
            if (out != null)
                out.close();
        }
        return destFile;
    }
}
