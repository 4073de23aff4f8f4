/*
 * Reads a text file in the encoding named by the file.encoding system property and, depending on
 * the count flag, either maps each tab-separated word to its integer count or appends each whole
 * line to a word list. The two stores fill independently and accumulate across loads. contains
 * consults only the count map, and getWords returns the list itself, so changes a caller makes
 * show up in it.
 */
package emo.commonkit.wordsplitter.dictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class WordCountDictionary
{
    // 存储词及其词频的Map
    private HashMap<String, Integer> wordCounts = new HashMap<String, Integer>();
    private ArrayList<String> words = new ArrayList<String>();;
    
    /**
     * 是否包含某个key
     * @param word 列表中的key
     */
    public boolean contains(String word) {
        return wordCounts.get(word) != null;
    }
    
    public ArrayList<String> getWords()
    {
        return words;
    }
    
    /**
     * 从文件加载词典
     */
    public synchronized boolean load(String path, boolean count) 
    {
        File f = null;
        FileInputStream fs = null;
        BufferedReader bufReader = null;

        try {
            
            f = new File(path);
            
            fs = new FileInputStream(f);
            
        } catch (FileNotFoundException e) {
            
            return false;
            
        }
        
        try {
            
            // 读取文件（默认编码格式：系统默认编码）
            bufReader = new BufferedReader(new InputStreamReader(fs, System.getProperties()
                    .getProperty("file.encoding")));
            
            String sLine = "";
            
            
            // 把每一行保存在Map或列表中
            while ((sLine = bufReader.readLine()) != null) {
                
                if (count) {
                    
                    String p[] = sLine.split("\t");
                    
                    String key = p[0]; // Key
                    
                    // A non-integer count, or a line with no second field, throws; the generic
                    // catch makes load return false and keeps the lines stored before it.
                    int val = Integer.parseInt(p[1]); // Value
                    
                    // Both branches put, so a repeated word keeps the count from its last line.
                    if (!contains(key)) {
                        
                        wordCounts.put(key, val);
                        
                    } else {
                        
                        wordCounts.put(key, val);
                    }                 
                    
                } else {
                    
                    // The whole line is kept, tabs included, and duplicates stay.
                    words.add(sLine);
                }
            }
            
            fs.close();

            return true;

        } catch (IOException e) {

            return false;

        } catch (java.lang.Exception e) {

            return false;
        } finally {
            try {
                fs.close();
            } catch (IOException e) {
            }
        }
    }
}
