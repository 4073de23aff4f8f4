package emo.fc.html;

import com.android.java.awt.Color;
import emo.commonkit.image.ImageKit;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.image.ColorResolver;
import emo.fc.h.animation.ShapeComposer;
import emo.fc.h.effect.PresetPatternMapper;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.pg.model.shape.AnimationInfo;
import app.editor.ShapeObject;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Reads dom4j elements and writes the results onto the current shape, the shared attribute library
 * and the OLE map held by context2. State is kept in fields, so calls on one instance affect each
 * other.
 */
public class TagRegistry {


    private ShapeObject currentShape;
    private Relationship context;
    private AwManager context2;
    private String basePath;
    private DoorsSheet document3;
    private Worksheet grid;
    private ColorResolver dataHandler;
    private SharedAttrLib attLib;

    private boolean inGroup;
    private byte fillType;
    public byte docType;
    private int startRow;

    private int divMode;
    private int lastLibIndex = -1;
    private Color[] colors;
    private Color[] gradientColors;
    private boolean enabledFlag;


    private HashMap<String, Element> elementsById;

    private ShapeComposer animationBuilder;

    private void applyLineStyle(Element editObj, SolidObject obj,
                                       Color lineStyle, int lineColor) {
        // The width is in EMUs and becomes points at 12700 per point. If "w" is absent the default
        // 9525 gives 0.75 pt, but that value is used only when "w" is present.
        float s = NumberUtil2.parseInt(editObj.attributeValue("w"), 9525) / 12700f;

        if (editObj.attributeValue("w") != null) {
            obj.setLineAttLib(BorderAttrHelper.setRadius(this.attLib,
                    obj.getLineAttRow(), obj
                            .getLineAttLib(), s));
        }
        int temp = -1;
        String t = editObj.attributeValue("cmpd");
        // Compound line types map to 1 to 4. Any other value, or none, leaves the width code
        // unchanged.
        if ("dbl".equalsIgnoreCase(t)) {
            temp = 1;
        } else if ("thickThin".equalsIgnoreCase(t)) {
            temp = 2;
        } else if ("thinThick".equalsIgnoreCase(t)) {
            temp = 3;
        } else if ("tri".equalsIgnoreCase(t)) {
            temp = 4;
        }
        if (temp != -1) {
            obj.setLineAttLib(BorderAttrHelper.setWidth(obj
                            .getShareAttLib(), obj.getLineAttRow(), obj
                            .getLineAttLib(),
                    temp));
        }

        // Dash presets map to 0 to 7. An unknown value or a missing "val" leaves the style
        // unchanged.
        byte dashStyle = -1;
        Element prstDashElement = editObj.element("prstDash");
        if (prstDashElement != null) {
            t = prstDashElement.attributeValue("val");
            if ("solid".equalsIgnoreCase(t)) {
                dashStyle = 0;
            } else if ("sysDot".equalsIgnoreCase(t)) {
                dashStyle = 1;
            } else if ("sysDash".equalsIgnoreCase(t)) {
                dashStyle = 2;
            } else if ("dash".equalsIgnoreCase(t)) {
                dashStyle = 3;
            } else if ("dashDot".equalsIgnoreCase(t)) {
                dashStyle = 4;
            } else if ("lgDash".equalsIgnoreCase(t)) {
                dashStyle = 5;
            } else if ("lgDashDot".equalsIgnoreCase(t)) {
                dashStyle = 6;
            } else if ("lgDashDotDot".equalsIgnoreCase(t)) {
                dashStyle = 7;
            }

            if (dashStyle != -1) {
                obj.setLineAttLib(BorderAttrHelper.setStyle(this.attLib, obj
                        .getLineAttRow(), obj.getLineAttLib(), dashStyle));
            }
        }

        // The line fill must be applied before the row and lib are read below. The cap and join
        // steps build on whatever lib this call leaves.
        applyFillChild(editObj, obj, 1, null);

        // From here the lib is threaded through a local. The cap result from setSide reaches the
        // object only through the setCorner call, so the cap step has to run before the join step.
        int pathFlag = obj.getLineAttRow();
        int pathCol = obj.getLineAttLib();

        // line cap: 0 = flat, 1 = round, 2 = square
        byte endCapStyle = -1;
        t = editObj.attributeValue("cap");
        if (t != null) {
            if ("rnd".equals(t)) {
                endCapStyle = 1;
            } else if ("sq".equals(t)) {
                endCapStyle = 2;
            } else if ("flat".equals(t)) {
                endCapStyle = 0;
            }
            if (endCapStyle != -1) {
                pathCol = BorderAttrHelper.setSide(this.attLib, pathFlag,
                        pathCol, endCapStyle);
            }
        } else {
            // A missing "cap" attribute counts as flat (0). An unrecognised value leaves the cap
            // unchanged.
            pathCol = BorderAttrHelper.setSide(this.attLib, pathFlag,
                    pathCol, 0);
        }

        // The join defaults to round. Every child is scanned and the last round, bevel or miter
        // element wins.
        byte joinStyle = 1;
        List lineJoin = editObj.elements();
        if (lineJoin != null && lineJoin.size() > 0) {
            Iterator iter = lineJoin.iterator();
            Element element;
            while (iter.hasNext()) {
                element = (Element) iter.next();
                if (element != null) {
                    t = element.getName();
                    if ("round".equals(t)) {
                        joinStyle = 1;
                    } else if ("bevel".equals(t)) {
                        joinStyle = 2;
                    } else if ("miter".equals(t)) {
                        joinStyle = 0;
                    }
                }
            }
        }
        obj.setLineAttLib(BorderAttrHelper.setCorner(this.attLib, pathFlag,
                pathCol, joinStyle));

        BaseShape shape = obj.getShapeByPointer();

        Element headElement = editObj.element("headEnd");
        if (headElement != null) {
            String headType = headElement.attributeValue("type");
            String w = headElement.attributeValue("w", "med");
            String len = headElement.attributeValue("len", "med");
            if (HtmlUtils.isNotEmpty(headType)) {
                int shapeType = obj.getShapeType();
                int arrowState = PresetPatternMapper.getArrowHeadCode(headType);
                // For shape type 50 the head and tail ends go to the opposite arrow slots. The
                // tailEnd block below mirrors this. Missing "w" or "len" fall back to "med".
                if (shapeType == 50) {
                    shape.setEndArrowStyle(arrowState);
                    shape.setEndArrowSize(PresetPatternMapper.getPenSizeCode(w, len));
                } else {
                    shape.setBeginArrowStyle(arrowState);
                    shape.setBeginArrowSize(PresetPatternMapper.getPenSizeCode(w, len));
                }
            }
        }

        Element tailElement = editObj.element("tailEnd");
        if (tailElement != null) {
            String tailType = tailElement.attributeValue("type");
            String w = tailElement.attributeValue("w", "med");
            String len = tailElement.attributeValue("len", "med");
            if (HtmlUtils.isNotEmpty(tailType)) {
                if (obj.getShapeType()== 50) {
                    shape.setBeginArrowStyle(PresetPatternMapper.getArrowHeadCode(tailType));
                    shape.setBeginArrowSize(PresetPatternMapper
                            .getPenSizeCode(w, len));
                } else {
                    shape.setEndArrowStyle(PresetPatternMapper.getArrowHeadCode(tailType));
                    shape.setEndArrowSize(PresetPatternMapper
                            .getPenSizeCode(w, len));
                }
            }
        }
    }

    /**
     * Decodes escaped shape names and sets them as non-default. This runs only when docType is 1
     * and both the name and the shape id are non-empty. Otherwise the shape is left untouched.
     */
    private void applyDecodedName(String encodedName, String shapeObjID,
                                         ShapeObject shape) {
        if (this.docType == 1) {
            if (encodedName != null && encodedName.length() > 0 && shapeObjID != null
                    && shapeObjID.length() > 0) {

                // "_x0020_" becomes a space everywhere, for example "My_x0020_Box" becomes "My
                // Box".
                if (encodedName.indexOf("_x0020_") != -1) {
                    encodedName = encodedName.replaceAll("_x0020_", " ");
                }

                // Names of 7 characters or fewer get only the space decoding above.
                if (encodedName.length() > 7){
                    // A leading "_x003H_", where H is a hex digit, is replaced by the single
                    // character H, for example "_x0032_Box" becomes "2Box". A leading "_x002e_"
                    // becomes ".". Only one of the two can apply.
                    char c= encodedName.charAt(5);
                    if (
                            encodedName.substring(0, 5).equalsIgnoreCase("_x003") &&
                            encodedName.substring(6, 7).equalsIgnoreCase("_") &&
                            ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
                        String tem = encodedName.substring(5, 6);
                        encodedName = tem.concat(encodedName.substring(7));
                    }
                    else{
                        if (encodedName.substring(0, 7).equalsIgnoreCase("_x002e_")) {
                            String tem = ".";
                            encodedName = tem.concat(encodedName.substring(7));
                        }
                    }

                    String temp;
                    temp = encodedName;
                    int index;
                    int ch;
                    IntList indexList = new IntList();
                    // This loop records where each "_x005f_" sits in the string before any
                    // removal. Each earlier removal shortened temp by 6 characters, so size*6 is
                    // added back. Only the six characters "_x005f" are taken out of temp, which
                    // leaves the trailing underscore.
                    while(true) {
                        index = temp.indexOf("_x005f_");
                        ch = index + ((indexList.size()) * 6);

                        if (temp.indexOf("_x005f_") == -1) {
                            break;
                        }else{
                            temp = temp.replaceFirst("_x005f", "");
                            // An occurrence that starts exactly 6 characters after the previously
                            // recorded one is stored as 0. The removal loop below skips it.
                            if (indexList.size() != 0 && indexList.get(indexList.size()-1) + 6 == ch){
                                indexList.add(0);
                            } else {
                                indexList.add(ch);
                            }
                        }
                    }

                    // i counts the removals done so far. Positions from the first pass are in
                    // original coordinates, so each is shifted left by i*6 before cutting.
                    int i = 0;
                    int size = indexList.size();
                    int flag;
                    for(int j=0; j<size; j++) {
                        index = indexList.get(j);
                        if (j > 0 && index!=0) {
                            flag = index-i*6;
                            encodedName = encodedName.substring(0, flag) + encodedName.substring(index-i*6+6);
                        } else {
                            // The first recorded occurrence is cut only when it starts the name.
                            if (j == 0 && index == 0) {
                                encodedName = encodedName.substring(index-i*6+6);
                            } else {
                                continue;
                            }
                        }
                        ++i;
                    }
                }
                shape.setName(encodedName);
                shape.setIsDefaultName(false);
            }
        }
    }

    // Removes all characters below U+0015 from the string.
    private String stripControlChars(String s) {
        // The fast path returns the same instance when no character is below 21.
        int len = s.length();
        int i;
        char[] temp;
        i = 0;
        while (i < len && s.charAt(i) >= 21) {
            i += 1;
        }
        if (i == len) {
            return s;
        }
        // The first i characters are already known to be kept and are bulk-copied.
        temp = new char[len];
        if (i > 0) {
            s.getChars(0, i, temp, 0);
        }
        int pos = i;
        // The scan starts after i because the character at i is below 21 and is dropped.
        for (int j = i + 1; j < len; j += 1) {
            if (s.charAt(j) > 20) {
                temp[pos] = s.charAt(j);
                pos++;
            }
        }
        return new String(temp, 0, pos);
    }


    private void readAspectRatio(Element element) {
        String s = element.attributeValue("aspectratio",true);
        // Only "t" and "f" change the lock. Any other value, or none, keeps the current setting.
        if ("t".equalsIgnoreCase(s)) {
            currentShape.setLockRatio(1);
        } else if ("f".equalsIgnoreCase(s)) {
            currentShape.setLockRatio(0);
        }
    }


    /**
     * Builds currentShape as a type-75 solid object around a CD track or a video media. It then
     * fills in track range, length, media file, playback flags and SOUND children.
     */
    private void readMedia(Element element) {
        int numTrack;
        String fileName;
        Media media;
        String href;
        String type = element.attributeValue("type", true);
        URL url;
        // "cdAudio" selects a CD track. Every other type, including none, becomes video media.
        boolean cdMode = "cdAudio".equalsIgnoreCase(type);
        if (cdMode) {
            media = new PGCDTrack();
        } else {
            PGMedia media2 = new PGMedia();
            media2.setPGVideo(true);
            media = media2;
        }

        currentShape = new SolidObject(document3, media, 75, null, null);

        this.currentShape.setFCReadFlag(true);

        if (cdMode) {

            // Start and end tracks default to 1 when absent or unparseable.
            numTrack = NumberUtil2.parseInt(element.attributeValue("starttrack", true), 1);
            numTrack = FcShapeLayout.splitColorBytes(numTrack)[0];
            media.setStart(numTrack);

            numTrack = NumberUtil2.parseInt(element.attributeValue("endtrack", true), 1);
            numTrack = FcShapeLayout.splitColorBytes(numTrack)[0];
            media.setEnd(numTrack);
        }
        // The length is set only when the attribute exists. An unparseable value gives 0.
        fileName = element.attributeValue("length", true);
        if (fileName != null) {
            int length = NumberUtil2.parseInt(fileName, 0);
            media.setLength(length);
        }

        href = element.attributeValue("href", true);
        if (href != null) {
            href = BitFlags.decodeHref(href);
            try {
                String path;
                if (context2 != null) {
                    // Three ways to resolve the path: against context2.baseUrl, through the
                    // resource lookup when enabledFlag is set, or against basePath.
                    if (context2.useBaseUrl) {
                        URL url2 = HtmlUtils.resolveUrl(context2.baseUrl, href,
                                context2.urlContext);
                        path = url2.getPath();
                    } else {
                        if (enabledFlag) {
                            path = this.context2.getResources().findPath(href);
                            // fall back to the bare file name
                            if (path == null) {
                                // When the full href has no resource entry, the part after the
                                // last separator is tried. An href with no separator stays
                                // unresolved.
                                int lastindex = href.lastIndexOf(File.separatorChar);
                                if (lastindex != -1)
                                {
                                    String name = href.substring(lastindex + 1);
                                    path = this.context2.getResources().findPath(name);
                                }
                            }
                        }
                        else {
                            url = HtmlUtils.resolveUrl(basePath, href,
                                    context2.urlContext);
                            // A fragment in the href is kept on the resolved path as "#ref".
                            if (href.indexOf("#") != -1) {
                                path = url.getPath() + "#" + url.getRef();
                            } else {
                                path = url.getPath();
                            }
                        }
                        // The file is copied only when the path has a dot after its first
                        // character. The copy is made under the normalised extension.
                        if (path != null && path.lastIndexOf('.') > 0) {
                            fileName = path.substring(path
                                    .lastIndexOf('.'));

                            fileName = BitFlags.normalizeExtension(fileName);

                            path = HtmlUtils.copyFile(path, fileName, MainControl.isWeb);
                        }
                    }
                }
                else {
                    url=HtmlUtils.resolveUrl(basePath, href,
                            context2.urlContext);
                    if (href.indexOf("#") != -1) {
                        path = url.getPath() + "#" + url.getRef();
                    } else {
                        path = url.getPath();
                    }
                    if (path != null && path.lastIndexOf('.') > 0) {
                        fileName = path.substring(path
                                .lastIndexOf('.'));

                        fileName = BitFlags.normalizeExtension(fileName);

                        path = HtmlUtils.copyFile(path, fileName, MainControl.isWeb);
                    }
                }
                path = ImageKit.getFormatPath(path);
                ((PGMedia) media).setMediaFileName(path, false);
            } catch (Exception e) {
                // A failure leaves the media without a file name and parsing continues.
                FcShapeLayout.logException(e);
            }
        }

        // These flags are only ever switched on. Any value other than "t" leaves them as they
        // were.
        if ("t".equalsIgnoreCase(element.attributeValue("isNarration", true))){
            media.setNarration(true);
        }
        if ("t".equalsIgnoreCase(element.attributeValue("loops", true))) {
            media.setLoop(true);
        }

        if ("t".equalsIgnoreCase(element.attributeValue("rewinds", true))) {
            media.setRewind(true);
        }

        List content = element.content();

        if (content == null) {
            return;
        }
        numTrack = content.size();

        for (int i = 0; i < numTrack; i++) {
            Element child = (Element) content.get(i);
            if ("SOUND".equalsIgnoreCase(child.getName())) {
                href = child.attributeValue("href", true);
                // Each SOUND child overwrites the media file name, so the last one wins.
                if (href.length() > 0) {
                    href = BitFlags.decodeHref(href);
                    try {
                        if (context2 != null) {
                            if (context2.useBaseUrl) {
                                URL url2 = HtmlUtils.resolveUrl(
                                        context2.baseUrl, href,
                                        context2.urlContext);
                                href = url2.getPath();
                            } else {
                                if (enabledFlag) {
                                    href = context2.getResources().resolvePath(href);
                                }
                                else {
                                    href = HtmlUtils.resolveUrl(
                                            basePath, href, context2.urlContext)
                                            .getPath();
                                }
                                fileName = href.substring(href
                                        .lastIndexOf('.'));

                                fileName = BitFlags.normalizeExtension(fileName);

                                href = HtmlUtils.copyFile(href, fileName, MainControl.isWeb);
                            }
                        }
                        else {
                            href = HtmlUtils.resolveUrl(basePath, href,
                                    context2.urlContext)
                                    .getPath();
                            fileName = href.substring(href.lastIndexOf('.'));

                            fileName = BitFlags.normalizeExtension(fileName);

                            href = HtmlUtils.copyFile(href, fileName, MainControl.isWeb);
                        }
                        href = ImageKit.getFormatPath(href);
                        ((PGMedia) media).setMediaFileName(href, false);
                    } catch (Exception e) {
                        // On failure the file name falls back to href as far as it had been
                        // resolved when the exception occurred.
                        media.setFileName(href);
                        FcShapeLayout.logException(e);
                    }
                }
            }
        }
    }


    /**
     * Flattens the path into a packed entry per segment plus a flat float coordinate array for the
     * line. size must be at least the number of entries, which is one per line/curve/later move
     * plus one terminator. The array is trimmed to the count afterwards.
     */
    private void setPathModel(com.android.java.awt.geom.h path, Line line,
                                     int size, IntList tangents) {
        com.android.java.awt.geom.PathIterator pi = path
                .getPathIterator(null);
        float[] points = new float[6];
        List<Float> coordArrayList = new ArrayList<>();
        int[] coords = new int[size];
        int point = 0;
        int coordIndex = 0;
        int coordCount = 0;
        int segCount;
        boolean isClose = false;
        boolean lockLine = false;
        int tang;
        int flag;
        // Tangents are consumed in segment order, one per emitted entry. Missing ones count as 0.
        int tangCount=tangents.size();
        while (!pi.isDone()) {
            segCount = pi.currentSegment(points);
            switch (segCount) {
                case 0: // move to
                    // The first move emits no entry. Each later move marks a new subpath with kind
                    // 2.
                    if (coordArrayList.size() > 0) {
                       tang=0;
                       if (coordCount<tangCount){
                           tang=tangents.get(coordCount);
                           coordCount++;
                       }
                        flag = Line.setSignTogather(coordIndex, tang, 2);
                        coords[point] = flag;
                        point++;
                        lockLine = true;
                    }

                    coordArrayList.add(Float.valueOf(points[0]));
                    coordArrayList.add(Float.valueOf(points[1]));
                    break;
                case 1: // line to
                    tang=0;
                    if (coordCount<tangCount){
                        tang=tangents.get(coordCount);
                        coordCount++;
                    }
                    flag = Line.setSignTogather(coordIndex, tang, 1);
                    coords[point] = flag;
                    point++;
                    // coordIndex is advanced by the points this segment adds: 2 for a line, 6 for
                    // a cubic. Example: a move to (0,0), a line to (10,0), a line to (10,10) and a
                    // close give entries (0,line), (2,line), (4,end) and 6 floats.
                    coordIndex += 2;

                    coordArrayList.add(Float.valueOf(points[0]));
                    coordArrayList.add(Float.valueOf(points[1]));
                    break;
                case 3: // cubic curve to
                    tang=0;
                    if (coordCount<tangCount){
                        tang=tangents.get(coordCount);
                        coordCount++;
                    }
                    flag = Line.setSignTogather(coordIndex, tang, 0);
                    coords[point] = flag;
                    point++;
                    coordIndex += 6;

                    coordArrayList.add(Float.valueOf(points[0]));
                    coordArrayList.add(Float.valueOf(points[1]));
                    coordArrayList.add(Float.valueOf(points[2]));
                    coordArrayList.add(Float.valueOf(points[3]));
                    coordArrayList.add(Float.valueOf(points[4]));
                    coordArrayList.add(Float.valueOf(points[5]));
                    break;
                case 4: // close
                    isClose = true;
                    break;
            }
            pi.next();
        }
        // Every model ends with a kind-2 terminator carrying a tangent of 0.
        flag = Line.setSignTogather(coordIndex, 0, 2);
        coords[point] = flag;
        point++;

        if (point < size) {
            int[] poss = new int[point];
            System.arraycopy(coords, 0, poss, 0, point);
            coords = poss;
        }
        int coordArraySize = coordArrayList.size();
        float[] coordArray = new float[coordArrayList.size()];
        for (int i = 0; i < coordArraySize; i++) {
            coordArray[i] = coordArrayList.get(i);
        }

        line.setModel(coords, coordArray);
        // A closed path with more than one subpath is also locked.
        if (isClose) {
            if (lockLine) {
                line.lockLine(true);
            }
            line.setIsClosed(true);
        }
    }

    /**
     * Folds every PAR child into info in document order. The same info is returned when there are
     * no PAR children.
     */
    private AnimationInfo readAnimationInfo(Element element,
                                                   AnimationInfo info) {
        List content = element.content();
        Node child;
        if (content != null) {
            int len = content.size();
            for (int i = 0; i < len; i++) {
                child = (Node) content.get(i);
                if ("PAR".equalsIgnoreCase(child.getName())) {
                    info = parseAnimations((Element) child, info);
                }
            }
        }
        return info;
    }

    private Color resolveSchemeColor(String colorName) {
        String colorHex;
        // For docType 1 and 3 the full accent palette is used and no scheme index is recorded.
        // Other types record an index of 0 to 5 on the frame for bg1 to accent2 only, and use
        // different hex values for accent3 to accent6.
        if (this.docType != 3 && this.docType != 1) {
            if ("bg1".equals(colorName) || "lt1".equals(colorName) || "light1".equals(colorName)) {
                getFrame().setSchemeColorIndex(0);
                colorHex = "ffffff";
            } else if ("tx1".equals(colorName) || "dk1".equals(colorName) || "dark1".equals(colorName)) {
                getFrame().setSchemeColorIndex(1);
                colorHex = "000000";
            } else if ("bg2".equals(colorName) || "lt2".equals(colorName) || "light2".equals(colorName)) {
                getFrame().setSchemeColorIndex(2);
                colorHex = "eeece1";
            } else if ("tx2".equals(colorName) || "dk2".equals(colorName) || "dark2".equals(colorName)) {
                getFrame().setSchemeColorIndex(3);
                colorHex = "1f497d";
            } else if ("accent1".equals(colorName)) {
                getFrame().setSchemeColorIndex(4);
                colorHex = "4f81bd";
            } else if ("accent2".equals(colorName)) {
                getFrame().setSchemeColorIndex(5);
                colorHex = "c0504d";
            } else if ("accent3".equals(colorName))
                colorHex = "ffffff";
            else if ("accent4".equals(colorName))
                colorHex = "000000";
            else if ("accent5".equals(colorName))
                colorHex = "b2c1db";
            else if ("accent6".equals(colorName))
                colorHex = "ae4845";
            else
                return null;
        } else {
            if ("bg1".equals(colorName) || "lt1".equals(colorName) || "light1".equals(colorName)) {
                colorHex = "FFFFFF";
            } else if ("tx1".equals(colorName) || "dk1".equals(colorName) || "dark1".equals(colorName))
                colorHex = "000000";
            else if ("bg2".equals(colorName) || "lt2".equals(colorName) || "light2".equals(colorName))
                colorHex = "eeece1";
            else if ("tx2".equals(colorName) || "dk2".equals(colorName) || "dark2".equals(colorName))
                colorHex = "1f497d";
            else if ("accent1".equals(colorName))
                colorHex = "4f81bd";
            else if ("accent2".equals(colorName))
                colorHex = "c0504d";
            else if ("accent3".equals(colorName))
                colorHex = "9bbb59";
            else if ("accent4".equals(colorName))
                colorHex = "8064a2";
            else if ("accent5".equals(colorName))
                colorHex = "4bacc6";
            else if ("accent6".equals(colorName))
                colorHex = "f79646";
            else {
                // Unknown names give null so the caller can choose its own fallback.
                return null;
            }
        }
        return HtmlUtils.parseHexColor(colorHex);
    }

    /**
     * OLE map entries are arrays of [moniker, aspect], where aspect is 1 for Icon, 0 for Content,
     * and null when DrawAspect is anything else. Nothing happens unless isRead is set.
     */
    private void readOleObject(Element metaElement,
                                      boolean isRead) {
        String monikerId;
        String monikerURI;
        String showFc;
        monikerId = metaElement.attributeValue("ShapeID", true);
        monikerURI = metaElement.attributeValue("ObjectID", true);
        showFc = metaElement.attributeValue("DrawAspect", true);
        if (isRead) {
            if (monikerURI != null && monikerURI.length() > 0) {
                HashMap taskMap = this.context2.oleObjects;
                if (taskMap != null) {
                    // An entry already stored under ObjectID is re-registered under ShapeID as the
                    // same array. Its aspect update is therefore seen under both keys.
                    Object[] tasks = (Object[]) taskMap.get(monikerURI);
                    if (tasks != null) {
                        if ("Icon".equalsIgnoreCase(showFc)) {
                            tasks[1] = Integer.valueOf(1);
                        } else if ("Content".equalsIgnoreCase(showFc)) {
                            tasks[1] = Integer.valueOf(0);
                        }
                        if (monikerId != null) {
                            (this.context2.oleObjects).put(monikerId, tasks);
                        }
                    }
                }
            }
            // This runs after the ObjectID step. A Moniker therefore replaces any entry just
            // stored under the same ShapeID with a new array.
            monikerURI = metaElement.attributeValue("Moniker", true);
            if (monikerURI != null && monikerId != null) {
                if (this.context2.oleObjects == null) {
                    this.context2.oleObjects = new HashMap<>();
                }
                Object[] tasks = new Object[2];
                tasks[0] = monikerURI;
                if ("Icon".equalsIgnoreCase(showFc)) {
                    tasks[1] = Integer.valueOf(1);
                } else if ("Content".equalsIgnoreCase(showFc)) {
                    tasks[1] = Integer.valueOf(0);
                }
                (this.context2.oleObjects).put(monikerId, tasks);
            }
        }
    }

    /**
     * Returns defaultColor when colorHex is null or when neither form parses.
     */
    private Color parseColorOrDefault(String colorHex,Color defaultColor){
        if (colorHex == null) {
            return defaultColor;
        }
        Color color = HtmlUtils.parseColor(colorHex);
        if (color == null) {
            // The fallback is a palette index in brackets, for example "x[12]" looks up entry 12
            // of this.colors. Without both brackets the index is -1.
            int start = colorHex.indexOf('[');
            int end = colorHex.indexOf(']');
            int colorIndex = -1;
            if (start != -1 && end != -1) {
                colorIndex = NumberUtil2.parseInt(colorHex
                        .substring(start + 1, end), -1);
            }
            color = BitFlags.getIndexedColor(colorIndex, this.colors, null);
        }
        return color != null ? color : defaultColor;
    }
}
