package emo.commonkit.spell.wintertree.ssce;

/**
 * Splits a copy of the text into words. Under the rules in getWord, some inner punctuation ('.',
 * '@', ':', '/') stays inside a word. A wordLength of -1 means no length is cached.
 */
public class WordTokenizer implements WordIterator
{
    /**
     * Index of next character to consider
     */
    protected int cursor;
    
    /**
     * Whether or not to join hyphenated words
     */
    protected boolean joinHyphen;
    
    /**
     * Number of words returned by nextToken
     */
    protected int wordCount;
    
    /** 
     * String being iterated over 
     */
    protected StringBuffer text;      
    
    /**
     * Use this to store the length of the word most recently returned
     * getWord(). 
     */
    protected int wordLength;

    /**
     * Constructor for the WordTokenizer object
     */
    public WordTokenizer()
    {
    }
    
    /**
     * Always returns -1.
     * 
     * @return -1
     */
    @Override
    public int getLastIndex()
    {
        return -1;
    }

    /**
     * Skips any characters in text that are not word characters.
     * 
     * @return index of the first word character at or after the cursor
     */
    protected int skipNonWordChars()
    {
        // Does not move the cursor. Returns text.length() when no word character remains, which
        // callers treat as the end of input.
        int pos;

        for (pos = cursor; pos < text.length(); pos++)
        {
            char c = text.charAt(pos);

            if (isWordChar(c))
            {
                break;
            }
        }

        return pos;
    }

    /**
     * Tests whether the current word repeats the previous word.
     * 
     * False if:
     *      - we are not within a word
     *      - there is no previous word
     *      - we are an integer
     * 
     * True if:
     *      - prev.word equals current.word, ignoring case
     *      - everything between prev.word and our word boundaries is whitespace
     * 
     * @return boolean True if the current word repeats the previous word.
     */
    @Override
    public boolean isSplitWord()
    {
        boolean result = false;
        String currentWord;

        try
        {
            // Besides reading the word, getWord moves the cursor onto its first character, and the
            // backward scan below starts from there.
            currentWord = getWord();
        }
        catch (java.util.NoSuchElementException e)
        {
            return result;
        }

        String previousWord = previousWord();

        if (previousWord == null)
        {
            return false;
        }

        int len = currentWord.length();
        int numNumerics = 0;

        for (int i = 0;i < len; i++)
        {
            char c = currentWord.charAt(i);

            if ((c >= '0') && (c <= '9'))
            {
                numNumerics++;
            }
        }

        // A word made only of digits never counts as a repeat; this also covers a zero-length
        // word.
        if (numNumerics == len)
        {
            return false;
        }

        result = previousWord.equalsIgnoreCase(currentWord);

        if (result)
        {    /* let's see what's in between */
            
            char last = previousWord.charAt(previousWord.length() - 1);

            // Walk back from just before the current word until reaching a character equal to the
            // previous word's last character. Anything other than whitespace met first clears
            // result. For "the the" with cursor 4: index 3 is a space and index 2 is 'e', so
            // result stays true.
            for (int i = cursor - 1; i >= 0; i--)
            {
                char c = text.charAt(i);

                if (result && (c != last))
                {
                    if (!Character.isWhitespace(c))
                    {
                        result = false;
                    }
                }
                else
                {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Sets text string to tokenize.
     * 
     * @param text The new text value
     * @param joinHyphen The new joinHyphen value
     * @param filter  The new filter value
     */
    @Override
    public void reset( String text, 
                       boolean joinHyphen, 
                       emo.commonkit.lang.check.TextFilter filter)
    {
        // filter is not stored. Setting wordLength to -1 drops any length cached for the previous
        // text.
        this.cursor = 0;
        this.joinHyphen = joinHyphen;
        wordCount = 0;        
        this.text = new StringBuffer(text);
        wordLength = -1;
    }

    /**
     * Returns the word that falls before the position of the first character of the current word.
     * 
     * @return the previous word, or null if there is none
     */
    protected String previousWord()
    {

        //first back up to the end of the previous word.

        int cursorNow = cursor - 1;

        // Step back over apostrophes right before the cursor, then over non-word-part characters,
        // to land on the previous word's last character.
        for (; cursorNow >= 0; cursorNow--)
        {
            char c = text.charAt(cursorNow);

            if (!emo.commonkit.text.spell.chars.CharClass.isApostrophe(c))
            {
                break;
            }
        }

        for (; cursorNow >= 0; cursorNow--)
        {
            char c = text.charAt(cursorNow);

            if (isWordPart(c))
            {
                break;
            }
        }

        // Only separators lie before the current word.
        if (cursorNow < 0)
        {
            return null;
        }

        // Move back to the first character of that word.
        for(; cursorNow >  0; cursorNow--)
        {
            char c = text.charAt(cursorNow-1);

            if (!isWordPart(c))
            {
               break;
            }
        }

         //now get a word
        int start = cursorNow;
        // getWord moves the cursor and may use the cached length. Both are saved here and restored
        // below, so the caller's position is unchanged.
        int oldCursor = cursor;
        int oldWordLength = wordLength;

        cursor = start;
        wordLength = -1;

        String result = getWord();


         cursor = oldCursor;
        wordLength = oldWordLength;
        return result;
    }

    /**
     * Tests to see if a character is a word char.
     * 
     * @param c character to test
     * @return true for letters and digits
     */
    protected boolean isWordChar(char c)
    {
        return Character.isLetter(c) || Character.isDigit(c);
    }

    /**
     * Converts the next portion of the string into a token and returns it.
     * 
     * @return the next word
     * @exception java.util.NoSuchElementException if there are no more words
     */
    @Override
    public String nextToken()
        throws java.util.NoSuchElementException
    {
        cursor = skipNonWordChars();

        if (cursor >= text.length())
        {
            throw new java.util.NoSuchElementException();
        }

        String word = getWord();

        // Advance past the word, then on to the start of the next one, or to text.length().
        // Clearing wordLength discards any length set through setWordLength.
        cursor += word.length();
        cursor = skipNonWordChars();
        wordCount++;     
        wordLength = -1;
        return word;
    }

    /**
     * Tests to see if a character is a word part.  This
     * is where we define valid word characters.  Subclasses
     * may extend if they wish to possibly consider non-alphanumeric
     * characters as part of a word.
     * 
     * @param c character to test
     * @return true if the character may be part of a word
     */
    protected boolean isWordPart(char c)
    {
        return isWordChar(c) ||
                emo.commonkit.text.spell.chars.CharClass.isApostrophe(c) ||
                emo.commonkit.text.spell.chars.CharClass.isWordSymbol(c);
    }

    /**
     * Returns index of next character to be examined.
     * 
     * @return the cursor
     */
    @Override
    public int getCursor()
    {
        return cursor;
    }

    /**
     * Sets the WordLength value
     * 
     * @param wordLength The new wordLength value
     */
    @Override
    public void setWordLength(int wordLength)
    {
        // The cached length is cleared to -1 by reset, setCursor and nextToken, and by getWord
        // whenever it has to move the cursor.
        this.wordLength = wordLength;
    }

    /**
     * Returns token next token to be returned.
     * 
     * @exception java.util.NoSuchElementException if there are no more words
     * @return the word at the cursor
     */
    @Override
    public String getWord()
        throws java.util.NoSuchElementException
    {
        // If the cursor sat on separators, move it to the next word and drop the cached length,
        // which belonged to the old position.
        int oldCursor = skipNonWordChars();

        if (oldCursor != cursor)
        {
            cursor = oldCursor;
            wordLength = -1;
        }

        // A cached length is used only when the slice ends before the last character of the text;
        // a word reaching the end is rescanned.
        if (wordLength > 0)
        {
            if (cursor + wordLength < text.length())
            {
                return text.toString().substring(cursor,
                        cursor + wordLength);
            }
        }

        if (cursor >= text.length())
        {
            throw new java.util.NoSuchElementException();
        }

        // The first character here is always a word char and is always appended, so wordBuff is
        // never empty after the loop.
        StringBuffer wordBuff = new StringBuffer();
        int i = cursor;
        boolean acro = false;

        for (; i < text.length(); i++)
        {
            char c = text.charAt(i);

            // A period stays only between two letters or digits, and it marks the word as
            // acronym-like (acro). In "e.g. x" the scan keeps "e.g" and stops at the second
            // period.
            if (c == '.')
            {
                if ((i <= 0) || !Character.isLetterOrDigit(text.charAt(i - 1)))
                {
                    break;
                }

                if (((i + 1) < text.length()) &&
                        Character.isLetterOrDigit(text.charAt(i + 1)))
                {
                    acro = true;
                }
                else
                {
                    break;
                }
            }
            else if ((c == '-') && !joinHyphen)
            {
                // Without joinHyphen, a hyphen stays only between two letters or digits. With
                // joinHyphen, this branch is skipped and the hyphen is kept only if isWordPart
                // accepts it.
                if ((i == 0) || !Character.isLetterOrDigit(text.charAt(i - 1)) 
                        || !((i + 1) < text.length()) ||
                        !Character.isLetterOrDigit(text.charAt(i + 1)))
                {
                    break;
                }
            }
            else if ('@' == c)
            {//is there and alphanumeric followed by a period and another alphanumeric?
            
                boolean valid    = false;

                for (int j = i + 1; j < text.length(); j++)
                {
                    char charAt = text.charAt(j);

                    if (!Character.isLetterOrDigit(charAt) && charAt != '.')
                    {
                        valid = false;

                        break;
                    }

                    if ('.' == charAt) 
                    {
                        if (j > 0 && Character.isLetterOrDigit(text.charAt(j - 1)))
                        {
                            if ((j < (text.length() - 1)) &&
                                    Character.isLetterOrDigit(text.charAt(j + 1)))
                            {
                                valid = true;
                                break;
                            }
                        }
                    }
                }

                if ((!valid) || (i == 0) || !Character.isLetterOrDigit(text.charAt(i - 1)))
                {
                    break;
                }

                if (!((i + 1) < text.length()) || !Character.isLetterOrDigit(text.charAt(i + 1)))
                {
                    break;
                }
            }
            else if (':' == c)
            {
                // A colon stays only after an alphanumeric and directly before '/'.
                if ((i == 0) || !Character.isLetterOrDigit(text.charAt(i - 1)))
                {
                    break;
                }

                if (((i + 1) >= text.length()) || ('/' != text.charAt(i + 1)))
                {
                    break;
                }
            }
            else if ('/' == c)
            {
                if (!acro)
                {
                    if (i == 0)
                    {
                        break;
                    }
                    else if ((text.charAt(i - 1) != ':') &&
                            (text.charAt(i - 1) != '/'))
                    {
                        break;
                    }

                    if (!((i + 1) < text.length()) 
                            || ((text.charAt(i + 1) != '/') 
                                    && !Character.isLetterOrDigit(text.charAt(i + 1))))
                    {
                        break;
                    }
                }
            }
            else if (('&' == c) || ('%' == c) || ('+' == c) || ('=' == c) 
                    || ('?' == c) || ('_' == c))
            {
                // These characters stay only after acro has been set by an inner period.
                if (!acro)
                {
                    break;
                }
            }
            else if ('\'' == c)
            {
                // text.charAt(i - 1) is in range: the word starts at a word character, so an
                // apostrophe is never at the cursor.
                int j = i + 1;

                // an apostrophe that does not follow a letter is kept as part of the word
                if (Character.isLetter(text.charAt(i - 1)))
                {
                    int textlen = text.length();

                    if (j == textlen)
                    {
                        break;
                    }

                    // Skip any further apostrophes; j is pulled back to the last index when the
                    // run reaches the end.
                    while (emo.commonkit.text.spell.chars.CharClass.isApostrophe(text.charAt(j)))
                    {
                        j++;

                        if (j == textlen)
                        {
                            j--;

                            break;
                        }
                    }

                    if (Character.isLetter(text.charAt(j)))
                    {//it is '<letter>

                        // Keep the whole apostrophe run when a letter follows, as in "don't". i is
                        // set so the loop's increment lands on that letter.
                        wordBuff.append(text.toString().substring(i, j));
                        i = j - 1;

                        continue; 
                    }
                    else
                    {
                        break;
                    }
                }
            }
            else if (!isWordPart(c))
            {
                // Any other character outside isWordPart ends the word.
                break;
            }

            wordBuff.append(c);
        }

        // For acronym-like words, the trailing period is added back unless some run of letters or
        // digits is longer than two. "e.g." keeps its final period; "abc.de." gives "abc.de".
        if (acro)
        {
            int alNum = 0;
            boolean tooMany = false;

            for (int j = 0; j < wordBuff.length(); j++)
            {
                if (Character.isLetterOrDigit(wordBuff.charAt(j)))
                {
                    if ((++alNum) > 2)
                    {
                        tooMany = true;

                        break;
                    }
                }
                else
                {
                    alNum = 0;
                }
            }

            if (!tooMany && i < text.length() && (text.charAt(i) == '.'))
            {
                wordBuff.append(text.charAt(i));
            }
        }

        // A trailing apostrophe is dropped unless the character before it is 's' or 'S'. A later
        // nextToken skips it as a separator.
        if (emo.commonkit.text.spell.chars.CharClass.isApostrophe(wordBuff.charAt(wordBuff.length() - 1))
                && wordBuff.length() >= 2 && 
            (Character.toLowerCase(wordBuff.charAt(wordBuff.length() - 2)) != 's'))
        {
            wordBuff.setLength(wordBuff.length() - 1);
        }

        return wordBuff.toString();
    }

    /**
     * Set the cursor to point to the new word.
     * 
     * @param cursor The new cursor value
     * @exception java.lang.StringIndexOutOfBoundsException if the index is outside the text
     */
    @Override
    public void setCursor(int cursor)
        throws java.lang.StringIndexOutOfBoundsException
    {
        // The end position is rejected as well, so this method can never set the cursor to
        // text.length().
        if ((cursor < 0) || (cursor >= text.length()))
        {
            throw new StringIndexOutOfBoundsException(cursor);
        }

        this.cursor = cursor;
        wordLength = -1;
    }

    /**
     * Returns true if a word is available at or after the cursor.
     * 
     * @return true if getWord succeeds
     */
    @Override
    public boolean hasMoreElements()
    {
        boolean result = false;

        try
        {
            // getWord may move the cursor to the start of the next word as a side effect. Any
            // exception, not only NoSuchElementException, counts as no more elements.
            getWord();
            result = true;
        }
        catch (Exception e)
        {}

        return result;
    }

    /**
     * Returns the next token.
     * 
     * @return the next word
     */
    @Override
    public Object nextElement()
    {
        // At the end of the text this throws NoSuchElementException.
        return nextToken();
    }

    /**
     * Return the string we are tokenizing.
     * 
     * @return the text
     */
    @Override
    public String toString()
    {
        return text.toString();
    }
}
