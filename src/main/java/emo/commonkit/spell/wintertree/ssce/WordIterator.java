package emo.commonkit.spell.wintertree.ssce;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * 
 * <p>Defines the interface for tokenizing a string into words.</p>
 * 
 * <p>Words can also be obtained through the methods
 * defined by {@link java.util.Enumeration}.</p>
 * 
 *
 * @see WordTokenizer
 * @see java.util.Enumeration
 */
public interface WordIterator extends Enumeration
{

    /**
     * Returns the index of last letter in the word.
     * 
     * @return the index
     */
    public int getLastIndex();

    /**
     * Returns true if the current word repeats the previous word,
     * with only whitespace between them.
     *
     * @return true if the current word is a split word
     */
    public boolean isSplitWord()
        throws NoSuchElementException;
    
    /**
     * Allows the tokenizer to be set for a new input string.
     *
     * @param input Text to be tokenized.
     * @param joinHyphen true implies hyphenated words are joined into a single word
     * @param filter the filter value
     */
    public void reset(String input, boolean joinHyphen, emo.commonkit.lang.check.TextFilter filter);

    /** 
     * Returns the current word in the string, setting the iterators 
     * <code>cursor</code> to the beginning of the following word.
     *
     * @exception java.util.NoSuchElementException if the cursor is beyond 
     * the end of the string.
     * @return the current word
     */
    public String nextToken()
        throws NoSuchElementException;
 
    /**
     * Returns the current location of the cursor.
     *
     * @return the cursor
     */
    public int getCursor();
    
    /**
     * Returns the current word without moving past it.
     * This is useful when one has set the <code>cursor</code> through <code>setCursor()</code>
     * and wants to obtain the word the cursor is on.  If the cursor points to a non-word character
     * it adjusts the cursor to point to the beginning of the following word.
     *
     * @return the current word
     * @exception java.util.NoSuchElementException if there are no more words after the cursor
     */    
    public String getWord()
        throws NoSuchElementException;
   
    /**
     * Set the cursor to point to the new word.
     *
     * @param index The new cursor value
     * @exception java.lang.StringIndexOutOfBoundsException if the index is less than 0 or >= the
     * length of the string being tokenized.
     */    
    public void setCursor(int index)
        throws StringIndexOutOfBoundsException;
        
    /**
     * Sets the wordLength value.  While it is positive, <code>getWord</code>
     * returns that many characters from the cursor instead of scanning the text.
     *
     * @param wordLength The new wordLength value
     */
    public void setWordLength(int wordLength);
}
