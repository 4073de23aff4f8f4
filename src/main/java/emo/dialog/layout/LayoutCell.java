/*
 * Stores four optional parts, each an id, a colour and a weight, plus a state code, and classifies
 * how they combine. Callers fill the parts through the setters, read them back as ArrowHead
 * objects, or call getKind for a code from 0 to 4. getKind relies on three private helpers that
 * compare weights, colour objects and id patterns across all four parts. reset clears everything
 * and runs from the constructor, so a new cell reports kind 0.
 */
package emo.dialog.layout;

import com.android.java.awt.Color;

import app.commonobj.style.ArrowHead;

public class LayoutCell
    implements Cloneable
{
    private int state;
    private Color firstColor;
    private Color secondColor;
    private Color thirdColor;
    private Color fourthColor;
    /**
     * An id of -1 marks a part as empty: its getter returns null and its colour and weight are
     * ignored there.
     */
    private int firstId;
    private int secondId;
    private int thirdId;
    private int fourthId;
    private float firstWeight;
    private float secondWeight;
    private float thirdWeight;
    private float fourthWeight;

    public LayoutCell()
    {
        reset();
    }

    /**
     * True when all four weights are exactly equal and all four colour fields hold the same
     * object. Colours are compared with ==, so two distinct but equal Color instances make this
     * false. Ids are not checked.
     */
    private boolean hasUniformValues()
    {
        if(firstWeight == secondWeight &&
           secondWeight == thirdWeight &&
           thirdWeight == fourthWeight && firstColor == secondColor && secondColor == thirdColor)
            return thirdColor == fourthColor;
        else
            return false;
    }

    private boolean isMirroredPattern()
    {
        if(hasUniformValues())
        {
            // Accepts alternating ids where first equals third, second equals fourth, and the pair
            // is one of the listed couples in either order. For example, 8,9,8,9 and 9,8,9,8 pass,
            // while 8,9,9,8 fails.
            if(thirdId == 8 && secondId == 9 &&
               firstId == 8 && fourthId == 9 ||
               thirdId == 9 && secondId == 8 &&
               firstId == 9 && fourthId == 8 ||
               thirdId == 11 && secondId == 12 &&
               firstId == 11 && fourthId == 12 ||
               thirdId == 12 && secondId == 11 &&
               firstId == 12 && fourthId == 11 ||
               thirdId == 14 && secondId == 15 &&
               firstId == 14 && fourthId == 15 ||
               thirdId == 15 && secondId == 14 &&
               firstId == 15 && fourthId == 14 ||
               thirdId == 20 && secondId == 21 &&
               firstId == 20 && fourthId == 21 ||
               thirdId == 21 && secondId == 20 &&
               firstId == 21 && fourthId == 20 ||
               thirdId == 22 && secondId == 23 &&
               firstId == 22 && fourthId == 23 ||
               thirdId == 23 && secondId == 22 &&
               firstId == 23 && fourthId == 22)
                return true;
            // The other accepted case: all four ids are equal and none of them is in the list
            // above.
            if(isUniformIndices() &&
               thirdId != 8 && thirdId != 9 && thirdId != 11 && thirdId != 12 && thirdId != 14 && thirdId != 15 && thirdId != 20 && thirdId != 21 && thirdId != 22 && thirdId != 23)
                return true;
        }
        return false;
    }

    /**
     * Stricter than hasUniformValues because it also needs all four ids equal. Four parts with id
     * 5, one weight and one colour object pass, while 5,5,5,6 does not.
     */
    private boolean isUniformIndices()
    {
        if(thirdId == fourthId &&
           fourthId == firstId &&
           firstId == secondId && firstWeight == secondWeight && secondWeight == thirdWeight && thirdWeight == fourthWeight && firstColor == secondColor && secondColor == thirdColor)
            return thirdColor == fourthColor;
        else
            return false;
    }

    public void setPadding(int i)
    {}

    public void setVisibleFlag(boolean flag)
    {}

    public void setEnabledFlag(boolean flag)
    {}

    public void setLockedFlag(boolean flag)
    {}

    public void setFillMode(int mode)
    {}

    public void setSecondColor(Color color)
    {
        secondColor = color;
    }

    public void setHiddenFlag(boolean flag)
    {}

    public void setSecondId(int id)
    {
        secondId = id;
    }

    public void setSecondWeight(float weight)
    {
        secondWeight = weight;
    }

    public void setThirdColor(Color color)
    {
        thirdColor = color;
    }

    public void setSelectedFlag(boolean flag)
    {}

    public void setThirdId(int id)
    {
        thirdId = id;
    }

    public void setThirdWeight(float weight)
    {
        thirdWeight = weight;
    }

    /**
     * Shallow copy from Object.clone: the primitive fields are copied and the clone shares the
     * same Color objects. The class implements Cloneable, so the catch only satisfies the checked
     * exception.
     */
    public Object clone()
    {
        Object obj;
        try
        {
            obj = super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
        return obj;
    }

    public ArrowHead getFourth()
    {
        if(fourthId == -1)
            return null;
        else
            return new ArrowHead(fourthId, fourthColor, fourthWeight);
    }

    /**
     * Returns 2 for state 2, and 0 when all four parts are empty. Four identical parts give 3 or
     * 1, depending on whether the shared id is in the listed set. An accepted alternating pattern
     * gives 1, and anything else gives 4.
     */
    public int getKind()
    {
        if(state == 2)
            return 2;
        // nothing set on any of the four parts
        if(getFirst() == null && getSecond() == null &&
           getThird() == null && getFourth() == null)
            return 0;
        // Example with one weight and one colour object: ids 8,8,8,8 give 3 and ids 7,7,7,7 give
        // 1. Ids 8,9,8,9 fall through to the next test and give 1, while 7,8,7,8 give 4.
        if(isUniformIndices())
        {
            if(thirdId == 8 || thirdId == 9 || thirdId == 11 || thirdId == 12 || thirdId == 14 || thirdId == 15 || thirdId == 20 || thirdId == 21 || thirdId == 22 || thirdId == 23)
                return 3;
            else
                return 1;
        }
        // Parts with differing weights or different colour objects give 4 whatever their ids.
        if(hasUniformValues())
            return isMirroredPattern() ? 1 : 4;
        else
            return 4;
    }

    /**
     * Each call builds a new ArrowHead from the first id, colour and weight, or returns null when
     * the id is -1. getSecond, getThird and getFourth follow the same rule.
     */
    public ArrowHead getFirst()
    {
        if(firstId == -1)
            return null;
        else
            return new ArrowHead(firstId, firstColor, firstWeight);

    }

    public ArrowHead getSecond()
    {
        if(secondId == -1)
            return null;
        else
            return new ArrowHead(secondId, secondColor, secondWeight);

    }

    public ArrowHead getThird()
    {
        if(thirdId == -1)
            return null;
        else
            return new ArrowHead(thirdId, thirdColor, thirdWeight);

    }

    /**
     * Every id becomes -1, so all getters return null afterwards. getKind then returns 0 unless
     * state is later set to 2.
     */
    public void reset()
    {
        state = 0;
        firstColor = null;
        secondColor = null;
        thirdColor = null;
        fourthColor = null;
        firstId = -1;
        secondId = -1;
        thirdId = -1;
        fourthId = -1;
        firstWeight = 0.0F;
        secondWeight = 0.0F;
        thirdWeight = 0.0F;
        fourthWeight = 0.0F;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setFourthColor(Color color)
    {
        fourthColor = color;
    }

    public void setAnimatedFlag(boolean flag)
    {}

    public void setFourthId(int id)
    {
        fourthId = id;
    }

    public void setFourthWeight(float weight)
    {
        fourthWeight = weight;
    }

    public void setFirstColor(Color color)
    {
        firstColor = color;
    }

    public void setActiveFlag(boolean flag)
    {}

    public void setFirstId(int id)
    {
        firstId = id;
    }

    public void setFirstWeight(float weight)
    {
        firstWeight = weight;
    }

    public void setExtraInt(int i)
    {}

    public void setOffsetInt(int i)
    {}

    public void setBoldFlag(boolean flag)
    {}

    public void setIndentInt(int i)
    {}

    public void setMarginInt(int i)
    {}
}
