package emo.commonkit.wordsplitter.dictionary;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Node for a word's first character. nextWord starts empty for a one-character entry. freq
 * is -1 when no one-character word was recorded.
 */
public class First implements Serializable
{
    //是否是词的最后一个词
    private boolean flag;
    private HashMap<Character, Second> nextWord;
    //如果以此词结尾的词语记录，此处为该词的频次，若无，则为-1；
    private long freq;

    public First(boolean flag, HashMap<Character, Second> nextWord, long freq)
    {
        this.flag = flag;
        this.nextWord = nextWord;
        this.freq = freq;
    }

    public long getFreq()
    {
        return freq;
    }

    public HashMap<Character, Second> getNextWord()
    {
        return nextWord;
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

    public void setNextWord(HashMap<Character, Second> nextWord)
    {
        this.nextWord = nextWord;

    }

}
