/*
 * Static helpers that convert between byte arrays and hex text, scale dp and pixel values by
 * screen density, slice byte arrays, and persist keypad settings in private SharedPreferences.
 * Integer lists are stored as one delimited string per key: saveIntListPrefs joins the values and
 * readIntArrayPrefs splits and parses them back. The load and save wrappers for number, text and
 * symbol index lists only choose a key and delegate to those two methods.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarira.transkey.c.ResourceNames;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Utils {

	/**
 	 * 바이트형 배열을 스트링 형태의 16진수로 변경해준다.
 	 *
 	 * @param byteArr 바이트형의 배열
 	 * @return 문자열 형태의 16진수배열
 	 */
	public static String byteArrayToHex(byte[] byteArr) 
	{
		// Null or empty input yields null, not an empty string.
		if(byteArr == null || byteArr.length == 0)
			return null;

		StringBuffer sb = new StringBuffer(byteArr.length * 2);

		for (int i = 0; i < byteArr.length; i++) 
		{
			// Masking with 0xFF turns a negative byte into 0-255 first, so -1 becomes 255 and
			// "ff"; the last two characters of the combined text are then appended.
			String str = ResourceNames.unscramble("") + Integer.toHexString(byteArr[i] & 0xFF);
			sb.append(str.substring(str.length() - 2));
		}

		return sb.toString();
	}


	/**
	 * 16진수 문자열을 바이트형 배열로 변환한다.
	 * @param hex  16진수 문자열
	 * @return 변환된 바이트형 배열
	 */
	public static byte[] hexToByteArray(String hex)
	{
        if (hex == null || hex.length() == 0)
        	return null;

        // Two characters make one byte, so an odd length drops the final character: "0a1" gives
        // the single byte 0x0a.
        byte[] ba = new byte[hex.length() / 2];

        for (int i = 0; i < ba.length; i++) 
        {        	
        	// Values above 127 wrap when cast, so "ff" parses to 255 and is stored as -1; a
        	// non-hex pair throws NumberFormatException.
        	ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }

        return ba;
	}

    public static float convertDpToPixel(float dp, Context context){
    	// 160 dpi is the baseline density, so on a 480 dpi screen 10 dp becomes 30 px;
    	// convertPixelsToDp divides by the same factor.
    	float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    	
        return px;
    }
    
    public static float convertPixelsToDp(float px, Context context){
    	float dp = px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    	return dp;
    }
    
	public static byte[] copyOfRange(byte[] original, int from, int to)
	{
		// to is exclusive, so from 2 to 5 copies 3 bytes; to < from throws
		// NegativeArraySizeException.
		int newLength = to - from;
		byte[] newArr = new byte[newLength];
		System.arraycopy(original, from, newArr, 0, newLength);
		return newArr;
	}
   
    
    
    
    public static void setReArrangeKeypad( Context context, boolean isCheck )
    {
    	SharedPreferences pref = context.getSharedPreferences( ResourceNames.unscramble(""), context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
    	prefEditor.putBoolean( PopupWindows.unscramble(""), isCheck);
    	// commit writes synchronously, before the method returns.
    	prefEditor.commit();
    }
    

    
    public static boolean getReArrangeKeypad( Context context )
    {
    	SharedPreferences pref = context.getSharedPreferences( ResourceNames.unscramble(""), context.MODE_PRIVATE);
		boolean isCheck;
		try
		{
	    	// An absent key reads as true.
	    	isCheck = pref.getBoolean( PopupWindows.unscramble(""), true);	    	
		}
		catch( Exception e)
		{
			// A non-boolean value stored under the key makes getBoolean throw, and that case also
			// falls back to true.
			isCheck = true;
		}
		
    	return isCheck;
    }
    
    
    
    
    
    public static ArrayList<Integer> readIntArrayPrefs(String prefName, Context context) 
    {
    	SharedPreferences pref = context.getSharedPreferences( ResourceNames.unscramble(""), context.MODE_PRIVATE );
    	// A missing key gives the empty string, which yields an empty list.
    	String list = pref.getString(prefName, "");
    	// StringTokenizer skips empty tokens, so repeated or trailing delimiters add no entries.
    	StringTokenizer token = new StringTokenizer(list, PopupWindows.unscramble(""));
    	ArrayList<Integer> ret = new ArrayList<Integer>();
    	while( token.hasMoreTokens() )
    	{
    		// Any token that is not a decimal int throws NumberFormatException out of this method.
    		int value = Integer.parseInt( token.nextToken() );
    		ret.add(value);
    	}
    	return ret;
    }
    
    public static void saveIntListPrefs(String prefName, Context context, List<Integer> lists) 
    {
    	SharedPreferences pref = context.getSharedPreferences( PopupWindows.unscramble(""), context.MODE_PRIVATE );
    	String list = "";
    	for( int value : lists )
    	{
    		// Each value is followed by a separator, so the stored text ends with one; an empty
    		// list stores the empty string.
    		list =list + value + ResourceNames.unscramble("");
    	}
    	
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putString(prefName, list);
    	edit.commit();
    }
    
    
	public static ArrayList<Integer> loadDummyNumberIndexList( Context context )
	{
		String key = PopupWindows.unscramble("");
		ArrayList<Integer> dummyNumberIndexList = Utils.readIntArrayPrefs(key, context);
	
		if( dummyNumberIndexList == null )
		{
			dummyNumberIndexList = new ArrayList<Integer>();
		}
		
		return dummyNumberIndexList;
	}
	
	public static ArrayList<Integer> loadDummyTextIndexList( Context context )
	{
		String key = PopupWindows.unscramble("");
		ArrayList<Integer> dummyTextIndexList = Utils.readIntArrayPrefs(key, context);
		if( dummyTextIndexList == null )
		{
			dummyTextIndexList = new ArrayList<Integer>();
		}
		
		return dummyTextIndexList;
	}
	
	public static ArrayList<Integer> loadDummySymbolIndexList( Context context )
	{
		String key = ResourceNames.unscramble("");
		ArrayList<Integer> dummySymbolIndexList = Utils.readIntArrayPrefs(key, context);
		if( dummySymbolIndexList == null )
		{
			dummySymbolIndexList = new ArrayList<Integer>();
		}
		
		return dummySymbolIndexList;
	}
	
	/**
	 * Each save wrapper passes its key and list straight to saveIntListPrefs, replacing whatever
	 * string that key held.
	 */
	public static void saveDummyNumberIndexList( Context context, List<Integer> lists )
	{
		String key = ResourceNames.unscramble("");
		Utils.saveIntListPrefs(key, context, lists);
	}
	
	public static void saveDummyTextIndexList( Context context, List<Integer> lists )
	{
		String key = ResourceNames.unscramble("");
		Utils.saveIntListPrefs(key, context, lists);
	}
	
	public static void saveDummySymbolIndexList( Context context, List<Integer> lists )
	{
		String key = PopupWindows.unscramble("");
		Utils.saveIntListPrefs(key, context, lists);
	}
	
	
	
	
	
	
}
