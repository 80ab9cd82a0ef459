/*
 * An eagerly created singleton that holds one result code and one Intent for later reading; clear
 * resets them to 0 and null.
 */
package com.quarira.transkey.b;

import android.content.Intent;

public class ResultHolder
{
	private static ResultHolder instance = new ResultHolder();

	private int resultCode = 0;
	private Intent resultData = null;
	
	public static ResultHolder getInstance()
	{
		return instance;
	}
	
	private ResultHolder()
	{
	}
	public void setResultCode(int code)
	{
		resultCode = code;
	}
	public int getResultCode()
	{
		return resultCode;
	}
	
	public Intent getResultData()
	{
		return resultData;
	}
	
	public void setResultData(Intent data)
	{
		resultData= data;
	}
	
	public void clear()
	{
		resultCode = 0;
		resultData = null;
	}

}
