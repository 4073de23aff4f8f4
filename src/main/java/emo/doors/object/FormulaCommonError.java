/*
 * Represents a spreadsheet formula error value as a cell attribute that holds one integer code;
 * the shared instances use codes 7 to 14. Static methods convert between error text, code and one
 * shared instance per code, so getError(String) runs the text through getErrorType and then
 * getError(int). Instances carry no sheet state: the adjust, clear and move hooks do nothing,
 * clone hands back the same object, and equality rests on the code alone. The only stored form
 * built here is the four-byte code from getBytes.
 */
package emo.doors.object;

import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;

public final class FormulaCommonError
  implements DoorsAttribute
{
  /**
   * Shared instances, one per code; getError returns these, so every cell with the same error
   * reuses a single object.
   */
  private static final transient FormulaCommonError VALUE_ERROR = new FormulaCommonError(7);

  private static final transient FormulaCommonError NAME_ERROR = new FormulaCommonError(11);

  private static final transient FormulaCommonError NA_ERROR = new FormulaCommonError(9);

  private static final transient FormulaCommonError NULL_ERROR = new FormulaCommonError(10);

  private static final transient FormulaCommonError NUM_ERROR = new FormulaCommonError(12);

  private static final transient FormulaCommonError REF_ERROR = new FormulaCommonError(13);

  private static final transient FormulaCommonError DIV_ERROR = new FormulaCommonError(8);

  private static final transient FormulaCommonError CYC_ERROR = new FormulaCommonError(14);

  /**
   * -1 means no error kind. Only the public no-arg constructor leaves it unchanged, and toString
   * then yields null because no case matches.
   */
  private int errorType = -1;

  public FormulaCommonError()
  {
  }

  private FormulaCommonError(int errorType)
  {
    this.errorType = errorType;
  }

  /**
   * Maps a code to its display text; any code outside 7 to 14 gives null. Example: 8 gives
   * "#DIV/0!".
   */
  public static String getCommonErrorString(int index)
  {
    switch (index)
    {
      case 7:
        return  "#VALUE!";
      case 8:
        return "#DIV/0!";
      case 9:
        return "#N/A";
      case 10:
        return "#NULL!";
      case 11:
        return "#NAME?";
      case 12:
        return "#NUM!";
      case 13:
        return "#REF!";
      // Code 14 renders as "0", and getErrorType has no branch for it, so it can only come from a
      // code, never from parsed text.
      case 14:
        return "0";
    }
    return null;
  }

  public static FormulaCommonError getError(String errorName)
  {
    return getError(getErrorType(errorName));
  }

  /**
   * Returns the shared instance for a code, or null for any code outside 7 to 14, including the -1
   * from an unrecognised name.
   */
  public static FormulaCommonError getError(int errorType)
  {
    FormulaCommonError formulaCommonError = null;
    switch (errorType)
    {
      case 7:
        formulaCommonError = VALUE_ERROR;
        break;
      case 11:
        formulaCommonError =  NAME_ERROR;
        break;
      case 8:
        formulaCommonError = DIV_ERROR;
        break;
      case 9:
        formulaCommonError = NA_ERROR;
        break;
      case 10:
        formulaCommonError = NULL_ERROR;
        break;
      case 12:
        formulaCommonError = NUM_ERROR;
        break;
      case 13:
        formulaCommonError = REF_ERROR;
        break;
      case 14:
        formulaCommonError = CYC_ERROR;
        break;
    }
    return formulaCommonError;
  }

  public static int getErrorType(String errorName)
  {
    int errorType = -1;
    // The cheap length and '#' checks reject most ordinary text before normalising. Four to seven
    // characters span the shortest name ("#N/A") and the longest ("#VALUE!", "#DIV/0!"). Example:
    // "#n/a" passes, becomes "#N/A" and yields 9.
    if ((errorName != null) && (errorName.length() <= 7) && (errorName.length() >= 4) && (errorName.charAt(0) == '#')) {
      // Matching ignores case because of toUpperCase. It also depends on what TextUtil.normalize
      // produces.
      errorName = emo.commonkit.number.TextUtil.normalize(errorName).toUpperCase();
      if (errorName.equals("#VALUE!"))
        errorType = 7;
      else if (errorName.equals("#NAME?"))
        errorType = 11;
      else if (errorName.equals("#DIV/0!"))
        errorType = 8;
      else if (errorName.equals("#N/A"))
        errorType = 9;
      else if (errorName.equals("#NULL!"))
        errorType = 10;
      else if (errorName.equals("#NUM!"))
        errorType = 12;
      else if (errorName.equals("#REF!"))
        errorType = 13;
    }
    return errorType;
  }

  /**
   * Returns the same object, because no member can change errorType after construction, so a copy
   * would add nothing.
   */
  public Object clone()
  {
    return this;
  }

  public void adjustAfterOpen(DoorsSheet sheet, int row, int col)
  {
  }

  public void adjustAfterSave(DoorsSheet sheet, int row, int col)
  {
  }

  public void adjustBeforeSave(DoorsSheet sheet, int row, int col)
  {
  }

  public long adjustDOORSAddress(int optype, int nsheet, int destSheet, int dest, long address)
  {
    return -1L;
  }

  public void clear(DoorsSheet sheet, int row, int col)
  {
  }

  /**
   * A copy into another cell shares the same instance through clone().
   */
  public DoorsAttribute clone(DoorsSheet sheet, int row, DoorsSheet desSheet, int desRow, int desCol)
  {
    return  (DoorsAttribute)clone();
  }

  /**
   * Two instances are equal when their codes match, so two no-arg instances (both -1) are equal.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if ((obj instanceof FormulaCommonError))
    {
      return this.errorType == ((FormulaCommonError)obj).errorType;
    }
    return false;
  }

  public int getAttrType()
  {
    return 0;
  }

  /**
   * Serialises only the code, into four bytes; sheet and tableId are not used.
   */
  public byte[] getBytes(DoorsSheet sheet, int tableId)
  {
    byte[] data = new byte[4];
    emo.doors.file.PrimitiveBytes.writeInt(data, 0, this.errorType);
    return data;
  }

  public String getCommonErrorString()
  {
    return toString();
  }

  public long getCompatibleIndex()
  {
    return -10000L;
  }


  public long getDoorsObjectSize(int compatibleCode)
  {
    return 0L;
  }


  public int getDoorsObjectType()
  {
    return 2752512;
  }

  public int getErrorType()
  {
    return this.errorType;
  }

  public int getInternalType()
  {
    return 2752512;
  }

  public int getSharedAttrIndex()
  {
    return 0;
  }

  public void prepareMove(DoorsSheet sheet, int row, DoorsSheet desSheet, int row_d, int disCol, int cmd)
  {
  }

  public long readContent(app.autosave.BinderFile is, long size, DoorsSheet sheet, int row, int tableId)
          throws java.io.IOException
  {
    return -1L;
  }

  public void setCompatibleIndex(long index)
  {
  }

  /**
   * The text comes from the static lookup, so an unknown code gives null.
   */
  public String toString()
  {
    return getCommonErrorString(this.errorType);
  }

  public long writeContent(app.autosave.BinderFile tos, DoorsSheet sheet, int row, int tableId)
          throws java.io.IOException
  {
    return -1L;
  }
}
