/*
 * Loads a ResourceBundle by base name and reads string values from it, removing spaces from each
 * key first. Values can be split on ">" into an array, or on "~" into rows and then on ">" into
 * cells. A missing bundle or key gives null rather than an exception.
 */
package com.syrotro;

import java.lang.reflect.Array;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class GetResource {
	private ResourceBundle resources;
	
	/**
	 * If the bundle cannot be found, resources stays null and every later lookup returns null.
	 */
	public GetResource(String file) {
		try {
			resources = ResourceBundle.getBundle(file);
		} catch (MissingResourceException mre) {

		}
	}
    
	 /**
	  * Removes only space characters, not tabs or other whitespace, so "a b c" becomes "abc"; null
	  * in gives null out.
	  */
	 private String removeSpace(String inputStr)
	 {     
		 if(inputStr != null)
		 {
		     String temp = new String();
		     
		     for (int i = 0; i < inputStr.length(); i++) 
		     {
		     	String c = inputStr.substring(i, i + 1);
		     	boolean flag = c.equals(" ");
		     
		     	if(!flag)
		         	temp += c;
		     } 
		   	 return temp;
		 }
		 
		 return null;
	}
	 
	public String getResourceString(String key) 
    {
		String value = null;
        
        try
        {
            String k = removeSpace(key); 
            if (resources != null)
                value = resources.getString(k);
        }
        catch (MissingResourceException mre)
        {
        }
        return value;
    }
    
    public ResourceBundle getResources()
    {
    	return resources;
    }	
    
    /**
     * StringTokenizer skips empty tokens, so "a>>b" gives the two-element array {"a", "b"}.
     */
    public String[] getStringOne(String key)
    {
    	String ss = getResourceString(key);

	    if(ss == null)
	     	return null;
	    
	    StringTokenizer st1 = new StringTokenizer(ss,">");
	    int len = st1.countTokens();
    	String[] ret = new String[len]; 
    	int i = 0;
    	
    	while (st1.hasMoreTokens()) 
    	{
        	ret[i] = st1.nextToken();
			i++;
	    } 

	    return ret;
    }
    
    public String[][] getStringTwo(String key)
    {
    	String ss = getResourceString(key);

	    if(ss == null)
	     	return null;
	    
	    // Without this, the tokenizer would drop a leading ">"; the added space keeps an empty
	    // first cell as " ", in the first row only.
	    if (ss.startsWith(">"))
			ss = " ".concat(ss);
	    
	    StringTokenizer st1 = new StringTokenizer(ss,"~");
	    int len1 = st1.countTokens();
    	int i = 0;
    	String[] ttt = new  String[len1];
    	
    	while (st1.hasMoreTokens()) 
    	{
        	ttt[i] = st1.nextToken();
			i++;
	    } 
    	
    	String[] tmp = new String[2];
    	
    	tmp[0] = i+"";
    	  
    	StringTokenizer st2 = new StringTokenizer(ttt[0], ">");
    	
    	tmp[1] = st2.countTokens()+"";	
    
    	// Row count is the number of "~" segments and column count comes from the first row, so
    	// "a>b~c>d" gives a 2 by 2 array.
    	String[][] ret = (String[][])Array.newInstance(String.class, Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1])); 

    	if(st2.countTokens() > 1)
    	{
	    	for(i = 0; i < len1; i++)
	    	{
	    		int j = 0;
	    		st2 = new StringTokenizer(ttt[i], ">");
	    		
	    		while (st2.hasMoreTokens()) 
	        	{                
		        	ret[i][j] = st2.nextToken();
					j++;
			    } 
	    	}    
    	}
    	else
    	{
    		// A one-cell first row fills only ret[0][0] with that segment; other rows stay null.
    		ret[0][0] = ttt[0];	
    	}
    	
    	return ret;
    }
}
