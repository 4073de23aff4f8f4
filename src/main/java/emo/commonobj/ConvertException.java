/*
 * A checked exception carrying an integer error type, with or without a message; getExceptionType
 * returns the public type field, which can be reassigned after construction.
 */
package emo.commonobj;

/******************************************************************
 * 
 *         <p>
 *         Title:ConvertException
 *         </p>
 *         <p>
 *         转换时发生错误，产生一个转换异常类
 *         </p>
 */
public class ConvertException extends Exception
{
    public int type;

    public ConvertException(int pType)
    {
        type = pType;
    }

    public ConvertException(String pStr, int pType)
    {
        super(pStr);
        type = pType;
    }

    public int getExceptionType()
    {
        return type;
    }
}
