/*
 * Stores the tails, the characters after the first two, of longer words sharing one two-character
 * prefix, as parallel lists where index i of three and wordsRecord describe one word; repeated
 * tails are appended, not merged, and maxLength tracks the longest tail.
 */
package emo.commonkit.wordsplitter.dictionary;

import java.io.Serializable;
import java.util.ArrayList;

public class Three implements Serializable
{

    private ArrayList<char[]> three = new ArrayList<char[]>();
    private ArrayList<Long> wordsRecord = new ArrayList<Long>();
    private int maxLength = 0;

    public Three(char[] three, long freq)
    {
        if (0 < three.length) this.maxLength = three.length;
        this.three.add(three);
        this.wordsRecord.add(freq);
    }

    public void addRecord(char[] three, long freq)
    {
        // Tails of lengths 1, 3 then 2 leave maxLength at 3.
        if (this.maxLength < three.length) this.maxLength = three.length;
        this.three.add(three);
        this.wordsRecord.add(freq);
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    public ArrayList<char[]> getThree()
    {
        return three;
    }

    public ArrayList<Long> getWordsRecord()
    {
        return wordsRecord;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public void setThree(ArrayList<char[]> three)
    {
        this.three = three;
    }

    public void setWordsRecord(ArrayList<Long> wordsRecord)
    {
        this.wordsRecord = wordsRecord;
    }

}
