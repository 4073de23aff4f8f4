/*
 * Describes a slide layout as a layout type number plus eight slots of placeholder type IDs, and
 * plugs into the Doors object framework with a fixed type number, a size of 0 and no byte form.
 * The type decides, through getHolderCount, how many leading slots are in use. equals and
 * getPosition look only at those slots, while contains, hasText, hasTitle and getIndex scan all
 * eight.
 */
package emo.commonobj.pg;

import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;

/**
 * 幻灯片版式类
 */
public final class SlideLayout 
    extends AbstractDoorsObject
{
	/**
	 * Starts at -1, and setLayoutType accepts only 0 to 18, so the field is either -1 or a valid
	 * type.
	 */
	private int layoutType = -1; // 版式的类型
	
	private int count = 8; // 占位符数量
	
	/**
	 * Slot i holds a placeholder type ID; the slots start at 0.
	 */
	private int[] placeholderID = new int[8]; // 占位符类型
	
	/**
	 * 构造函数
	 */
	public SlideLayout()
	{
	}
	
	public boolean equals(Object obj)
	{
	    boolean flag;
	    
	    if(obj == this)
	    {
	        return true;
	    }
	    
	    if(obj instanceof SlideLayout) // 如果对象是同一类型的时候，才作下一步的比较
	    {
	        SlideLayout d = (SlideLayout)obj;
	        flag = d.layoutType == this.layoutType;
	        if(flag) // 如果类型相等，再作下一步的比较
	        {
	            // Only the slots the layout type uses are compared. Two type 7 layouts that differ
	            // only in slot 3 are equal, and for a type outside the count table only layoutType
	            // matters.
	            int s = this.getHolderCount();
	            
	            for (int i = 0; i < s; i++)
	            {
	                flag = flag && d.getHolderType(i) == this.getHolderType(i);
	                if(!flag)
	                {
	                    break;
	                }
	            }
	        }
	    }
	    else
	    {
	        flag = false;
	    }
	    
	    return flag;
	}
	
	public Object clone()
	{
		SlideLayout layout = (SlideLayout)super.clone();
		layout.count = 8; // 是固定的
		// A new array filled from this one keeps the two objects apart, so setHolderType(location,
		// id) on either one leaves the other unchanged.
		layout.placeholderID = new int[8]; // 是固定的
		System.arraycopy(placeholderID, 0, layout.placeholderID, 0, 8);
		
		return layout;
	}
	
	/* (non-Javadoc)
     * @see emo.doors.AbstractDoorsObject#getInternalType()
     */
    @Override
    public int getInternalType()
    {
        return getDoorsObjectType();
    }
	
	/**
	 * 判断是否包含占位符ID
	 * @param id 占位符类型ID
	 * @return true，包含；false，不包含
	 */
	public boolean contains(int id)
	{
		// Because of this test, the zeros in unused slots never count as a match.
		if(id <= 0)
		{
			return false; // 空内容或者缺省命名的占位符，不包含在内
		}
		
		// 固定是8个
		for(int i=0;i<8;i++)
		{
			if(placeholderID[i] == id)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 获得占位符类型ID
	 * @param location 位置, location的取值范围：0 ~ 7
	 * @return 对应位置的占位符类型ID，位置越界时返回-1
	 */
	public int getHolderType(int location)
	{
		if(location >=0 && location <= 7)
		{
			return placeholderID[location];
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * 设置占位符类型ID
	 * @param location 对应的位置, location的取值范围：0 ~ 7
	 * @param id 占位符ID
	 */
	public void setHolderType(int location, int id)
	{
		if(location >=0 && location <= 7)
		{
			placeholderID[location] = id;
		}
	}
	
	/**
	 * 设置占位符类型ID
	 * @param placeholderID
	 */
	public void setHolderType(int[] placeholderID)
	{
		// Keeps the caller's array itself, not a copy. Other methods read indices 0 to 7, so the
		// array needs at least eight entries.
		this.placeholderID = placeholderID;
	}
	
	/**
	 * 设置幻灯片版式类型
	 */
	public void setLayoutType(int layoutType)
	{
		// Values outside 0 to 18 are ignored and the previous type stays.
		if(layoutType >= 0 && layoutType <= 18)
		{
			if(this.layoutType == layoutType)
			{
				return;
			}
			this.layoutType = layoutType;
		}
	}
	
	/**
	 * 获得幻灯片版式类型
	 * @return 版式类型，无效时返回1
	 */
	public int getLayoutType()
	{
		if(layoutType >= 0 && layoutType <= 18)
		{
			return layoutType;
		}
		else
		{
			// Only this getter maps the initial -1 to 1; getHolderCount and the
			// isTitle.../isTwo... tests read the raw field. A fresh instance therefore reports
			// type 1 here, while isTitleText is false and the holder count is 0.
			return 1;
		}
	}
	
	/**
	 * 获得占位符在有效占位符中的位置下标
	 * @param id
	 * @return id不存在在版式中，返回-1；否则返回对应的下标
	 */
	public int getPosition(int id)
	{
		// Bounded by the layout's slot count, unlike getIndex, which searches all eight slots. In
		// a type 7 layout, an ID found only in slot 2 gives -1 here but 2 from getIndex.
		int count = getHolderCount();
		for(int i=0;i<count;i++)
		{
			if(id == placeholderID[i]) // 找到了类型，返回类型的下标
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 根据占位符id，得到其在占位符数组中的下标
	 * @param id
	 * @return 不存在时返回-1
	 */
	public int getIndex(int id)
	{
		for(int i=0;i<count;i++)
		{
			if(placeholderID[i] == id) // 找到了类型，返回类型的下标
			{
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * 获得当前版式中，占位符的数量
	 * @return
	 */
	public int getHolderCount()
	{
		int count = 0;
		// 按原始版式类型计算，无效类型返回0
		int layoutType = this.layoutType;
		switch(layoutType)
		{
		case 0:
		case 1:
		case 17:
			{
				count = 2;
			}break;
		case 7:
		case 15:
			{
				count = 1;
			}break;
		case 8:
		case 9:
		case 18:
			{
				count = 3;
			}break;
		case 10:
		case 11:
		case 12:
		case 13:
			{
				count = 4;
			}break;
		case 14:
			{
				count = 5;
			}break;
		default:
			{
				count = 0;
			}
		}
		
		return count;
	}
	
	/**
	 * 判断当前版式是否包含文本占位符
	 * @return true, 包含
	 * false, 不包含
	 */
	public boolean hasText()
	{
		// Checks all eight slots, including those past getHolderCount, so an ID left in an unused
		// slot still counts.
		for(int i=0; i<8; i++)
		{
			if(PGRenderUtils.isEvenPlaceholderType(placeholderID[i]))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 判断当前版式是否包含标题占位符
	 * @return true, 包含
	 * false, 不包含
	 */
	public boolean hasTitle()
	{
		for(int i=0; i<8; i++)
		{
			if(PGRenderUtils.isOddPlaceholderType(placeholderID[i]))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 判段是否为标题版式
	 * @return true, 是、false,否
	 */
	public boolean isTitleLayout()
	{
	    return layoutType == 0;
	}
	
	/**
	 * 判断是否为标题和文本版式
	 *
	 * @return true，是；false，不是
	 */
	public boolean isTitleText()
	{
		// Parsed as (type 1 with a text slot) or type 17; type 17 needs no text slot.
		return layoutType == 1 && hasText() || layoutType == 17;
	}
	
	/**
	 * 判断是否为双内容版式
	 *
	 * @return true，是双内容版式；false，不是双内容版式
	 */
	public boolean isTwoBodyLayout()
	{
		return layoutType == 8 || layoutType == 18;
	}
	
	/**
	 * 判断版式是否为双纯文本版式(由两列纯文本组成)
	 */
	public boolean isTwoTextLayout()
	{
		if(layoutType == 8 &&
				placeholderID[1] == 14 && 
				placeholderID[2] == 14)
		{
			return true;
		}
		
		return false;
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("SlideLayout[layoutType=");
		buf.append(layoutType);
		buf.append("]");	
		return buf.toString();
	}
	
	/**
	 * 实现DoorsObject方法，返回SlideLayout的总长度
	 */
	public int getDoorsObjectSize()
	{
		return 0;
	}

	/**
	 * 实现DoorsObject方法，返回SlideLayout的类型 
	 */
	public int getDoorsObjectType()
	{
		return 2555904;
	}

	/**
	 * 实现DoorsObject方法，返回SlideLayout某部分的类型 
	 */
	public int getAttrType()
	{
		return -1;
	}

	/**
	 * 实现DoorsObject方法，不保存成字节数组，返回null
	 */
	public byte[] getBytes(DoorsSheet doorsSheet, int style)
	{
		return null;
	}
}
