/*
 * Models the handout master page and its print option, which starts at 3. create() gives the
 * master a default color scheme and a solid background fill, then adds header, date, footer and
 * page-number objects and saves the result. getPaintObjects filters the page's objects down to
 * those drawn, and getToolBarOrder maps the print option to a 1-based toolbar position.
 */
package emo.pg.model.slide;

import app.editor.ShapeObject;

import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.pg.ColorScheme;
import emo.pg.model.Presentation;

import java.util.ArrayList;

/**
 * 讲义母版对象
 */
public final class HandoutMaster extends Master {

    /**
     * 打印选项
     */
    private int printOption;

    /**
     * 默认构造方法
     */
    public HandoutMaster() {
        // Option 3 maps to toolbar order 4.
        printOption = 3;
    }

    /**
     * 构造方法
     * @param presentation Presentation对象
     */
    public HandoutMaster(Presentation presentation) {
        printOption = 3;
        setParent(presentation);
    }

    /**
     * 创建母版
     */
    public void create() {
        setColorScheme(ColorScheme.getDefaultScheme(0));
        //背景
        int fillAttr = FillPaintKit.setSolidFill(lib, 268435479, -1, false, 0, null, 0);
        // The solid-fill attribute is written into the shared attributes under key 19, and the
        // index that comes back is assigned to this master.
        assign(lib.setInt(attrType, getSharedAttrIndex(), 19, fillAttr));

        //页眉
        addObject(createHeader());
        //日期
        addObject(createDate());
        //页脚
        ShapeObject footer = createFooter();
        // The footer's and page number's text attributes are converted into the master's shared
        // attribute library before they are added; the header and date are added without this
        // step.
        footer.setTextAttLib(TextAttrUtil.convertTextAttLib(getSharedAttrLib(), footer.getTextAttRow(), footer.getTextAttLib(), 2));
        addObject(footer);
        //页码
        ShapeObject number = createNumber();
        number.setTextAttLib(TextAttrUtil.convertTextAttLib(getSharedAttrLib(), number.getTextAttRow(), number.getTextAttLib(), 2));
        addObject(number);

        // column is set before justSave, so the save uses this column together with the master's
        // row and the save location 103.
        column = 1;
        justSave(iSheet.getParent().getMainSave(), iSheet, getRow(), getCol(), false, 103);

    }

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public int getDoorsObjectType() {
		return 3346432;
	}

	@Override
	public int getInternalType() {
		return 3346432;
	}

    @Override
    public int getModelType() {
        return 2;
    }

	/**
	 * 获取要绘制的内容对象集，排除占位符类型为6、7、8、9的对象
	 *
	 * @return 绘制的内容对象集，没有时返回null
	 */
	public ShapeObject[] getPaintObjects() {
		// getObjects must not return null; objects with placeholder types 6, 7, 8 or 9 are
		// skipped.
		ShapeObject[] objects = getObjects();
		ArrayList<ShapeObject> list = new ArrayList<>();
		int count = objects.length;
		ShapeObject edit;
		for (int i=0; i<count; i++) {
			edit = objects[i];
			int type = edit.getPlaceHolderType();
			if (type != 6
					&& type != 9
					&& type != 7
					&& type != 8) {
				list.add(edit);
			}
		}
		// When nothing is left, the method returns null instead of an empty array.
		if (list.size() > 0) {
			return list.toArray(new ShapeObject[list.size()]);
		}
		return null;
	}

    /**
     * 获取打印选项
     * @return 打印选项
     */
    public int getPrintOption() {
        return printOption;
    }

    /**
     * 获取toolbar中相同类型的控件的顺序
     * @return 顺序，0表示不计入
     */
    public int getToolBarOrder() {
        // Options 0 to 4 map to 1 to 5 and option 6 maps to 6, while 5 and any other value map to
        // 0, which leaves the master out of the toolbar order.
        switch (printOption) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 6:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * 设置打印选项
     * @param option 选项
     */
    public void setPrintOption( int option ) {
        if( printOption != option ) {
            printOption = option;
        }
    }


}
