/*
 * Reads and writes presentation settings in DoorsRegistry, each addressed by a fixed triple of
 * numbers. Each reader casts the stored object and substitutes a default when the registry returns
 * null, so an absent setting does not throw. The two setters write the same keys that
 * isOption18Item4Set and isOption18Item5Set read.
 */
package emo.commonobj.pg;

import emo.doors.DoorsRegistry;

/**
 * 演示相关注册表查询
 *
 */
public class PgDefaults
{
    /**
     * 获取缺省的比例系数，未设置时为0.2
     * @return  float
     */
    public static float getDefaultRatio()
    {
        // A stored value of any other type would make this cast throw ClassCastException.
        Float x = (Float) DoorsRegistry.getSetting(0, 18, 3);
        
        if (null == x)
        {
            return 0.2f;
        }
        return x.floatValue();
    }
    
    public static boolean isDefaultFlagTrue()
    {
        Boolean b = (Boolean) DoorsRegistry.getSetting(0, 59, 3);
        
        if (null == b)
        {
            // Unlike the other flag readers here, a missing value counts as true.
            return true;
        }
        
        return b.booleanValue();
    }
    
    public static boolean isDefaultFlagFalse()
    {
        Boolean b = (Boolean) DoorsRegistry.getSetting(0, 18, 1);
        
        if (null == b)
        {
            return false;
        }
        
        return b.booleanValue();
    }
    
    public static boolean isOption61Set()
    {
        Boolean b = (Boolean) DoorsRegistry.getSetting(0, 61, 1);
        
        if (null == b)
        {
            return false;
        }
        
        return b.booleanValue();
    }
    
    public static boolean isOption18Item4Set()
    {
        Boolean b = (Boolean) DoorsRegistry.getSetting(0, 18, 4);
        
        if (null == b)
        {
            return false;
        }
        
        return b.booleanValue();
    }
    
    public static boolean isOption18Item5Set()
    {
        Boolean b = (Boolean) DoorsRegistry.getSetting(0, 18, 5);
        
        if (null == b)
        {
            return false;
        }
        
        return b.booleanValue();
    }
    
    public static void setOption18Item4(boolean b)
    {
        DoorsRegistry.setValue(0, 18, 4, b);
    }
    
    public static void setOption18Item5(boolean b)
    {
        DoorsRegistry.setValue(0, 18, 5, b);
    }
}
