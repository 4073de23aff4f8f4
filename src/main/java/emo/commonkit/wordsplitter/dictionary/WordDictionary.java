/*
 * Builds a tree of dictionary words, keyed first by character, from tab-separated word and
 * frequency lines in main.dic, leaders.dic, placeName.dic and the custom files listed in
 * custom_dic.properties, plus a count map from name.dic. Every tree line goes through parseLine,
 * which splits the word into the shared fields firstChar, secondChar and remainderChars and
 * records two- and four-character words in codeToWords. parseLine then calls addEntry to insert
 * the word as First, Second and Three nodes. addEntry reads only those fields, so it is correct
 * only right after parseLine fills them. All loading happens in the constructor, after which the
 * scratch fields are dropped and the getters expose the built maps.
 */
package emo.commonkit.wordsplitter.dictionary;

import app.util.StoragePaths;
import emo.commonkit.ArrayKit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Initializes the dictionary
 * 
 */
public class WordDictionary
{
    // 第一个字符Map
    private HashMap<Character, First> firstCharMap = new HashMap<Character, First>();;
    // 第二个字符Map，用于装填
    private HashMap<Character, Second> secondCharMap = new HashMap<Character, Second>();
    // 特殊词条
    private HashMap<String, Integer> nameCounts;
    // 小四编码集合
    private HashMap<String, String> codeToWords = new HashMap<String, String>();

    /**
     * Scratch state for the line being parsed; remainderChars is rewritten only for words longer
     * than two characters, and addEntry reads it only then.
     */
    private char firstChar;
    private char secondChar;
    private char[] remainderChars;
    private int charLength;
    /**
     * Frequency of the current line, 1 when its second column is missing or not a number.
     */
    private long frequency = 1;
    private StringBuffer lineBuffer = new StringBuffer();

    /**
     * path is a prefix joined directly to file names, so it must end with a separator, e.g. dict/
     * gives dict/main.dic.
     */
    public WordDictionary(String path)
    {
        // Every file feeds the same maps in this order. A later file repeating a word overwrites a
        // two-character word's frequency, appends another Three record for a longer word, or
        // overwrites a one-character word's frequency.
        loadMainDictionary(path);
        loadLeaderAndPlaceLists(path);
        loadCustomDictionaries(path);
        loadNameDictionary(path);
        clearBuffers();
    }

    private void clearBuffers()
    {
        // secondCharMap only aliases a map already stored in a First, so dropping it leaves the
        // tree intact; parseLine recreates lineBuffer if needed.
        lineBuffer = null;
        secondCharMap = null;
        remainderChars = null;
    }

    private void addEntry()
    {
        // A one-character entry stores a First with its frequency, keeping the next map of any First
        // already stored for that character.
        if (charLength == 1)
        {
            HashMap<Character, Second> next = firstCharMap.containsKey(firstChar) ? firstCharMap.get(firstChar).getNextWord() : null;
            firstCharMap.put(firstChar, new First(false, (next != null) ? next : new HashMap<Character, Second>(), frequency));
            return;
        }
        // The First's own next map is aliased, so every put below writes straight into the tree.
        if (firstCharMap.containsKey(firstChar))
        {
            secondCharMap = firstCharMap.get(firstChar).getNextWord();
            if (secondCharMap.containsKey(secondChar))
            {
                Second second = secondCharMap.get(secondChar);
                // A repeated two-character word sets the flag and overwrites the frequency,
                // keeping any Three already attached.
                if (charLength == 2)
                {
                    second.setFlag(true);
                    second.setFreq(frequency); // 词语记录
                }
                else
                {
                    // A longer word adds its tail to the existing Three; repeating the word adds a
                    // second record.
                    if (secondCharMap.get(secondChar).getThree() != null)
                    {
                        secondCharMap.get(secondChar).getThree().addRecord(remainderChars, frequency);
                    }
                    else
                    {
                        // Swapping in a new Second keeps the earlier frequency: AB with 5 then ABC
                        // with 3 gives Second(true, Three([C], 3), 5).
                        Second addSec = new Second(true, new Three(remainderChars, frequency), second.getFreq());
                        secondCharMap.put(secondChar, addSec);
                    }
                }
            }
            else
            {
                Three three = null;
                if (charLength > 2)
                {
                    three = new Three(remainderChars, frequency);
                }
                // A two-character word gets flag true and its frequency; a longer one gets flag
                // false, frequency -1 and a Three, so ABCD with 7 gives Second(false, Three([CD],
                // 7), -1).
                Second sec = new Second((three == null) ? true : false, three, (three == null) ? frequency : -1);
                secondCharMap.put(secondChar, sec);
            }
        }
        else
        {
            Three three = null;
            if (charLength > 2)
            {
                three = new Three(remainderChars, frequency);
            }
            Second sec = new Second((three == null) ? true : false, three, (three == null) ? frequency : -1);
            secondCharMap = new HashMap<Character, Second>();
            secondCharMap.put(secondChar, sec);
            // Frequency -1 marks that no one-character word is recorded for this character yet; a
            // later one-character line sets it while keeping this map.
            First first = new First(false, secondCharMap, -1);
            firstCharMap.put(firstChar, first);
        }
    }

    private void parseLine(String line)
    {
        if (line == null) return;
        if (line.length() < 1) return;
        StringTokenizer tok = new StringTokenizer(line, "\t");
        if (lineBuffer == null) lineBuffer = new StringBuffer();
        charLength = lineBuffer.length();

        lineBuffer.setLength(0);
        if (tok.hasMoreTokens())
        {
            lineBuffer.append(tok.nextToken());
            // Drops a leading U+FEFF byte order mark, which a file's first line may carry.
            if (lineBuffer.charAt(0) == 65279) lineBuffer.deleteCharAt(0);

            firstChar = lineBuffer.charAt(0);
            charLength = lineBuffer.length();
            if (charLength > 1) secondChar = lineBuffer.charAt(1);
            if (charLength > 2)
            {

                remainderChars = new char[charLength - 2];
                lineBuffer.getChars(2, charLength, remainderChars, 0);

            }
            frequency = 1;
            if (tok.hasMoreTokens())
            {
                try
                {
                    // Only the second tab field is read: word, tab, 120 gives 120, word, tab, abc
                    // falls back to 1, and further fields are ignored.
                    frequency = Long.parseLong(tok.nextToken());

                }
                catch (Exception e)
                {
                    frequency = 1;
                }
            }

        }
        // Reached with an empty buffer when the line held only tabs, since no token was produced.
        if (lineBuffer.length() == 0) return;
        // Only two- and four-character words get a code, built from each character's
        // ArrayKit.getCharCode value followed by a | character; words sharing a code are joined
        // with commas in load order.
        if ((lineBuffer.length() == 4) || (lineBuffer.length() == 2))
        {
            String code = "";
            for (int i = 0; i < lineBuffer.length(); i++)
            {
                code = code + ArrayKit.getCharCode(lineBuffer.charAt(i)) + "|";
            }
            if (codeToWords.containsKey(code))
            {
                String words = codeToWords.get(code);
                codeToWords.remove(code);
                words += "," + lineBuffer.toString();
                codeToWords.put(code, words);
            }
            else
            {
                codeToWords.put(code, lineBuffer.toString());
            }
        }
        addEntry();
    }

    private void loadCustomDictionaries(String path)
    {

        // The properties file comes from a StoragePaths folder, not from path.
        String dictFolder = StoragePaths.getPathByType(7);
        String fileName = dictFolder + File.separator.concat("Lexicon") + File.separator.concat("custom_dic.properties");
        Properties prop = DictionaryFileReader.loadProperties(fileName);
        if (prop != null)
        {
            Enumeration<?> em = prop.propertyNames();
            while (em.hasMoreElements())
            {
                // Each property name is a dictionary file path; the value false disables it, and
                // any other value includes it.
                String dictionaryFile = (String) em.nextElement();
                String value = prop.getProperty(dictionaryFile);
                if (value != null && value.equals("false")) continue;
                // Names are compared as exact strings, so main.dic is skipped only when written
                // exactly as path plus main.dic.
                if (dictionaryFile.equals(path.concat("main.dic"))) continue;
                if (dictionaryFile.equals(path.concat("custom_dic.properties"))) continue;
                File f = new File(dictionaryFile);
                FileInputStream fis = null;
                try
                {
                    fis = new FileInputStream(f);
                }
                catch (FileNotFoundException e)
                {
                    continue;
                }
                try
                {
                	String defaultEncoding = System.getProperties().getProperty("file.encoding");
                    BufferedReader br = new BufferedReader(new InputStreamReader(fis,defaultEncoding));
                    String line;
                    while ((line = br.readLine()) != null)
                    {
                        // stop at the first line whose leading character is rejected
                        if (line.length() > 0 && !emo.commonkit.lang.check.TextKit.isValidEntry(line.substring(0, 1)))
                            break;
                        parseLine(line);
                    }

                }
                catch (IOException e)
                {
                }
                finally
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
    }

    private void loadNameDictionary(String path)
    {
        String namesFile = path.concat("name.dic");
        // Names are only counted per whole line, not added to the tree or to codeToWords.
        nameCounts = DictionaryFileReader.readWordCounts(namesFile);
    }

    private void loadLeaderAndPlaceLists(String path)
    {
        String leadersFile = path.concat("leaders.dic");
        File f = new File(leadersFile);
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(f);
        }
        catch (FileNotFoundException e)
        {
        }
        // A missing leaders.dic leaves fis null and moves on to placeName.dic instead of
        // returning.
        if (fis != null) try
        {
        	String defaultEncoding = System.getProperties().getProperty("file.encoding");
            BufferedReader br = new BufferedReader(new InputStreamReader(fis,defaultEncoding));

            String line;
            while ((line = br.readLine()) != null)
            {
                parseLine(line);
            }

        }
        catch (IOException e)
        {
        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (IOException e)
            {
            }
        }
        String placeNameFile = path.concat("placeName.dic");
        f = new File(placeNameFile);
        fis = null;
        try
        {
            fis = new FileInputStream(f);
        }
        catch (FileNotFoundException e)
        {
            // Returning here only skips placeName.dic, the last step of this method.
            return;
        }
        try
        {
        	String defaultEncoding = System.getProperties().getProperty("file.encoding");
            BufferedReader br = new BufferedReader(new InputStreamReader(fis,defaultEncoding));

            String line;
            while ((line = br.readLine()) != null)
            {
                parseLine(line);
            }

        }
        catch (IOException e)
        {
        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Gets the First Char Dictionary
     * 
     * @return
     */
    public HashMap<Character, First> getFirstCharMap()
    {
        // The field itself is returned, so callers see and change the dictionary's own tree.
        return firstCharMap;
    }

    /**
     * Gets the Name Index
     * 
     * @return
     */
    public HashMap<String, Integer> getNameCounts()
    {
        return nameCounts;
    }

    /**
     * 获得小四编码和词语的对应集合
     * 
     * @return
     */
    public HashMap<String, String> getCodeToWords()
    {
        return codeToWords;
    }

    /**
     * 加载词典
     * 
     * @param currentPath
     * @return
     */
    public boolean loadMainDictionary(String currentPath)
    {
        // main.dic is decoded as UTF-8, unlike the other dictionary files, which use
        // file.encoding.
        String mainDicFile = currentPath.concat("main.dic");
        File f = new File(mainDicFile);
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(f);
        }
        catch (Exception e)
        {
            // The result is false only when main.dic cannot be opened; read errors still give true
            // with the lines read so far, and the constructor ignores the result.
            return false;
        }
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
            String line = null;
            while ((line = br.readLine()) != null)
            {
                parseLine(line);
            }
        }
        catch (IOException e)
        {

        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (IOException e)
            {
            }
        }
        return true;

    }
}
