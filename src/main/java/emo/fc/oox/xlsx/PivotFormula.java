/*
 * Resolves a pivot field or item name to a packed long index, with the field number in the upper
 * 32 bits. The caller configures the lookup through the setters, and setFieldFlage decides whether
 * getIndex looks the name up as a field in nameToId or as an item in itemNames under the current
 * fieldId. disPose drops both tables.
 */
package emo.fc.oox.xlsx;

public class PivotFormula
{
  private long fieldId = 0L;
  private boolean fieldFlage = false;
  private String[] itemNames;
  private java.util.Hashtable<String, Integer> nameToId = null;

  /**
   * Items match case-insensitively after the name is trimmed to the text between its first and
   * last single quotes. Example: fieldId 2 with "'Apr'" matching itemNames[3] gives (2 << 32) | 3;
   * no match gives just 2 << 32.
   */
  private long gerItemId(String itemName)
  {
    if (this.itemNames == null)
      return 0L;
    if (itemName == null)
      return 0L;
    int start = itemName.indexOf("'");
    int end = itemName.lastIndexOf("'");
    if (end > start)
      itemName = itemName.substring(start + 1, end);
    for (int i = 0; i < this.itemNames.length; i++) {
      if (itemName.equalsIgnoreCase(this.itemNames[i])) {
        // Shift binds tighter than |, so i fills the low bits and fieldId the high bits.
        return i | this.fieldId << 32;
      }
    }
    return this.fieldId << 32;
  }

  private long getFieldId(String fieldName)
  {
    // A leading quote strips both the first and the last character, on the assumption of a closing
    // quote.
    if (fieldName.charAt(0) == '\'') {
      fieldName = fieldName.substring(1, fieldName.length() - 1);
    }
    if (this.nameToId == null)
      return -1L;
    if (fieldName == null) {
      return -1L;
    }

    Integer id = this.nameToId.get(fieldName);
    if (id == null) {
      return -1L;
    }
    long fieldId = id.intValue();
    fieldId <<= 32;
    // Field results set all 32 low bits to ones, a value no array index from the item lookup can
    // reach. Example: id 5 gives 0x5_FFFFFFFF.
    fieldId |= 0xFFFFFFFFL;
    return fieldId;
  }

  public void disPose() {
    if (this.nameToId != null) {
      this.nameToId.clear();
      this.nameToId = null;
    }
    this.itemNames = null;
  }

  public long getIndex(String name) {
    return this.fieldFlage ? getFieldId(name) : gerItemId(name);
  }

  public void setFieldFlage(boolean fieldFlage) {
    this.fieldFlage = fieldFlage;
  }

  public void setFieldId(int fieldId)
  {
    this.fieldId = fieldId;
  }

  public void setItemNames(String[] itemNames)
  {
    this.itemNames = itemNames;
  }

  public void setNameToId(java.util.Hashtable<String, Integer> nameToId) {
    this.nameToId = nameToId;
  }
}
