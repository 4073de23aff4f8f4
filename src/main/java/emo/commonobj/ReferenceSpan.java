/*
 * Holds one CellReference with its label and start and end positions; the accessors read and write
 * the fields with no checks.
 */
package emo.commonobj;

/**
 * 计算因子引用信息, 如各计算因子的引用文本串在其公式文本串中的位置信息, 及其指向
 * 单元格位置等信息
 */
public class ReferenceSpan
{
    private CellReference ref;
    /**
     * Stored as long, but the setters take int, so values set through them stay within int range.
     */
    private long startIndex;
    private long endIndex;
    private String label;   

    public CellReference getRef()
    {
        return ref;
    }

    public long getEndIndex()
    {
        return endIndex;
    }

    public String getLabel()
    {
        return label;
    }

    public long getStartIndex()
    {
        return startIndex;
    }

    public void setRef(CellReference newRef)
    {
        ref = newRef;
    }

    public void setEndIndex(int pEndIndex)
    {
        endIndex = pEndIndex;
    }

    public void setLabel(String pNewLabel)
    {
        label = pNewLabel;
    }

    public void setStartIndex(int pStartIndex)
    {
        startIndex = pStartIndex;
    }
}
