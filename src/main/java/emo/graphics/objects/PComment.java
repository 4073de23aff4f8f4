/*
 * Holds one slide comment: author, initials, note text, creation time in milliseconds, slide id,
 * position and the id of its parent comment. It also keeps transient interface state: selection,
 * hover, a tip label and a child count. save registers the comment in the sheet's table 151 at the
 * next free column, and that column is also its id. There are two painting paths: paint with a
 * path draws a filled outline plus the tip text, and paint with a Rect draws an application
 * drawable.
 */
package emo.graphics.objects;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.autosave.RealTimeSaver;

import com.android.java.awt.Color;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Graphics;
import com.android.java.awt.RenderingHints;
import com.syrotro.bean.PGCommentData;

import emo.commonkit.ColorUtil;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.main.MainApp;
import emo.pg.comment.CommentManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PComment extends AbstractDoorsObject implements CellAttributeSet, AttributedObject, Serializable {

	

    /**
     * This is the column in table 151, set by save or setCol. getId returns it.
     */
    private int col;
    private String author;  //发表人
    private long createDate;  //发表日期(以毫秒计)
    private String note;  //批注内容
    private int slideId;  //幻灯片ID
    private int inSlideIndex = 0;

    private float positionX, positionY;  //坐标位置
    private transient DoorsSheet iSheet;
    private String initials;  //缩写
    private int index;   //索引
    private transient boolean isSelect;  //选中标志
    private transient boolean mouseOver;  //鼠标悬浮标志
    private transient String showTip;   //批注提示
    /**
     * A value of -1, the default, means the comment has no parent.
     */
    private int parentId = -1;   //父批注ID
    /**
     * The child count is kept only in memory. changeChildNum and resetChildNum maintain it, and
     * hasChild and paint read it.
     */
    private transient int childNum = 0;  //子批注数量

   



    public PComment() {

    }
    public PComment(String author, String note) {
		 this.author = author;
		 this.note = note;
	}
    
    public void changeChildNum(boolean flag) {
        // true adds one and false subtracts one. No lower bound is enforced.
        this.childNum += flag ? 1 : -1;
    }

    @Override
    public void clear(DoorsSheet iSheet, int col, int sheetType) {
        super.clear(iSheet, 151, sheetType);
        this.iSheet.setCellObjectForFC(col, this.col, null);
    }

    @Override
	public Object clone() {
		return super.clone();
	}

	@Override
	public void dispose() {
    }


    /**
     * 获得批注者信息
     */
    public String getAuthor() {
        return author;
    }

    public int getChildNum() {
        return childNum;
    }

    public int getCol() {
        return col;
    }

    /**
     * 批注的矩形区域
     */
    public Rect getCommentRect(Graphics g, double sx, double sy, Point2D start, boolean needScale) {
        Graphics2D g2d = (Graphics2D) g;
        // The stored position is scaled and then offset by start, and a 48-unit square is scaled
        // by sx. Example: x 10, sx 2 and start x 5 give left 25 and right 121.
        double x0 = start != null ? start.getX() : 0;
        double y0 = start != null ? start.getY() : 0;
        double x = getX();
        double y = getY();
        x = x0 + x * sx;
        y = y0 + y * sy;
        return new Rect((int) x, (int) y, (int) ((int) x + 48.0 * sx),
                (int) ((int) y + 48.0 * sx));
    }

    /**
     * 获得发表日期
     */
    public long getCreateDate() {
        return createDate;
    }


    /**
     * 批注日期
     */
    public String getDateString(String format) {
        // Uses the default time zone and locale. toString passes the pattern "yyyy/MM/dd".
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(createDate);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(cal.getTime());
    }

    @Override
    public int getDoorsObjectType() {
        return 6815744;
    }

    public int getId() {
        return col;
    }


    public int getInSlideIndex() {
		return inSlideIndex;
	}
    /**
     * 获得索引
     */
    public int getIndex() {
        return index;
    }

    /**
     * 获得缩写
     */
    public String getInitials() {
        return initials;
    }

    @Override
    public int getInternalType() {
        return 6815744;
    }

    /**
     * 
     * @return 批注内容<br>
     */
    public String getNote() {
        return note;
    }


    /**
	 * 功能： 得到批注父对象ID
	 */
    public int getParentId() {
        return parentId;
    }

    public DoorsSheet getSheet() {
        return iSheet;
    }

    /**
     * 获得批注提示
     */
    public String getShowTip() {
        // The tip is built on first use and then cached until updateShowTip runs again.
        if (showTip == null) {
            updateShowTip();
        }
        return showTip;
    }

    /**
     * 获得幻灯片ID
     */
    public int getSlideId() {
        return slideId;
    }

    public String getSummar() {
        // A note longer than six characters returns its first five characters followed by "...".
        // Shorter notes and null come back unchanged.
        if (note != null && note.length() > 6) {
            return note.substring(0, 5) + "...";
        }
        return note;
    }

    public float getX() {
        return positionX;
    }

    public float getY() {
        return positionY;
    }

    public boolean hasChild() {
        return this.childNum != 0;
    }

    public boolean hasNote() {
        return note != null && note.length() > 0;
    }

    /**
     * 判断鼠标有没有悬浮在此批注上
     */
    public boolean isMouseOver() {
        return mouseOver;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void justSave(RealTimeSaver ationship, DoorsSheet iSheet2, int updateCol, int objectType, boolean deleted, int sheetType) {

    }
    /***
     * 绘图，用于批注的绘制
     * @param g 图形环境
     * @param sx x轴方向的缩放因子
     * @param sy y轴方向的缩放因子
     * @param start 原点坐标
     * @param antialias 图形抗锯齿
     */
    public void paint(Graphics g, double sx, double sy, Point2D start, boolean antialias, GeneralPath fixedEllipse) {
        // Draws in scaled coordinates by translating to the comment's position. The rendering
        // hint, color and translation are all restored at the end.
        Graphics2D g2d = (Graphics2D) g;
        double x0 = start != null ? start.getX() : 0;
        double y0 = start != null ? start.getY() : 0;
        double x = getX();
        double y = getY();
        x = (x0 + x * sx);
        y = (y0 + y * sy);
        Object obj = g2d.getRenderingHint(RenderingHints.b);
        Color c = g2d.getColor();

        g2d.setRenderingHint(RenderingHints.b, antialias ?
                RenderingHints.c : RenderingHints.d_4);
        g2d.translate(x, y);
        // Selection takes priority over hover when picking the background.
        Color backColor;
        if (isSelect) {
            backColor = ColorUtil.getColor(252, 205, 182);
        } else {
            if (!mouseOver) {
                backColor = ColorUtil.getColor(255, 255, 255);
            } else {
                backColor = ColorUtil.getColor(245, 186, 157);
            }
        }

        Color pathColor = ColorUtil.getColor(240, 98, 62);

        // A comment with children first gets a copy drawn shifted right and up by childHitOffset,
        // so the main outline paints on top of it. The shift is undone right away.
        if (this.childNum != 0) {
            g2d.translate(CommentManager.childHitOffset, -CommentManager.childHitOffset);
            g2d.setColor(backColor);
            g2d.fill(fixedEllipse);
            g2d.setColor(pathColor);
            g2d.draw(fixedEllipse);
            g2d.translate(-CommentManager.childHitOffset, CommentManager.childHitOffset);
        }
        g2d.setColor(backColor);
        g2d.fill(fixedEllipse);
        g2d.setColor(pathColor);
        g2d.draw(fixedEllipse);

        //绘制提示文字
        g2d.setColor(Color.BLACK);
        showTip = getShowTip();
        // The tip text is drawn at a fixed inset relative to the translated origin.
        g2d.drawString(showTip, 5, 11);


        g2d.translate(-x, -y);
        g2d.setColor(c);
        g2d.setRenderingHint(RenderingHints.b, obj);
    }

    public void paint(Graphics g, Rect rect) {
    	// In sign view nothing is drawn.
    	if (MainApp.getInstance().isSignView()) {
    		return ;
    	}
		Drawable drawable = MainApp.getInstance().getCommentDrawable();
		PGCommentData pgCommentData = MainApp.getInstance().mPgCommentData;
		if (pgCommentData != null) {
			PComment p = pgCommentData.pComment;
			if (p != null) {
				// The selected drawable is used only when the globally selected comment has the
				// same id and slide id as this one.
				if (pgCommentData.commentId == getId() && p.getSlideId() == getSlideId()) {
					drawable = MainApp.getInstance().getSelectCommentDrawable();
				}
			}
		}

		// g must be a GraphicsContext to reach its Canvas.
		Canvas cs = ((GraphicsContext) g).getCanvas();
		drawable.setBounds(rect);
		drawable.draw(cs);
    }

    /**
     * 重置子批注数量
     */
    public void resetChildNum() {
        this.childNum = 0;
    }

    public void save() {
        // Appends the comment at the current column count. Example: with 3 comments already
        // stored, this one gets column 3.
        int col = iSheet.getColumnCount(151);
        this.col = col;
        iSheet.setCellObjectForFC(151, col, this);
    }

    /**
     * 设置作者
     */
    public void setAuthor(String author) {
        this.author = author;
    }
    public void setCol(int col) {
        this.col = col;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setInSlideIndex(int inSlideIndex) {
		this.inSlideIndex = inSlideIndex;
	}
    
    /**
     * 设置索引
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 设置缩写
     * @param initials
     */
    public void setInitials(String initials) {
        this.initials = initials;
    }

    /**
     * 设置批注的坐标位置
     * @param x
     * @param y
     */
    public void setLocation(float x, float y) {
        this.positionX = x;
        this.positionY = y;
    }

    /** 
     * 设置鼠标悬浮状态
     * @param mouseOver
     */
    public void setMouseOver(boolean mouseOver) {
        this.mouseOver = mouseOver;
    }

    /**
     * 
     * @param str 批注内容
     */
    public void setNote(String str) {
        this.note = str;
    }


    /**
	 * 功能： 设置批注父对象ID
	 */
    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * 设置选中状态
     * @param select
     */
    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    public void setSheet(DoorsSheet iSheet) {
        this.iSheet = iSheet;
    }

    /**
     * 设置幻灯片ID
     * @param slideId
     */
    public void setSlideId(int slideId) {
        this.slideId = slideId;
    }

    @Override
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        // The author and date are separated by a tab, followed by a newline and then the note when
        // there is one.
        strBuffer.append(author).append('\t');
        strBuffer.append(getDateString("yyyy/MM/dd")).append('\n');
        if (note != null) {
            strBuffer.append(note);
        }
        return strBuffer.toString();
    }

    /**
     * 更新提示
     */
    public void updateShowTip() {
        // The tip is the initials plus the 1-based index. Example: initials "AB" with index 0 give
        // "AB1".
        showTip = initials + (index + 1);
    }




}
