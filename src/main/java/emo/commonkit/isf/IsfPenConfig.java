/*
 * Keeps the settings of each pen kind in penTable, keyed by the type numbers 4 to 9, and tracks
 * the current type in penType. The get and set methods act on the entry for the current type, so
 * penType must be one of those keys. The constructor fills in defaults and, on MINI_PAD devices,
 * overlays values saved in the database; saveToDb writes them back as one row. backupPen and
 * restorePen save and bring back the current type and the type-4 pen's color and width index.
 */
package emo.commonkit.isf;

import android.content.Context;

import com.syrotro.android.file.object.dao.IsfAttrModel;

import emo.main.SystemConfig;

import java.util.Hashtable;
import java.util.List;

import org.litepal.LitePal;

public class IsfPenConfig {

    protected int penType = 4;
    protected int preType = 4;
    /**
     * Set when the stored type was 100; penType then falls back to 4.
     */
    protected boolean customType;
    protected int doubleClickFlag = 0;

    public Hashtable<Integer, PenSetting> penTable;

    private int defaultPenColor = 0xffff5f5f;
    private int defaultMarkColor = 0xfffefe00;
    private int defaultHighlightColor = 0xffffff00;
    private int defaultUnderlineColor = 0xff000000;

    /**
     * Width choices picked by a PenSetting's widthIndex: type 4 uses penWidths and type 5 uses
     * markWidths.
     */
    private float[] penWidths = {1, 2, 3, 4, 5, 6};
    private float[] markWidths = {2, 4, 6, 8, 10, 12};
    private float penScale = 1;

    /**
     * Filled by backupPen and read by restorePen, so backupPen must run first.
     */
    int savedPenType;
    int savedPenWidthIndex = -1;
    int savedPenColor;

    public IsfPenConfig(Context context) {
        initPens();
        if (SystemConfig.MINI_PAD) {
            loadFromDb();
        }
    }

    /**
     * Rebuilds the table, so it also restores it after clearPens; MINI_PAD devices get different
     * defaults for types 4 and 5.
     */
    protected void initPens() {
        if (penTable == null) {
            penTable = new Hashtable<>();
        } else {
            penTable.clear();
        }
        if (SystemConfig.MINI_PAD) {
            penTable.put(4, new PenSetting(0xff000000, 0, 0));
            penTable.put(5, new PenSetting(0xffff5d5d, 0, 1));
        } else {
            penTable.put(4, new PenSetting(defaultPenColor, 0, 1));
            penTable.put(5, new PenSetting(defaultMarkColor, 50, 2));
        }
        penTable.put(6, new PenSetting(defaultPenColor, 0, 0));
        penTable.put(7, new PenSetting(defaultHighlightColor, 50, 0));
        penTable.put(8, new PenSetting(defaultUnderlineColor, 0, 0));
        penTable.put(9, new PenSetting(0xff000000, 0, 0));
        penType = 4;
        preType = 2;
    }

    /**
     * 从数据库获取墨迹的属性
     */
    private void loadFromDb() {
        // A failing query is ignored and the defaults stay; only the first stored row is read.
        List<IsfAttrModel> models = null;
        try {
            models = LitePal.findAll(IsfAttrModel.class);
        } catch (Exception e) {
        }
        if (models != null && models.size() != 0) {
            IsfAttrModel attrModel = models.get(0);
            penType = attrModel.getIsfType();
            customType = penType == 100;
            if (customType) {
                penType = 4;
            }
            preType = attrModel.getIsfPreType();
            // Needs the entries for types 4, 5, 7 and 8 that initPens creates.
            penTable.get(4).setColor(attrModel.getPenColor());
            penTable.get(4).setAlpha(attrModel.getPenAlpha());
            penTable.get(4).setWidthIndex(attrModel.getPenWidthIndex());
            penTable.get(4).setColorString(attrModel.getPenColorStr());
            penTable.get(5).setColor(attrModel.getMarkPenColor());
            penTable.get(5).setAlpha(attrModel.getMarkPenAlpha());
            penTable.get(5).setWidthIndex(attrModel.getMarkPenWidthIndex());
            penTable.get(5).setColorString(attrModel.getMarkPenColorStr());
            penTable.get(7).setColor(attrModel.getHightlightPenColor());
            penTable.get(8).setColor(attrModel.getUnderlinePenColor());
        }
    }

    public void clearPens(){
        if(penTable!=null) {
            penTable.clear();
            // Any getter or setter that reads penTable needs initPens to run again after this.
            penTable = null;
        }
    }
    public int getPenAlpha() {
        return penTable.get(penType).alpha;
    }

    public int getPenColor(boolean argb) {
        // For the type-5 pen on MINI_PAD devices, the alpha is converted as a highlighter.
        return argb ? penTable.get(penType).toArgb(SystemConfig.MINI_PAD && (penType == 5)) : penTable.get(penType).color;
    }

    public String getPenColorString() {
        return penTable.get(penType).colorString;

    }

    public int[] getAllPenColors() {
        return new int[]{penTable.get(4).color, penTable.get(5).color, penTable.get(7).color, penTable.get(8).color};
    }

    public int getPenType() {
        return penType;
    }

    /**
     * On MINI_PAD, maps custom mode to 2, type 4 to 0, 5 to 1, 7 to 3, 9 to 4, 8 to 5 and anything
     * else to -1; elsewhere only type 5 gives 1.
     */
    public int getPenTypeIndex() {
        if(SystemConfig.MINI_PAD) {
            if (customType) {
                return 2;
            } else if (penType == 4) {
                return 0;
            } else if (penType == 5) {
                return 1;
            } else if (penType == 7) {
                return 3;
            } else if (penType == 9) {
                return 4;
            } else if (penType == 8) {
                return 5;
            }
            return -1;
        }else{
            return penType == 5 ? 1 : 0;
        }
    }

    /**
     * Types 7, 8 and 9 use penScale; type 5 with width index 2 gives markWidths[2], which is 6;
     * other types give -1.
     */
    public float getPenWidthValue() {
        if (penType == 7 || penType == 8 || penType == 9) {
            return penScale;
        } else {
            if (penType == 4) {
                return penWidths[penTable.get(penType).widthIndex];
            } else if (penType == 5) {
                return markWidths[penTable.get(penType).widthIndex];
            } else {
                return -1;
            }
        }
    }

    public int getPenWidthIndex() {
        return penTable.get(penType).widthIndex;
    }

    public boolean isCustomType() {
        return customType;
    }

    public void restorePen() {
        penType = savedPenType;
        penTable.get(4).setColor(savedPenColor);
        penTable.get(4).setWidthIndex(savedPenWidthIndex);
    }

    public void saveToDb() {
        List<IsfAttrModel> models = null;
        try {
            models = LitePal.findAll(IsfAttrModel.class);
        } catch (Exception e) {
        }
        // Rows with pId 10001 are deleted before the new one is saved, so repeated saves do not
        // pile up rows; errors are ignored.
        boolean isNull = models == null || models.size() == 0;
        IsfAttrModel attrModel = new IsfAttrModel();
        attrModel.setPId(10001);
        // Custom mode is stored as type 100, which loadFromDb turns back into the flag.
        attrModel.setIsfType(customType ? 100 : penType);
        attrModel.setIsfPreType(preType);
        attrModel.setCustomDoubleClickFlag(doubleClickFlag);
        attrModel.setPenColor(penTable.get(4).color);
        attrModel.setPenAlpha(penTable.get(4).alpha);
        attrModel.setPenWidthIndex(penTable.get(4).widthIndex);
        attrModel.setPenColorStr(penTable.get(4).colorString);
        attrModel.setMarkPenColor(penTable.get(5).color);
        attrModel.setMarkPenAlpha(penTable.get(5).alpha);
        attrModel.setMarkPenWidthIndex(penTable.get(5).widthIndex);
        attrModel.setMarkPenColorStr(penTable.get(5).colorString);
        attrModel.setHightlightPenColor(penTable.get(7).color);
        attrModel.setUnderlinePenColor(penTable.get(8).color);
        if (!isNull) {
            try {
                LitePal.deleteAll(IsfAttrModel.class, new String[]{"pId = ?", "10001"});
            } catch (Exception e) {
            }
        }
        attrModel.save();
    }

    public void backupPen() {
        savedPenType = penType;
        savedPenColor = penTable.get(4).color;
        savedPenWidthIndex = penTable.get(4).widthIndex;
    }

    public void setPenColorString(String str) {
        penTable.get(penType).setColorString(str);
    }

    public void setPenAlpha(int alpha) {
        penTable.get(penType).setAlpha(alpha);
    }

    public void setPenColor(int color) {
        penTable.get(penType).setColor(color);
    }

    public void setPenWidthIndex(int index) {
        penTable.get(penType).setWidthIndex(index);
    }

    public void setCustomType(boolean customType) {
        this.customType = customType;
    }

    public void setPenType(int penType) {
        // Choosing a type always leaves custom mode.
        this.penType = penType;
        this.customType = false;
    }
}
