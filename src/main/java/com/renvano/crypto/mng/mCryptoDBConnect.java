/*
 * Loads the row flagged current from a CRYPTO_MNG table over Oracle JDBC, then uses that stored
 * key and index to drive an mCryptoApi file encryption. MvCrypto_Set fills strKey and strIndex,
 * and MvCrypto_EncFile reads them, so a successful MvCrypto_Set must come first. MvCrypto_EncFile
 * creates the mvcrypto object that MvCrypto_CloseDBObject later closes. Every method reports its
 * outcome as an int code rather than throwing.
 */
package com.renvano.crypto.mng;

import com.renvano.crypto.mCryptoApi;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class mCryptoDBConnect
{	
	/**
	 * A new instance replaces this field on every MvCrypto_EncFile call, and
	 * MvCrypto_CloseDBObject closes whichever instance was created last.
	 */
	mCryptoApi mvcrypto;
	
	/**
	 * These values carry over between calls: MvCrypto_Set overwrites them only when a row is
	 * found, and MvCrypto_EncFile reads them as they stand.
	 */
	String strKey   = "";
	String strIndex = "";
   
    /**
     * Status codes returned by this class, with 0 meaning success; MvCrypto_EncFile also passes
     * nonzero codes from mCryptoApi straight through.
     */
    private final int ER_SUCCESS              	 = 0;   
    private final int ER_INVALID_OBJECT    	 = 1;
    private final int ER_KEY_LIMITED  		 = 2;    	    	
	private final int ER_INVALID_VALUE        	 = 3;
	private final int ER_FILE_NOT_OPEN    		 = 4;
	private final int ER_FILE_BIG_4G        		 = 5;
	private final int ER_FILE_READ_FAIL         	 = 6;  
	private final int ER_NOT_ENCRYPTED        	 = 7;
	private final int ER_INVALID_DATASIZE      	 = 8;
	private final int ER_ALREADY_ENCRYPTED	 = 9;

	private final int ER_FILE_EXIST			 = 10;
	private final int ER_FILE_CREATE_FAIL		 = 11;
	private final int ER_FILE_WIRTE_FAIL         	 = 12;
	private final int ER_NO_KEY_SET        	 	 = 13;
	private final int ER_INVALID_CERTIFIEDID   	 = 14;
	private final int ER_INVALID_PASSWORD		 = 15;
    private final int ER_FAIL_CURRENT_DIR		 = 16;
    private final int ER_CRT_NOT_FOUND		 	 = 17;
    private final int ER_CRT_ACCESS_DENIED		 = 18;
    private final int ER_CRT_INVALID			 = 19;
    private final int ER_TIME_INVALID			 = 20;
    private final int ER_PASSWORD_EXPIRED		 = 21;
    private final int ER_INDEX_LIMITED			 = 22;
    private final int ER_INDEX_ISNULL			 = 23;
    private final int ER_SYSTEMTIME_INVALID		 = 24;
    
    private final int ER_NOT_LOAD_ORACLE         = 25;
    private final int ER_NOT_CONNECT_SQL         = 26;
    private final int ER_FAIL_SQLQUERY           = 27;
    private final int ER_SQL_RESULT_FAILED       = 28;
    private final int ER_ENC_FAIL                = 29;
    private final int ER_CLOSE_OBJECT            = 30;
    private final int ER_MNG_SET_INVALID         = 31;
    private final int ER_INDEX_NOT_FOUND         = 32;

	/**
	 * urlMng is appended to the Oracle thin JDBC prefix, and id and password are used as the
	 * database login.
	 */
	public int MvCrypto_Set( String urlMng, String  id, String  password)
	{
		
		 // 클래스의 로딩을 시도한다.
        try
        {
            Class.forName("oracle.jdbc.driver.OracleDriver");
        }
        catch (ClassNotFoundException e) 
        {
        	return ER_NOT_LOAD_ORACLE;
        }
        
        // 오라클에 접속.
        Connection connect = null;             
        try
        {        	
        	connect =  DriverManager.getConnection("jdbc:oracle:thin:@"+urlMng,id, password);        	
        }
        catch (SQLException e)
        {
           	return ER_NOT_CONNECT_SQL; 
        }
        
        ResultSet resultSet = null;

        PreparedStatement statement = null;

        try
        {
        	int rtn = ER_SQL_RESULT_FAILED;
            String query;
            
            query  = "" ;
            query += "SELECT CRYPTO_INDEX, CRYPTO_KEY ";
            query += "FROM CRYPTO_MNG                 ";
            // Only the first row returned is read; with no ORDER BY, the row chosen among several
            // flagged 'Y' depends on the database.
            query += "WHERE CRYPTO_CURRENT = 'Y'      ";            
            
            // PreparedStatement를 얻어온다.               		            					
            statement = connect.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
            try
            {
                // SQL문을 실행한다. 
            	resultSet = statement.executeQuery();
            	
                // When no row matches, ER_FAIL_SQLQUERY is returned and both fields keep their
                // earlier values. A SQL NULL column is stored as null here, which MvCrypto_EncFile
                // then rejects.
                if (resultSet.next())     // 해당 데이터가 존재할경우
                {
                	strKey   =  resultSet.getString("CRYPTO_KEY");
                	strIndex =  resultSet.getString("CRYPTO_INDEX");
                	
                    rtn = ER_SUCCESS;                	
                }
                else
                {
                	rtn = ER_FAIL_SQLQUERY;
                }
            }
        	catch (Exception e)
            {
            	rtn = ER_SQL_RESULT_FAILED;
            }        	        	
               
            // The finally block still runs before this value is returned.
            return rtn;
        }            
        catch (Exception e) 
		{   
            return ER_SQL_RESULT_FAILED;
        }
        
        finally
        {
        	 // Closes the resources in reverse order of opening and ignores close failures; a
        	 // connection failure returns earlier, before any of this is opened.
        	 try
             {
                 if (resultSet != null)
                 {
                	 resultSet.close();
                	 resultSet = null;
                 }

                 if (statement != null)
                 {
                	 statement.close();
                	 statement = null;
                 }

                 if (connect != null)
                 {
                	 connect.close();
                	 connect = null;
                 }                 
               
             } catch (Exception ignored) {}        	
        }                   
	}
	
	/**
	 * Each step returns the first nonzero code it meets, and any exception becomes ER_ENC_FAIL.
	 */
	public int MvCrypto_EncFile( String objectName, String licenseDir , String fnameSource, String fnameTarget)
	{	
		try
		{						
    		mvcrypto = new mCryptoApi();
			
			if( objectName == null || licenseDir == null )
			{
				return ER_INVALID_VALUE;
			}			
			
			// Unlike the other mCryptoApi calls here, a result of 0 from MvCrypto_CreateObject
			// means failure.
			if( mvcrypto.MvCrypto_CreateObject(objectName, licenseDir) == 0 )
			{
				return ER_INVALID_OBJECT;
			}					
			
			if( strKey == null )
			{
				return ER_NO_KEY_SET;
			}		
			
			// The master key (system property mcrypto.master.key, unset: ER_INVALID_VALUE) is set first
			// so the stored key can be decrypted, and the decrypted value then becomes the active key.
			// This order is required.
			int rtn_value = mvcrypto.MvCrypto_SetKey(System.getProperty("mcrypto.master.key"));
			
			if (rtn_value != 0)
			{
				return rtn_value;
			}
			
			// The decrypted text is read back afterwards through getDecStrValue.
			rtn_value = mvcrypto.MvCrypto_DecStr2Str(strKey);
			
			if (rtn_value != 0)
			{
				return rtn_value;
			}
			
			rtn_value = mvcrypto.MvCrypto_SetKey(mvcrypto.getDecStrValue());
			
			if (rtn_value != 0)
			{
				return rtn_value;
			}
			
			// The index is checked only after the key steps, so their error codes take precedence.
			if( strIndex == null )
			{
				return ER_INDEX_ISNULL; 
			}		
			
			rtn_value = mvcrypto.MvCrypto_SetIndex(strIndex);
			
			if (rtn_value != 0)
			{
				return rtn_value;
			}
			
			rtn_value = mvcrypto.MvCrypto_EncFile2File(fnameSource, fnameTarget, 0);
			
			if (rtn_value != 0)
			{
				return rtn_value;
			}

		}
		catch(Exception e)
		{
			return ER_ENC_FAIL;
		}
		  

		// Reached only when every step has returned 0.
		return  ER_SUCCESS;	   
	}		
	
	/**
	 * Any nonzero close result maps to ER_CLOSE_OBJECT. If MvCrypto_EncFile never ran, mvcrypto is
	 * null, and the exception is swallowed so ER_SUCCESS is returned.
	 */
	public int MvCrypto_CloseDBObject()
	{	
		int rtn_value = -1;
		
		try
		{					
			rtn_value = mvcrypto.MvCrypto_CloseObject();
			
			if (rtn_value != 0)
			{
				return ER_CLOSE_OBJECT;
			}
		}
		catch(Exception e)
		{			
		}
	
		return ER_SUCCESS;		
	}
}
