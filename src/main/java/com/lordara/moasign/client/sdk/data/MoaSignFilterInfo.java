/*
 * Holds one set of certificate filter criteria: a mode code; issuer DN, subject DN, serial number,
 * OID filter and CA filter strings; and a view-valid flag. Each value is a public field with a
 * matching getter and setter, and no method checks or relates the values to each other.
 */
package com.lordara.moasign.client.sdk.data;

public class MoaSignFilterInfo 
{
	/**
	 * Codes for the mode field, ranging from 0 to 3, but setMode stores any int without checking
	 * it against them.
	 */
	public static final int CA_FILTER = 1;
	public static final int CA_FILTER_OR_OID_FILTER = 2;
	public static final int GENERAL_FILTER = 3;
	public static final int NOT_FILTER = 0;
	
	/**
	 * Starts at 0, which equals NOT_FILTER, so a new instance has that mode until setMode is
	 * called.
	 */
	public int mode = 0;
	/**
	 * The string fields start as "" rather than null, so getters return "" unless a setter is
	 * passed null.
	 */
	public String issuerDN = "";
	public String subjectDN = "";
	public String serialNumber = "";
	public String oidFilter = "";
	public String caFilter = "";
	
	public boolean viewValid = false;
	
	public String getCAFilter()
	{
		return caFilter;
	}
	
	public String getIssuerDN()
	{
		return issuerDN;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public String getOIDFilter()
	{
		return oidFilter;
	}
	
	public String getSerialNumber()
	{
		return serialNumber;
	}
	
	public String getSubjectDN()
	{
		return subjectDN;
	}
	
	public boolean isViewValid()
	{
		return viewValid;
	}
	
	public void setCAFilter(String caFilter)
	{
		this.caFilter = caFilter;
	}
	
	public void setIssuerDN(String issuerDN)
	{
		this.issuerDN = issuerDN;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public void setOIDFilter(String oidFilter)
	{
		this.oidFilter = oidFilter;
	}
	
	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}
	
	public void setSubjectDN(String subjectDN)
	{
		this.subjectDN = subjectDN;
	}
	
	public void setViewValid(boolean viewValid)
	{
		this.viewValid = viewValid;
	}
}
