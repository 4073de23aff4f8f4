/*
 * Loads a dictionary from a UTF-8 text file of tab-separated key/value lines into the public
 * entries map and records the longest key length read. containsKey treats a key as present when
 * its value is non-null, and getValues splits a stored value on commas. Repeated loads add to the
 * same map, and a key read again takes its newest value, while addIfAbsent inserts only keys that
 * have no entry yet.
 */
package emo.commonkit.wordsplitter.dictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MappingDictionary {

    // 存储词及其对应值的Map
    public HashMap<String, String> entries = new HashMap<String, String>();
    /**
     * Longest key length seen by load, kept across loads; addIfAbsent does not update it.
     */
    private int maxKeyLength = 0;
    
    /**
     * 是否包含某个key
     * 
     * @param key 列表中的key
     */
    public boolean containsKey(String key) {
        return entries.get(key) != null;
    }
    
    public int getMaxKeyLength()
    {
        return maxKeyLength;
    }
    
    public String[] getValues(String key)
    {
        if (entries.get(key) == null) {
            
            return null;
        }
        
        // A stored value "a,b" yields {"a", "b"}; a value without commas yields a one-element
        // array.
        return entries.get(key).split(",");
    }
    
    /**
     * 从文件加载词典
     */
    public synchronized boolean load(String path)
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
            
            // 读取文件（UTF-8 编码）
            bufReader = new BufferedReader(new InputStreamReader(fs, "utf-8"));
            
            
            String sLine = "";
            
            
            // 把每个词保存在Map中
            while ((sLine = bufReader.readLine()) != null) {

                // A line without a tab, or with nothing after it ("key\t" splits to one element
                // because String.split drops trailing empty strings), makes p[1] throw; the
                // generic catch returns false and keeps the pairs read before that line.
                String p[] = sLine.split("\t");
                
                String key = p[0]; // Key
                
                String val = p[1]; // Value
                
                if(key.length() > maxKeyLength)
                    maxKeyLength = key.length();
                
                // Both branches store the pair, so a key repeated in the file ends with the value
                // from its last line.
                if (!containsKey(key)) {
                    
                    entries.put(key, val);
                    
                } else {
                    
                    entries.put(key, val);
                }      
            }
            
            fs.close();

            return true;

        } catch (IOException e) {

            return false;

        } catch (java.lang.Exception e) {

            return false;
        } finally {

            // Runs on every path once the stream is open, including the failure returns.
            try {
                fs.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * 如果该关键字之前不存在，添加之
     * @param key
     * @param val
     */
    public void addIfAbsent(String key, String val)
    {
        if (!containsKey(key)) {
            
            entries.put(key, val);
        }
    }

}
