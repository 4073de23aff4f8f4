/*
 * Describes one tracked change. It carries a serial number, reviewed, accept and reject flags,
 * author, date and time, and the old and new content both as String and as Object. It also names
 * the sheet ids and ranges involved. Only some members have setters (serial number, reviewed and
 * accept flags, sheet id, adjust flag, first range and first comment), so the reject flag, second
 * range and second sheet id can only be read through this interface.
 */
package emo.interfaces.ss;

import emo.doors.BasicRange;

public interface ChangeRecord {

public int getSerialNum();
	
	public void setSerialNum(int sn);
	
	public boolean isReviewedFlag();
	
	public boolean isAcceptFlag();
	
	public String getAdjustFlag();
	
	public void setReviewedFlag(boolean flag);
	
	public String getChangeDescription();
	
	public String getRangeDescription();
	
	/**
	 * Takes the range to describe as an argument, unlike the no-argument form above.
	 */
	public String getRangeDescription(BasicRange range);
	
	public String getOldString();
	
	public Object getOldValue();
	
	public String getNewString();
	
	public Object getNewValue();
	
	public int getSheetId();
	
	public boolean isRejectFlag();
	
	public String getAuthor();
	
	public String getDate();
	
	public String getTime();
	
	public void setAcceptFlag(boolean flag);
	
	public void setSheetId(int id);
	
	public void setAdjustFlag(String flag);
	
	public void setFirstRange(BasicRange range);
	
	public BasicRange getFirstRange();
	
	public BasicRange getSecondRange();
	
	public void setFirstComment(String comment);
	
	public int getSecondSheetId();
}
