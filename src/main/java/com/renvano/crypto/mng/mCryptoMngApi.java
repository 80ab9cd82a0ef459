package com.renvano.crypto.mng;

import com.renvano.crypto.mCryptoApi;
import com.windfire.apis.asys.asysUsrSql;
import com.windfire.apis.asysConnectData;
import com.windfire.apis.data.asysDataResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
* 암호화 API
*/
public class mCryptoMngApi extends mCryptoMngData {
	/**
	 * Holds an index-to-key map loaded from CRYPTO_MNG plus one current encryption key. Before
	 * each operation it switches the single mCryptoApi engine to the index and key that operation
	 * needs.
	 */
	private int HeaderHwnd;
	private Hashtable<String, String> mapCryptoList; // 복호화용 Java MAP ( INDEX, KEY )
	/**
	 * Mirrors the index and key last pushed into the engine, so a call can skip SetIndex/SetKey
	 * when they already match. It is updated only after the engine call returns 0.
	 */
	private CRYPTO_SET_KEY cryptoSetKey; // 현재 셋팅된 Key 객체 
	private CRYPTO_ENC_KEY cryptoEncKey; // 암호화에 사용할 목록에 있는 Key 객체

	private final int ER_SUCCESS            	= 0;  // 정상 수행
	private final int ER_INVALID_OBJECT     	= 1;  // 핸들ID 오류
	private final int ER_KEY_LIMITED        	= 2;  // KEY 오버
	private final int ER_INVALID_VALUE      	= 3; // 값 오류
	private final int ER_FILE_NOT_OPEN      	= 4;  // 파일 OPEN 오류
	private final int ER_FILE_BIG_4G        	= 5;  // 파일크기 4G 이상
	private final int ER_FILE_READ_FAIL     	= 6;  // 파일 읽기 오류
	/**
	 * MvCrypto_DecFile compares ConfirmENC's result with this constant, so these values must keep
	 * the engine's numbering. Methods return either these codes or MvCrypto_GetErrorCode()
	 * results.
	 */
	private final int ER_NOT_ENCRYPTED      	= 7;  // 암호화안된 정보
	private final int ER_INVALID_DATASIZE   	= 8;  // 암호용 해더 정보 오류
	private final int ER_ALREADY_ENCRYPTED  	= 9;  // 이미 암호화됨
	private final int ER_FILE_EXIST         	= 10;  // 파일 존재
	private final int ER_FILE_CREATE_FAIL   	= 11;  // 파일 생성 오류
	private final int ER_FILE_WIRTE_FAIL    	= 12;  // 파일 쓰기 오류
	private final int ER_NO_KEY_SET         	= 13;  // 키 정보 없음
	private final int ER_INVALID_CERTIFIEDID	= 14;  // 인증정보
	private final int ER_INVALID_PASSWORD   	= 15;  // PW 오류
	private final int ER_FAIL_CURRENT_DIR   	= 16;  // 현재 디렉토리 알 수 없음
	private final int ER_CRT_NOT_FOUND      	= 17;  // 인증서 없음
	private final int ER_CRT_ACCESS_DENIED  	= 18;  // 인증서 접근차단
	private final int ER_CRT_INVALID        	= 19;  // 인증서 오류
	private final int ER_TIME_INVALID       	= 20;  // 유효기간 지남
	private final int ER_PASSWORD_EXPIRED   	= 21;  // PW 만료기간 지남
	private final int ER_INDEX_LIMITED      	= 22;  // INDEX 동일 지정
	private final int ER_INDEX_ISNULL       	= 23;  // INDEX null
	private final int ER_SYSTEMTIME_INVALID 	= 24;  // 시스템 오류
	private final int ER_COMDLL_NOT_FOUND   	= 25;  // 결제공통 함수 X
	private final int ER_COMFUN_INVALID     	= 26;  // 결제공통 함수영역 오류
	private final int ER_SERVER_CON_FAILED		= 27; // 서버 연결 실패
	private final int ER_SQL_RESULT_FAILED		= 28; // SQL 결과가 정상 실행이 안됨
	private final int ER_RESULT_ROW_INVALID		= 29; // SQL 결과의 ROW 가 0인 상태 ( KEY가 없음)
	private final int ER_COL_VALUE_INVALID		= 30; // SQL 결과의 COL 값을 처리할 수 없는 상태 
	private final int ER_MNG_SET_INVALID 		= 31; // KEY 정보가 셋팅이 되어있지 않음
	private final int ER_INDEX_NOT_FOUND		= 32; // 해당 INDEX 로 KEY를 찾을 수 없음
	
	mCryptoApi mCryptoApi;
	
	/**
	 * 기본 생성자
	 */
	public mCryptoMngApi() {
		mCryptoApi = new mCryptoApi();
	}
	/**
	 * 객체 생성
	 * @param aProtection, aKey 등록할 Key 정보
	 * @return 0 : 성공, 그 외 : 오류 코드
	 */
	public int MvCrypto_Create(String aProtection, String aKey) throws IOException {
		HeaderHwnd = 0;
		// A handle of 0 means creation failed, and the cause is then read from the engine.
		HeaderHwnd = mCryptoApi.MvCrypto_CreateObject(aProtection, aKey);
	    if ( HeaderHwnd == 0 )
	    {
	    	return mCryptoApi.MvCrypto_GetErrorCode();
	    }

	    return ER_SUCCESS;
	}
	/**
	 * 운영서버에서 관리되고 있는 인덱스(Index)와 키(Key) 를 받아서 처리
	 * @param aServerIp - DB Connention IP 
	 * @param aServerPort - DB Connention Port
	 * @param aDbServerId - DB Connention ID
	 * @param aDbServerPw - DB Connention PW
	 * @param aDbName - DB Connention Name
	 * @return 0 : 성공, 그 외 : 오류 코드
	 * @Comments						서버에서 받은 암호화 정보 처리순서:
	 * 									1. 서버에서 INDEX,KEY 를 받는다.
	 * 									2. 받은 KEY 를 MAP으로 만든다.
	 * 									3. 암호화 셋팅 KEY를 만든다.
	 * 									4. 현재 사용중인 KEY 를 암호화할 KEY로 따로 변수화 한다.
	 * 									5. 암호화는 이 KEY 로 하고, 복호화 할때는 MAP에서 INDEX 비교후 처리한다.
	 */
	public int MvCrypto_Set(String aServerIp,int aServerPort,String aDbServerId, String aDbServerPw,String aDbName) {
		// 파라메터가 모두 정상이 아니면 바꾸지 않는다.
		if ( aServerIp == null || aServerPort == 0 || aDbServerId == null || aDbServerPw == null || aDbName == null 
				|| aServerIp.trim().equals("") || aDbServerId.trim().equals("") || aDbServerPw.trim().equals("") || aDbName.trim().equals("") )
			return ER_INVALID_VALUE;
		
		// Both queries run on one connection. Every return inside the try still goes through
		// finally, which closes the result and the connection.
		asysConnectData dbConn = null;
		asysDataResult dbResult = null;
		String strSql = "";
		int rc = 0;
		int rowCnt = 0;
		int iCol = 0; // Col
		
		try {
			strSql = "SELECT COUNT(*) FROM CRYPTO_MNG";
			dbConn = new asysConnectData(aServerIp, aServerPort, aDbServerId, aDbServerPw, aDbName);
			asysUsrSql usrSql = new asysUsrSql(dbConn);
			rc = usrSql.open("SIMPLESQL_MAIN", strSql, 1);
			if ( rc != 0 ) { System.out.println(usrSql.getLastError()); return ER_SQL_RESULT_FAILED; }
			dbResult = usrSql.getResult(); // SQL 결과값 처리용 객체 생성
			while ( dbResult.nextRow() ) {
				// COUNT(*) yields one column, so rowCnt ends as that count. A non-numeric value
				// throws and is reported as ER_SQL_RESULT_FAILED.
				for ( iCol = 0; iCol < dbResult.getColCount(); iCol++)
				{  
					rowCnt = Integer.parseInt(dbResult.getColValue(iCol));
				}	
			}
			// An empty table returns ER_COL_VALUE_INVALID before the map is replaced, so
			// previously loaded keys stay in effect.
			if (dbResult != null) { dbResult.close(); }

			// 실제 Key 가 있는 Table 에서 정보를 불러온다.
			if ( rowCnt == 0 ) { return ER_COL_VALUE_INVALID; }

			// 1. CRYPTO_INDEX 순으로 정렬을 해서 MAP 으로만든다.
			strSql = "SELECT CRYPTO_INDEX, CRYPTO_KEY, CRYPTO_CURRENT FROM CRYPTO_MNG ORDER BY CRYPTO_INDEX ASC";
			usrSql = new asysUsrSql(dbConn);
			// The count from the first query is passed as the row count for this open.
			rc = usrSql.open("SIMPLESQL_MAIN", strSql, rowCnt);
			if ( rc != 0 ) { System.out.println(usrSql.getLastError()); return ER_SQL_RESULT_FAILED; }
			dbResult = usrSql.getResult(); // SQL 결과값 처리용 객체 생성
			
			// The old map is dropped here. An exception later in the loop leaves a partly filled
			// map while the method returns ER_SQL_RESULT_FAILED.
			mapCryptoList = new Hashtable<>(); // 맵 객체 생성
			// One holder is reused for all rows. put stores the current String references, so
			// overwriting the holder on the next row does not change earlier entries.
			CRYPTO_KEY_LIST mngList = new CRYPTO_KEY_LIST();
			while ( dbResult.nextRow() ) {
				for ( iCol = 0; iCol < dbResult.getColCount(); iCol++)
				{  
					switch (iCol)
					{
					case 0:
						mngList.cryptoIndex = dbResult.getColValue(iCol);
						break;
					case 1:
						mngList.cryptoKey = dbResult.getColValue(iCol);
						break;
					case 2:
						mngList.cryptoCurrent = dbResult.getColValue(iCol);
						break;
					}
				}
				// CRYPTO_CURRENT must be non-null in every row, because a null throws here and
				// ends the load as ER_SQL_RESULT_FAILED. If several rows are 'Y', the highest
				// index wins because rows arrive in ascending order. If none is 'Y', cryptoEncKey
				// keeps its previous value, which is null on a fresh instance.
				if ( mngList.cryptoCurrent.equals("Y") ) {
					// 2. 현재 사용중인 KEY 를 암호화할 KEY로 따로 변수화 한다.
					cryptoEncKey = new CRYPTO_ENC_KEY();
					cryptoEncKey.encIndex = mngList.cryptoIndex;
					System.out.println("서버에서 받은 INDEX = " + mngList.cryptoIndex);						
					cryptoEncKey.encKey = mngList.cryptoKey;
				}
				// For a duplicate CRYPTO_INDEX, the later row's key replaces the earlier one.
				mapCryptoList.put(mngList.cryptoIndex, mngList.cryptoKey);
			}

			// 3.암호화 셋팅 KEY를 만든다.
			cryptoSetKey = new CRYPTO_SET_KEY();
		} catch (Exception e) {
			return ER_SQL_RESULT_FAILED;
		} finally {
			if (dbResult != null) { dbResult.close(); } 
			if (dbConn != null)   { dbConn.close();   }
		}
	    // cryptoSetKey has just been replaced, so the cached engine index and key from before this
	    // load are discarded.
	    return ER_SUCCESS;
	}
	/**
	 * Refreshes only the encryption key and leaves the decryption map as it was. With no 'Y' row
	 * the previous cryptoEncKey is kept, and with several 'Y' rows the first row returned is used.
	 */
	public int MvCrypto_CurrentSet(String aServerIp,int aServerPort,String aDbServerId, String aDbServerPw,String aDbName) {
		// 파라메터가 모두 정상이 아니면 바꾸지 않는다.
		if ( aServerIp == null || aServerPort == 0 || aDbServerId == null || aDbServerPw == null || aDbName == null 
				|| aServerIp.trim().equals("") || aDbServerId.trim().equals("") || aDbServerPw.trim().equals("") || aDbName.trim().equals("") )
			return ER_INVALID_VALUE;
		
		asysConnectData dbConn = null;
		asysDataResult dbResult = null;
		String strSql = "";
		int rc = 0;
		
		// 실제 Key 가 있는 Table 에서 정보를 불러온다.
		try {
			// 현재 사용중인 KEY 만 가져온다.
			strSql = "SELECT CRYPTO_INDEX, CRYPTO_KEY, CRYPTO_CURRENT FROM CRYPTO_MNG WHERE CRYPTO_CURRENT = 'Y'";
			dbConn = new asysConnectData(aServerIp, aServerPort, aDbServerId, aDbServerPw, aDbName);
			asysUsrSql usrSql = new asysUsrSql(dbConn);
			rc = usrSql.open("SIMPLESQL_MAIN", strSql, 0);
			if ( rc != 0 ) { System.out.println(usrSql.getLastError()); return ER_SQL_RESULT_FAILED; }
			dbResult = usrSql.getResult(); // SQL 결과값 처리용 객체 생성
			
			if ( dbResult.nextRow() ) {
				cryptoEncKey = new CRYPTO_ENC_KEY();
				cryptoEncKey.encIndex = dbResult.getColValue(0);
				cryptoEncKey.encKey = dbResult.getColValue(1);
			}
			cryptoSetKey = new CRYPTO_SET_KEY();
		} catch (Exception e) {
			return ER_SQL_RESULT_FAILED;
		} finally {
			if (dbResult != null) { dbResult.close(); } 
			if (dbConn != null)   { dbConn.close();   }
		}

	    return ER_SUCCESS;
	}

	/**
	 * 객체 종료 및 할당된 메모리해제
	 * @return 0 : 성공, 그 외 : 오류 코드
	 */
	public int MvCrypto_Close() {
		// The map is cleared rather than dropped, so decrypt calls now see size 0 and return
		// ER_MNG_SET_INVALID. Encrypt calls return the same code because cryptoEncKey is null.
		if ( mapCryptoList != null ) { mapCryptoList.clear(); }
		if ( cryptoEncKey != null ) { cryptoEncKey = null; }
		if ( cryptoSetKey != null ) { cryptoSetKey = null; }
		// If the engine close fails, HeaderHwnd keeps its value.
		if ( mCryptoApi.MvCrypto_CloseObject() != 0 )
		{
			return mCryptoApi.MvCrypto_GetErrorCode();
		}

		HeaderHwnd = 0;
	    return ER_SUCCESS;
	}
	/**
	 * 파일을 암호화 한다.
	 * @param aSource 원본 파일 경로 ( 따라서 읽기/쓰기 권한) 필요
	 * @param aTarget 저장할 파일 경로
	 * @param aMode
	 */
	public int MvCrypto_EncFile(String aSource, String aTarget, int aMode) throws IOException {
		// Needs MvCrypto_Set or MvCrypto_CurrentSet to have run first; otherwise the call returns
		// ER_MNG_SET_INVALID.
		String setIndex = ""; // 세팅된 index 저장용
		String setKey = ""; // 세팅된 Key 저장용

		// 암호화용 Key 를 가져온다.
		if ( cryptoEncKey == null ) { return ER_MNG_SET_INVALID; }
		
		// 1. KEY 정보가 동일한지 CHECK
		setIndex = cryptoSetKey.setIndex == null ? "" : cryptoSetKey.setIndex;
		// The key is compared and pushed only when the index differs. With an unchanged index, the
		// engine keeps the key it already has.
		if ( setIndex.equals(cryptoEncKey.encIndex) ) {
			// 현재 시스템에 KEY 정보가 동일함, 따라서 아무것도 하지 않는다.
		}
		else
		{
			// 엔진 시스템의 INDEX 정보와 틀리면 시스템 INDEX 를 변경한다.
			if ( mCryptoApi.MvCrypto_SetIndex(cryptoEncKey.encIndex) != 0 ) 
			{
				return mCryptoApi.MvCrypto_GetErrorCode();		
			}
			else
			{
				// The index is cached only after SetIndex succeeds, and dropped again when the key
				// switch fails, so a failed switch is attempted again on the next call.
				cryptoSetKey.setIndex = cryptoEncKey.encIndex;
	
				// 엔진 시스템의 KEY 정보와 다르면 변경한다.
				setKey = cryptoSetKey.setKey == null ? "" : cryptoSetKey.setKey;
				if ( setKey.equals(cryptoEncKey.encKey) ) {
				}
				else
				{
					if ( mCryptoApi.MvCrypto_SetKey(cryptoEncKey.encKey) != 0 )
					{
						cryptoSetKey.setIndex = null;
						return mCryptoApi.MvCrypto_GetErrorCode();
					}
					else
					{
						cryptoSetKey.setKey = cryptoEncKey.encKey;
					}
				}
			}
		}
		
		// 2. 정보처리가 끝나고 난다음, 암호화 처리를 하면 된다.
		if ( mCryptoApi.MvCrypto_EncFile2File(aSource, aTarget, aMode) != 0 ) {
			return mCryptoApi.MvCrypto_GetErrorCode();
		}
	
		return ER_SUCCESS;
	}
	/**
	 * 파일을 복호화 한다.
	 * 암호화되어 있지 않은 파일은 그대로 복사하고 ER_NOT_ENCRYPTED 를 돌려준다.
	 * @param aSource 원본 파일 경로 ( 따라서 읽기/쓰기 권한) 필요
	 * @param aTarget 저장할 파일 경로
	 */
	public int MvCrypto_DecFile(String aSource, String aTarget) throws Exception{
		// After a successful plain copy this returns ER_NOT_ENCRYPTED, which is nonzero, so
		// callers must not treat every nonzero result as a failure. A GetFileIndex error ends the
		// call before ConfirmENC runs.
		String setIndex = ""; // 세팅된 INDEX 저장용
		String encKey = ""; // 암호화 INDEX 로 MAP에서 찾은 KEY 
		String setKey = ""; // 세팅된 Key 저장용
		
		// 맵 체크 부터
		if ( mapCryptoList == null || mapCryptoList.size() == 0 ) { return ER_MNG_SET_INVALID; }
		
		// 파일에서 INDEX 를 먼저 가져온다
		if ( mCryptoApi.MvCrypto_GetFileIndex(aSource) != 0 ) 
		{
			return mCryptoApi.MvCrypto_GetErrorCode(); 
		}
		else // INDEX 를 가져왔으면 암호화 여부를 확인한다.
		{
			if ( mCryptoApi.MvCrypto_ConfirmENC(aSource) == ER_NOT_ENCRYPTED )
			{
				// 암호화 되어 있지 않다면, 파일내용을 복사해 낸다. 
				FileInputStream ris = null;
				FileOutputStream ros = null;
				try {
					// aTarget receives the source bytes unchanged and is overwritten. Exceptions
					// from the copy propagate to the caller.
					ris = new FileInputStream(new File(aSource));
					ros = new FileOutputStream(new File(aTarget));
					int bt;
					while((bt = ris.read()) != -1){        
							ros.write(bt);    
					}    
					ros.close();    
					ris.close();
				} catch(Exception e) {    
					throw e;    
				}finally{    
					try {     
						ros.close();    
						}catch(Exception e){}    
					try{    
						ris.close();    
					}    
					catch(Exception e){}    
				}
				return ER_NOT_ENCRYPTED; 
			}
		}
		
		// 파일의 INDEX 정보로 처리가 가능할 때 처리하면 된다.
		String keyIndex = mCryptoApi.getIndexValue();
		System.out.println("암호화 된 파일의 INDEX = " + keyIndex);
		// An index missing from the map and an index mapped to an empty key both give
		// ER_INDEX_NOT_FOUND, and the engine is left untouched.
		encKey = mapCryptoList.get(keyIndex);
		encKey = encKey == null ? "" : encKey;
		if ( encKey.equals("") ){ return ER_INDEX_NOT_FOUND; } 
		else {
			// 1. KEY 정보가 동일한지 CHECK
			setIndex = cryptoSetKey.setIndex == null ? "" : cryptoSetKey.setIndex;
			// As in encryption, the key is pushed only when the file's index differs from the
			// cached one.
			if ( setIndex.equals(keyIndex) ) {
				// 현재 시스템에 KEY 정보가 동일함, 따라서 아무것도 하지 않는다.
			}
			else
			{
				// 엔진 시스템의 INDEX 정보와 틀리면 시스템 INDEX 를 변경한다.
				if ( mCryptoApi.MvCrypto_SetIndex(keyIndex) != 0 ) 
				{
					return mCryptoApi.MvCrypto_GetErrorCode();		
				}
				else
				{
					// 새롭게 업데이트 되었다면, 크립토 관리용 객체의 Index 값을 새롭게 입력해 준다.
					cryptoSetKey.setIndex = keyIndex;
	
					// 엔진 시스템의 KEY 정보와 다르면 변경한다.
					setKey = cryptoSetKey.setKey == null ? "" : cryptoSetKey.setKey;
					if ( setKey.equals(encKey) ) {
					}
					else
					{
						if ( mCryptoApi.MvCrypto_SetKey(encKey) != 0 )
						{
							cryptoSetKey.setIndex = null;
							return mCryptoApi.MvCrypto_GetErrorCode();
						}
						else
						{
							// 새롭게 업데이트 되었다면, 크립토 관리용 객체의 Key 값을 새롭게 입력해 준다.
							cryptoSetKey.setKey = encKey;
						}
					}
				}
			}
		}
		
		// 2. 정보처리가 끝나고 난다음, 복호화 처리를 하면 된다.
		if ( mCryptoApi.MvCrypto_DecFile2File(aSource, aTarget) != 0 ) {
			return mCryptoApi.MvCrypto_GetErrorCode();
		}
	
		return ER_SUCCESS;
	}
	/**
	 * Uses the same key switching as MvCrypto_EncFile, then encrypts the string through
	 * EncStr2Data.
	 */
	public int MvCrypto_EncData(String aSource, int aMode) throws IOException {
		// 값셋팅 성공하면, 데이터를 처리한다.
		String setIndex = ""; // 세팅된 index 저장용
		String setKey = ""; // 세팅된 Key 저장용

		// 암호화용 Key 를 가져온다.
		if ( cryptoEncKey == null ) { return ER_MNG_SET_INVALID; }
		
		// 1. KEY 정보가 동일한지 CHECK
		setIndex = cryptoSetKey.setIndex == null ? "" : cryptoSetKey.setIndex;
		if ( setIndex.equals(cryptoEncKey.encIndex) ) {
			// 현재 시스템에 KEY 정보가 동일함, 따라서 아무것도 하지 않는다.
		}
		else
		{
			// 엔진 시스템의 INDEX 정보와 틀리면 시스템 INDEX 를 변경한다.
			if ( mCryptoApi.MvCrypto_SetIndex(cryptoEncKey.encIndex) != 0 ) 
			{
				return mCryptoApi.MvCrypto_GetErrorCode();		
			}
			else
			{
				cryptoSetKey.setIndex = cryptoEncKey.encIndex;
	
				// 엔진 시스템의 KEY 정보와 다르면 변경한다.
				setKey = cryptoSetKey.setKey == null ? "" : cryptoSetKey.setKey;
				if ( setKey.equals(cryptoEncKey.encKey) ) {
				}
				else
				{
					if ( mCryptoApi.MvCrypto_SetKey(cryptoEncKey.encKey) != 0 )
					{
						cryptoSetKey.setIndex = null;
						return mCryptoApi.MvCrypto_GetErrorCode();
					}
					else
					{
						cryptoSetKey.setKey = cryptoEncKey.encKey;
					}
				}
			}
		}
		
		
		if ( mCryptoApi.MvCrypto_EncStr2Data(aSource, aMode) != 0 ) {
			return mCryptoApi.MvCrypto_GetErrorCode();
		}
		
		// bytSetEnc is written only on success. After a failure it still holds the previous
		// result.
		bytSetEnc = mCryptoApi.getEncDataValue();
	    return ER_SUCCESS;
	}
	/**
	 * 암호화된 데이터를 문자열로 복호화 한다.
	 * @param aSource	(get) 소스 데이터
	 */
	public int MvCrypto_DecData(byte[] aSource) throws IOException {
		// The index is read from the bytes and its key is looked up in the map before the engine
		// is switched.
		String setIndex = ""; // 세팅된 INDEX 저장용
		String encKey = ""; // 암호화 INDEX 로 MAP에서 찾은 KEY 
		String setKey = ""; // 세팅된 Key 저장용
		String keyIndex = ""; // 데이터에서 가져온 암호화 INDEX
		
		// 맵 체크 부터
		if ( mapCryptoList == null || mapCryptoList.size() == 0 ) { return ER_MNG_SET_INVALID; }
		
		// 데이터에서 INDEX 를 먼저 가져온다
		if ( mCryptoApi.MvCrypto_GetDataIndex(aSource) != 0 ) 
		{
			return mCryptoApi.MvCrypto_GetErrorCode(); 
		}
		else // 가져오는 INDEX정보가 있으면,, 이 정보로 Key 정보를 찾는다.
		{
			keyIndex = mCryptoApi.getIndexValue();
			encKey = mapCryptoList.get(keyIndex);
			encKey = encKey == null ? "" : encKey;
			if ( encKey.equals("") ){ return ER_INDEX_NOT_FOUND; } 
		}
		
		// INDEX 정보로 처리가 가능할 때 처리하면 된다.
		// 1. KEY 정보가 동일한지 CHECK
		setIndex = cryptoSetKey.setIndex == null ? "" : cryptoSetKey.setIndex;
		if ( setIndex.equals(keyIndex) ) {
			// 현재 시스템에 KEY 정보가 동일함, 따라서 아무것도 하지 않는다.
		}
		else
		{
			// 엔진 시스템의 INDEX 정보와 틀리면 시스템 INDEX 를 변경한다.
			if ( mCryptoApi.MvCrypto_SetIndex(keyIndex) != 0 ) 
			{
				return mCryptoApi.MvCrypto_GetErrorCode();		
			}
			else
			{
				// 새롭게 업데이트 되었다면, 크립토 관리용 객체의 Index 값을 새롭게 입력해 준다.
				cryptoSetKey.setIndex = keyIndex;

				// 엔진 시스템의 KEY 정보와 다르면 변경한다.
				setKey = cryptoSetKey.setKey == null ? "" : cryptoSetKey.setKey;
				if ( setKey.equals(encKey) ) {
				}
				else
				{
					if ( mCryptoApi.MvCrypto_SetKey(encKey) != 0 )
					{
						cryptoSetKey.setIndex = null;
						return mCryptoApi.MvCrypto_GetErrorCode();
					}
					else
					{
						// 새롭게 업데이트 되었다면, 크립토 관리용 객체의 Key 값을 새롭게 입력해 준다.
						cryptoSetKey.setKey = encKey;
					}
				}
			}
		}
		
		// 2. 정보처리가 끝나고 난다음, 복호화 처리를 하면 된다.
		if ( mCryptoApi.MvCrypto_DecData2Str(aSource) != 0 ) {
			return mCryptoApi.MvCrypto_GetErrorCode();
		}
		// strSetDec is written only on success. After a failure it still holds the previous
		// result.
		strSetDec = mCryptoApi.getDecStrValue();	
	    return ER_SUCCESS;
	}
	public int MvCrypto_EncStr(String aSource, int aMode) throws IOException {
		// 값셋팅 성공하면, 데이터를 처리한다.
		String setIndex = ""; // 세팅된 index 저장용
		String setKey = ""; // 세팅된 Key 저장용

		// 암호화용 Key 를 가져온다.
		if ( cryptoEncKey == null ) { return ER_MNG_SET_INVALID; }
		
		// 1. KEY 정보가 동일한지 CHECK
		setIndex = cryptoSetKey.setIndex == null ? "" : cryptoSetKey.setIndex;
		if ( setIndex.equals(cryptoEncKey.encIndex) ) {
			// 현재 시스템에 KEY 정보가 동일함, 따라서 아무것도 하지 않는다.
		}
		else
		{
			// 엔진 시스템의 INDEX 정보와 틀리면 시스템 INDEX 를 변경한다.
			if ( mCryptoApi.MvCrypto_SetIndex(cryptoEncKey.encIndex) != 0 ) 
			{
				return mCryptoApi.MvCrypto_GetErrorCode();		
			}
			else
			{
				cryptoSetKey.setIndex = cryptoEncKey.encIndex;
	
				// 엔진 시스템의 KEY 정보와 다르면 변경한다.
				setKey = cryptoSetKey.setKey == null ? "" : cryptoSetKey.setKey;
				if ( setKey.equals(cryptoEncKey.encKey) ) {
				}
				else
				{
					if ( mCryptoApi.MvCrypto_SetKey(cryptoEncKey.encKey) != 0 )
					{
						cryptoSetKey.setIndex = null;
						return mCryptoApi.MvCrypto_GetErrorCode();
					}
					else
					{
						cryptoSetKey.setKey = cryptoEncKey.encKey;
					}
				}
			}
		}
		
		
		// 변경이 정상 수행 되었다면, 암호화를 수행한다.
		if ( mCryptoApi.MvCrypto_EncStr2Str(aSource, aMode) != 0 ) {
			return mCryptoApi.MvCrypto_GetErrorCode();
		}
		
		// strSetEnc is written only on success. After a failure it still holds the previous
		// result.
		strSetEnc = mCryptoApi.getEncStrValue();
	    return ER_SUCCESS;
	}
	/**
	 * 데이터 문자열을 복호화 한다.
	 * @param aSource	(get) 소스 문자열
	 */
	public int MvCrypto_DecStr(String aSource) throws IOException {
		String setIndex = ""; // 세팅된 INDEX 저장용
		String encKey = ""; // 암호화 INDEX 로 MAP에서 찾은 KEY 
		String setKey = ""; // 세팅된 Key 저장용
		// The index comes from the encrypted string itself, so strings made under any key still in
		// CRYPTO_MNG can be decrypted.
		String keyIndex = ""; // 문자열에서 가져온 암호화 INDEX
		
		// 맵 체크 부터
		if ( mapCryptoList == null || mapCryptoList.size() == 0 ) { return ER_MNG_SET_INVALID; }
		
		// 문자열에서 INDEX 를 먼저 가져온다
		if ( mCryptoApi.MvCrypto_GetStrIndex(aSource) != 0 ) 
		{
			return mCryptoApi.MvCrypto_GetErrorCode(); 
		}
		else // 가져오는 INDEX정보가 있으면,, 이 정보로 Key 정보를 찾는다.
		{
			keyIndex = mCryptoApi.getIndexValue();
			encKey = mapCryptoList.get(keyIndex);
			encKey = encKey == null ? "" : encKey;
			if ( encKey.equals("") ){ return ER_INDEX_NOT_FOUND; } 
		}
		
		// INDEX 정보로 처리가 가능할 때 처리하면 된다.
		// 1. KEY 정보가 동일한지 CHECK
		setIndex = cryptoSetKey.setIndex == null ? "" : cryptoSetKey.setIndex;
		if ( setIndex.equals(keyIndex) ) {
			// 현재 시스템에 KEY 정보가 동일함, 따라서 아무것도 하지 않는다.
		}
		else
		{
			// 엔진 시스템의 INDEX 정보와 틀리면 시스템 INDEX 를 변경한다.
			if ( mCryptoApi.MvCrypto_SetIndex(keyIndex) != 0 ) 
			{
				return mCryptoApi.MvCrypto_GetErrorCode();		
			}
			else
			{
				// 새롭게 업데이트 되었다면, 크립토 관리용 객체의 Index 값을 새롭게 입력해 준다.
				cryptoSetKey.setIndex = keyIndex;

				// 엔진 시스템의 KEY 정보와 다르면 변경한다.
				setKey = cryptoSetKey.setKey == null ? "" : cryptoSetKey.setKey;
				if ( setKey.equals(encKey) ) {
				}
				else
				{
					if ( mCryptoApi.MvCrypto_SetKey(encKey) != 0 )
					{
						cryptoSetKey.setIndex = null;
						return mCryptoApi.MvCrypto_GetErrorCode();
					}
					else
					{
						// 새롭게 업데이트 되었다면, 크립토 관리용 객체의 Key 값을 새롭게 입력해 준다.
						cryptoSetKey.setKey = encKey;
					}
				}
			}
		}
		
		// 2. 정보처리가 끝나고 난다음, 복호화 처리를 하면 된다.
		if ( mCryptoApi.MvCrypto_DecStr2Str(aSource) != 0 ) {
			return mCryptoApi.MvCrypto_GetErrorCode();
		}
		
		// strSetDec is written only on success and is shared with MvCrypto_DecData.
		strSetDec = mCryptoApi.getDecStrValue();	
	    return ER_SUCCESS;
	}
	/**
	 * Uses the same key switching as MvCrypto_EncFile, then encrypts the bytes through
	 * EncData2Data.
	 */
	public int MvCrypto_EncByte(byte[] aSource, int aMode) throws IOException {
		// 값셋팅 성공하면, 데이터를 처리한다.
		String setIndex = ""; // 세팅된 index 저장용
		String setKey = ""; // 세팅된 Key 저장용

		// 암호화용 Key 를 가져온다.
		if ( cryptoEncKey == null ) { return ER_MNG_SET_INVALID; }
		
		// 1. KEY 정보가 동일한지 CHECK
		setIndex = cryptoSetKey.setIndex == null ? "" : cryptoSetKey.setIndex;
		if ( setIndex.equals(cryptoEncKey.encIndex) ) {
			// 현재 시스템에 KEY 정보가 동일함, 따라서 아무것도 하지 않는다.
		}
		else
		{
			// 엔진 시스템의 INDEX 정보와 틀리면 시스템 INDEX 를 변경한다.
			if ( mCryptoApi.MvCrypto_SetIndex(cryptoEncKey.encIndex) != 0 ) 
			{
				return mCryptoApi.MvCrypto_GetErrorCode();		
			}
			else
			{
				cryptoSetKey.setIndex = cryptoEncKey.encIndex;
	
				// 엔진 시스템의 KEY 정보와 다르면 변경한다.
				setKey = cryptoSetKey.setKey == null ? "" : cryptoSetKey.setKey;
				if ( setKey.equals(cryptoEncKey.encKey) ) {
				}
				else
				{
					if ( mCryptoApi.MvCrypto_SetKey(cryptoEncKey.encKey) != 0 )
					{
						cryptoSetKey.setIndex = null;
						return mCryptoApi.MvCrypto_GetErrorCode();
					}
					else
					{
						cryptoSetKey.setKey = cryptoEncKey.encKey;
					}
				}
			}
		}
		
		
		if ( mCryptoApi.MvCrypto_EncData2Data(aSource, aMode) != 0 ) {
			return mCryptoApi.MvCrypto_GetErrorCode();
		}
		
		// bytSetEnc is shared with MvCrypto_EncData, so the later call's result overwrites the
		// earlier one.
		bytSetEnc = mCryptoApi.getEncDataValue();
	    return ER_SUCCESS;
	}
	/**
	 * 암호화된 데이터를 복호화 한다.
	 * @param aSource	(get) 소스 데이터
	 */
	public int MvCrypto_DecByte(byte[] aSource) throws IOException {
		String setIndex = ""; // 세팅된 INDEX 저장용
		String encKey = ""; // 암호화 INDEX 로 MAP에서 찾은 KEY 
		String setKey = ""; // 세팅된 Key 저장용
		String keyIndex = ""; // 데이터에서 가져온 암호화 INDEX
		
		// 맵 체크 부터
		if ( mapCryptoList == null || mapCryptoList.size() == 0 ) { return ER_MNG_SET_INVALID; }
		
		// 데이터에서 INDEX 를 먼저 가져온다
		if ( mCryptoApi.MvCrypto_GetDataIndex(aSource) != 0 ) 
		{
			return mCryptoApi.MvCrypto_GetErrorCode(); 
		}
		else // 가져오는 INDEX정보가 있으면,, 이 정보로 Key 정보를 찾는다.
		{
			keyIndex = mCryptoApi.getIndexValue();
			encKey = mapCryptoList.get(keyIndex);
			encKey = encKey == null ? "" : encKey;
			if ( encKey.equals("") ){ return ER_INDEX_NOT_FOUND; } 
		}
		
		// INDEX 정보로 처리가 가능할 때 처리하면 된다.
		// 1. KEY 정보가 동일한지 CHECK
		setIndex = cryptoSetKey.setIndex == null ? "" : cryptoSetKey.setIndex;
		if ( setIndex.equals(keyIndex) ) {
			// 현재 시스템에 KEY 정보가 동일함, 따라서 아무것도 하지 않는다.
		}
		else
		{
			// 엔진 시스템의 INDEX 정보와 틀리면 시스템 INDEX 를 변경한다.
			if ( mCryptoApi.MvCrypto_SetIndex(keyIndex) != 0 ) 
			{
				return mCryptoApi.MvCrypto_GetErrorCode();		
			}
			else
			{
				// 새롭게 업데이트 되었다면, 크립토 관리용 객체의 Index 값을 새롭게 입력해 준다.
				cryptoSetKey.setIndex = keyIndex;

				// 엔진 시스템의 KEY 정보와 다르면 변경한다.
				setKey = cryptoSetKey.setKey == null ? "" : cryptoSetKey.setKey;
				if ( setKey.equals(encKey) ) {
				}
				else
				{
					if ( mCryptoApi.MvCrypto_SetKey(encKey) != 0 )
					{
						cryptoSetKey.setIndex = null;
						return mCryptoApi.MvCrypto_GetErrorCode();
					}
					else
					{
						// 새롭게 업데이트 되었다면, 크립토 관리용 객체의 Key 값을 새롭게 입력해 준다.
						cryptoSetKey.setKey = encKey;
					}
				}
			}
		}
		
		// 2. 정보처리가 끝나고 난다음, 복호화 처리를 하면 된다.
		if ( mCryptoApi.MvCrypto_DecData2Data(aSource) != 0 ) {
			return mCryptoApi.MvCrypto_GetErrorCode();
		}
		// bytSetDec is written only on success. After a failure it still holds the previous
		// result.
		bytSetDec = mCryptoApi.getDecDataValue();
		
	    return ER_SUCCESS;
	}
}
