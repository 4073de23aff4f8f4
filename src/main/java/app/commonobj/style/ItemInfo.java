/*
 * Holds a named item's begin time, end time and integer type. The constructor fixes all of them
 * and only getters expose them. A private static flag, read through isFlagSet, starts false.
 */
package app.commonobj.style;

public class ItemInfo {
  private static boolean flag = false;
  
  private long beginTime;
  
  private long endTime;
  
  private String name;
  
  private int type;
  
  public ItemInfo(String name, long beginTime, long endTime, int type) {
    this.name = name;
    this.beginTime = beginTime;
    this.endTime = endTime;
    this.type = type;
  }
  
  public static boolean isFlagSet() {
    return flag;
  }
  
  public long getEndTime() {
    return this.endTime;
  }
  
  public String getName() {
    return this.name;
  }
  
  public long getBeginTime() {
    return this.beginTime;
  }
  
  public int getType() {
    return this.type;
  }
}
