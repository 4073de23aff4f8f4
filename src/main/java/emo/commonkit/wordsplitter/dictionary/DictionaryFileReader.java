/*
 * Static helpers turn a file path into an in-memory collection: distinct non-empty lines kept in
 * file order, a count of how often each non-empty line occurs, or a Properties object. Each opens
 * a FileInputStream and returns an empty result when the file cannot be opened, or null in the
 * case of properties. Each keeps whatever was read before an IOException and closes the stream in
 * a finally block. They share no state, so calls can come in any order.
 */
package emo.commonkit.wordsplitter.dictionary;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Reads word lists, word counts and properties from files.
 * 
 */
public class DictionaryFileReader
{

    /**
     * Constructor for the DictionaryFileReader object
     */
    public DictionaryFileReader()
    {

    }

    /**
     * Reads the distinct non-empty lines of a UTF-8 file.
     * 
     * @param aFileName
     * 
     * @return the lines, empty if the file does not exist
     */
    public static ArrayList<String>
    readWordList(String aFileName)
    {
        ArrayList<String> wList = new ArrayList<String>();
        File f = new File(aFileName);
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(f);
        }
        catch (FileNotFoundException e)
        {
            // An absent or unreadable file yields an empty list instead of an exception.
            return wList;
        }
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(fis,
                    "utf-8"));
            String aWord;
            while ((aWord = br.readLine()) != null)
            {
                if (aWord.equals("")) continue;
                // Duplicates keep only their first position, so lines a, b, a give [a, b]; each
                // check scans the whole list.
                if (wList.contains(aWord)) continue;
                wList.add(aWord);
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
            catch (IOException e1)
            {
            }
        }
        return wList;
    }

    public static HashMap<String, Integer>
    readWordCounts(String aFileName)
    {
        HashMap<String, Integer> wHash = new HashMap<String, Integer>();
        File f = new File(aFileName);
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(f);
        }
        catch (FileNotFoundException e)
        {
            return wHash;
        }
        try
        {
        	// Decodes with the file.encoding system property rather than the fixed UTF-8 of
        	// readWordList, so the same file can read differently on another platform.
        	String defaultEncoding = System.getProperties().getProperty("file.encoding");
            BufferedReader br = new BufferedReader(new InputStreamReader(fis,defaultEncoding));
            String aWord;
            while((aWord = br.readLine()) != null)
            {
                if (aWord.equals("")) continue;
                // Lines x, x, y give {x=2, y=1}; the whole line, tabs included, is the key.
                if (wHash.get(aWord) != null)
                {
                    int charlen = wHash.get(aWord).intValue();
                    wHash.put(aWord, new Integer(charlen + 1));
                }
                else
                    wHash.put(aWord, new Integer(1));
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
            catch (IOException e1)
            {
            }
        }
        return wHash;
    }

    public static Properties
    loadProperties(String fileName)
    {
        File file = new File(fileName);
        FileInputStream input = null;
        try
        {
            input = new FileInputStream(file);
        }
        catch (Exception e1)
        {
            // Returns null rather than an empty Properties, so callers must test for null.
            return null;
        }
        Properties prop = new Properties();
        try
        {
            // A load failure is swallowed; any entries parsed before it stay, and the object is
            // still returned.
            prop.load(new BufferedInputStream(input));
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                input.close();
            }
            catch (IOException e1)
            {
            }
        }
        return prop;
    }
}
