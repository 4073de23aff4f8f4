/*
 * Trie node for a word's second character under a First: freq is the two-character word's
 * frequency, or -1 when none was recorded, and three holds the remaining characters of longer
 * words sharing these two characters, or null.
 */
package emo.commonkit.wordsplitter.dictionary;

import java.io.Serializable;

public class Second implements Serializable
{
    private boolean flag;
    private Three three;
    //如果是词的最后一个字，此处为该词的频次；若不是词的最后一个字，则频次为-1；
    private long freq;

    public Second(boolean flag, Three three, long freq)
    {
        this.flag = flag;
        this.three = three;
        this.freq = freq;

    }

    public long getFreq()
    {
        return freq;
    }

    public Three getThree()
    {
        return three;
    }

    public boolean isFlag()
    {
        return flag;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;

    }

    public void setFreq(long freq)
    {
        this.freq = freq;

    }
    
    public void setThree(Three three){
        this.three = three;
    }
}
