package com.lordara.xsafe.util;

import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.util.Arrays;

/**
 * Holds a cleartext copy of the password and runs independent checks on it. Call clearPassword
 * when done; after that, every check throws NullPointerException.
 */
public class PasswordChecker
{
    public static final int CONTINOUSE_LETTER_ALPHA = 1;
    public static final int CONTINOUSE_LETTER_NUMBER = 2;
    public static final int CONTINOUSE_DIRECTION_REVERSE = 2;
    public static final int CONTINOUSE_DIRECTION_FORWARD = 1;
    /**
     * Both length bounds are inclusive and counted in chars.
     */
    public int minLength = 8;
    public int maxLength = 30;
    
    public char[] password;
    
    /**
     * KeyPadCipher 로 암호화한 문자열로 PasswordChecker 를 생성합니다.
     * 암호화된 패스워드를 받아서 decrypt 하고 이를 clear text 로 담아두고 있다가
     * 각각 또는 복합적인 검사를 수행합니다.
     * 
     * @param password
     *            KeyPadCipher 로 암호화된 문자열
     * @param isPrivateKey
     *            KeyPadCipher 복호화에 전달되는 플래그
     * @throws Exception 
     */
    @Deprecated
    public PasswordChecker(String password, boolean isPrivateKey) throws Exception
    {
    	this.password = KeyPadCipher.decryptToString(password, isPrivateKey).toCharArray();
    }
    
    /**
     * 암호화된 문자열로 PasswordChecker 를 생성합니다.
     * @param password
     *            암호화된 문자열
     * @param encType
     *            지정된 암호화 타입값
     * @throws Exception 
     */
    @Deprecated
    public PasswordChecker(String password, int encType) throws Exception {
    	this(password.toCharArray(), encType);
    }
    
    /**
     * 암호화된 문자 배열로 PasswordChecker 를 생성합니다.
     * @param password
     *            암호화된 문자 배열
     * @param encType
     *            지정된 암호화 타입값
     * @throws Exception 
     */
    public PasswordChecker(char[] password, int encType) throws Exception
    {
    	this.password = KeyPadCipher.decryptToChars(password, encType);
    }
    /**
     * 일반 평문(clear text)으로 passwordChecker 를 생성합니다.
     * 
     * @param password
     *            평문 문자열
     */
    @Deprecated
    public PasswordChecker(String password)
    {
    	this(password.toCharArray());
    }
    
    public PasswordChecker(char[] password) {
    	// Cloned so that clearPassword wipes only this copy and never the caller's array.
    	this.password = password.clone();
    }
    /**
     * 패스워드 문자열에 알파벳대소문자+문자(a-z, A-Z)가 포함되어 있는지 검사합니다. 기본적으로 a-z, A-Z 중사용 여부를
     * 결정합니다.
     * 
     * @return
     */
    public boolean checkAlphabetType()
    {
    	boolean result = false;
    	for( char c : password ){
    		if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) ){
    			result = true;
    			break;
    		}
    	}
    	IniSafeLog.debug("[checkAlphabetType >> ]" + result);
    	return result;
    }

    /**
     * 3회 연속적인 문자열 사용 검사 
     * @return 
     */
    public boolean checkContinousLetter()
    {
        return checkContinousLetter( 3 );
    }
    
    /**
     * 허용 최대 길이(maxLength)보다 입력된 문자열이 작은 값을 갖는지를 검사합니다.
     *
     * @return
     */
    public boolean checkMaxLength()
    {
        // Inclusive: with the default 30, a 30-char password passes and a 31-char one fails.
        return ( password.length <= maxLength );
    }

    /**
     * 허용 최소 길이(minLength)보다 입력된 문자열이 큰 값을 갖는지를 검사합니다.
     *
     * @return
     */
    public boolean checkMinLength()
    {
        return ( password.length >= minLength );
    }

    /**
     * 암호문자열에 숫자0-9로 구성된 문자가 포함되었는지 검사합니다.
     *
     * @return
     */
    public boolean checkNumberType()
    {
    	boolean result = false;
    	for( char c : password ){
    		if( ( c >= '0' && c <= '9' ) ){
    			result = true;
    			break;
    		}
    	}
    	IniSafeLog.debug("[checkNumberType >> ]" + result);
    	return result;
    }

    /**
     * 동일 문자 3회 반복 사용 검사 
     * @return 
     */
    public boolean checkRepeatedLetter()
    {
        return checkRepeatedLetter( 3 );
    }
    

    /**
     * 암호문자열에 입력된 특수문자열(0~9A~Za~z외 문자)이외에 불법적인 특수문자가 사용되었는지 검사합니다.
     *
     * @param specialChars
     * @return
     * @throws INIXSAFEException 
     */
    public boolean checkSpecialCharType( String specialChars ) throws INIXSAFEException
    {
    	//입력된 문자중에 "'\| 사용여부를 검사
    	for( char c : password ){
    		// These four characters are rejected before the allowed set is consulted, so listing
    		// them in specialChars never permits them.
    		if( c == '\'' || c == '"' || c == '|' || c == '\\' ){
				IniSafeLog.debug("[checkSpecialCharType >> SPECIAL_CHARACTER_INVALID_ARGUMENT_ERROR : ' \" | \\ ]");
        		throw new INIXSAFEException( 
        				"SPECIAL CHARACTER INVALID ARGUMENT ERROR(' \" | \\)", "5000" );
    		}
    	}
    	//"'\| 문자검사 끝!
    	
    	String checkChars = specialChars;
    	// A null or empty specialChars falls back to this default set.
    	if(checkChars == null || checkChars.length() <= 0){
    		checkChars = "` ~!@#$%^&*()-=_+[]{};:,./<>?"; //default
    	}
    	
    	String patternStrChars = checkChars.replaceAll("\\[", "\\\\[")
 								   .replaceAll("\\]", "\\\\]")
								   .replaceAll("\\(", "\\\\(")
								   .replaceAll("\\)", "\\\\)")
								   .replaceAll("\\{", "\\\\{")
								   .replaceAll("\\}", "\\\\}")
								   .replaceAll("\\^", "\\\\^")
								   .replaceAll("\\\"", "\\\\\"");
		
		// Used only as a set of allowed characters. Any password char outside 0-9, A-Z and a-z
		// that is not in it throws with code "5000", and that includes non-ASCII letters.
		char[] checkStrChars = patternStrChars.toCharArray();
		boolean isExist = false;	
		for( char c : password ){
    		
    		if((c >= '0' && c <= '9')  || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')){
    		}else{
    			//패턴에 포함안됐는지 여부 검사
    			boolean patternIsExist = true;
    			for(char c2: checkStrChars){
	    			if(c == c2){
    					patternIsExist = false;
    					break;
    				}
    			}
    			if(patternIsExist){
    	    		//유효성 검사 실패
    	    		IniSafeLog.debug("[checkSpecialCharType >> SPECIAL_CHARACTER_INVALID_ARGUMENT_ERROR : " + specialChars + "]");
    	    		throw new INIXSAFEException( 
    	    				"SPECIAL CHARACTER INVALID ARGUMENT ERROR("+specialChars+")", "5000" );
    			}
    			isExist = true;
    		}
    	}

    	// True only when at least one allowed special character was seen. All-alphanumeric or
    	// empty input returns false.
    	if(isExist){
    		IniSafeLog.debug("[checkSpecialCharType >> true]");
    		return true;
    	}else{
    		IniSafeLog.debug("[checkSpecialCharType >> false]");
    		return false;
    	}
    	
    
    }

    /**
     * 두 문자가 연속된 문자이고 둘 다 패턴에 해당하는지 검사합니다.
     */
    public final boolean isContinuousPair( char pre, char cur, String patternStr )
    {
        // Adjacent means the second char code is exactly one more than the first, so only
        // ascending pairs count.
        int next = pre + 1;
        if ( next != cur )
        {
            return false;
        }
        
        String cur_str = "" + pre + cur ;
        // Both chars must match patternStr for the string to end up empty. For example, '9' and
        // ':' have adjacent codes, but ':' is not in [0-9], so the pair is rejected.
        cur_str = cur_str.replaceAll( patternStr , "" );    

        if( cur_str == null || cur_str.length() != 0 )
        {
            return false;
        }
        
        return true;
    }

    /**
     * 입력된 패스워드에 숫자(0-9), 영문자(a-zA-Z), 특수문자 중 2종류 이상이
     * 사용되었는지 검사합니다.
     * 
     * @return
     */
    public boolean checkTypeOfCharacter() {
        boolean result = false;
        int nTypeAlpha_Num = 0;
		boolean isAlpha = false;
    	boolean isNum = false;
    	boolean isSpecial = false;
    	
 		for( char c : password ){
    		
    		// ASCII 32-47, 58-64 and 91-96 count as special. Codes 123-126 and non-ASCII chars
    		// fall into no group.
    		if ( c >= 32 && c <= 47 )
            {
                isSpecial = true;
            }
            else if ( c >= 58 && c <= 64 )
            {
            	isSpecial = true;
            }
            else if ( c >= 91 && c <= 96)
            {
            	isSpecial = true;
            }
    		else if( ( c >= '0' && c <= '9' ) ){
    			isNum = true;
    		}else if( ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) ){
    			isAlpha = true;
    		}
    	}
    	if( isAlpha ){
    		nTypeAlpha_Num++;
    	}
    	if( isNum ){
    		nTypeAlpha_Num++;
    	}
    	if( isSpecial ){
    		nTypeAlpha_Num++;
    	}
   
        // For example, "abc123" yields letters and digits, which is two types, so the result is
        // true.
        if ( nTypeAlpha_Num >= 2 )
        {
            result = true;
        }

        return result;
    }
    
	public boolean checkUsedCharTypeCount(int typeCount, String specialCharList) throws INIXSAFEException
	{
		IniSafeLog.debug("[checkUsedCharTypeCount typeCount : " + typeCount + ", specialCharList : " + specialCharList + "]");
		int cnt = 0;
		if( checkAlphabetType() ){
			cnt++;
		}
		if( checkNumberType() ){
			cnt++;
		}
		// This call may throw instead of counting when an invalid special char is present.
		if( checkSpecialCharType(specialCharList) ){
			cnt++;
		}
		
		IniSafeLog.debug("- typeCount : " + typeCount + " , matchCount " + cnt);
		if( cnt >= typeCount ){
			IniSafeLog.debug("[checkUsedCharTypeCount >> ture]");
			return true;
		}else{
			IniSafeLog.debug("[checkUsedCharTypeCount >> false]");
			return false;
		}
	}
	
	/**
	 * 보안을 위해 패스워드 담아둔 변수를 초기화합니다.
	 *
	 */
	public void clearPassword() {
		// Zeroed before the reference is dropped so the cleartext does not linger in this array.
		Arrays.fill( password, (char) 0 );
		password = null;
	}
	
	   /**
     * 허용 최대 길이를 설정할 수 있습니다.
     * 
     * @param maxLength
     *            default 30
     */
    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    /**
     * 허용 최소 길이를 설정할 수 있습니다.
     * 
     * @param minLength
     *            default 8
     */
    public void setMinLength(int minLength)
    {
        this.minLength = minLength;
    }
	
    

    /**
     * 영문자와 숫자의 연속적인 문자열 사용 검사
     * @param continuousCnt
     *             허용하지 않는 연속 문자 개수(0 이하이면 3)
     * @return 
     */
    public boolean checkContinousLetter(int continuousCnt)
    {
        // 문자 타입 3: 영문자+숫자
        return checkContinousLetter(continuousCnt, 3, PasswordChecker.CONTINOUSE_DIRECTION_FORWARD);
    }
    
    /**
     * 동일한 문자가 연속으로 반복 사용되었는지 검사합니다.
     * 
     * @param repeatCnt
     *             허용하지 않는 동일 문자 반복 회수(1 이하이면 3)
     * @return 
     */
    public boolean checkRepeatedLetter(int repeatCnt)
    {
        IniSafeLog.debug("[checkRepeatedLetter repeatCnt : "+repeatCnt+"]");
        // A count of 1 makes every password fail; 0 or less falls back to 3.
        if( repeatCnt == 1 ){
    		return false;
    	}
    	if( repeatCnt <= 1 ){
			IniSafeLog.debug("- default repeatCnt : 3");
    		repeatCnt = 3; //Default
    	}
    
        int rptCnt = 0;
        for ( int i = 0; i < password.length - 1; i++ )
        {
            if ( password[ i ] == password[ i + 1 ] )
            {
                rptCnt++;
                // rptCnt counts equal neighbouring pairs. With repeatCnt 3, "aaa" gives two pairs
                // and fails.
                if ( rptCnt >= ( repeatCnt - 1 ) )
                {
                    return false;
                }
            }
            else
            {
                rptCnt = 0;
            }
        }
        return true;
    }
    
    /**
     * 지정한 문자 타입과 방향으로 연속된 문자열(abc, 123 등) 사용 여부를 검사합니다.
     */
    public boolean checkContinousLetter(int continuousCnt, int letterType, int direction)
    {
    	IniSafeLog.debug("[checkContinousLetter continuousCnt : "+continuousCnt+"]");
    	// A count of 1 makes every password fail; 0 or less falls back to 3.
    	if( continuousCnt == 1 ){
    		return false;
    	}
    	if( continuousCnt <= 0 ){
			IniSafeLog.debug("- default continuousCnt : 3");
    		continuousCnt = 3; //Default
    	}
        char cntLetter = 0;
        // Any type other than ALPHA or NUMBER checks letters and digits together.
        String patternStr = "[a-zA-Z0-9]"; 
        
        if(letterType == PasswordChecker.CONTINOUSE_LETTER_ALPHA){
            patternStr = "[a-zA-Z]";        	
        }else if(letterType == PasswordChecker.CONTINOUSE_LETTER_NUMBER){
            patternStr = "[0-9]";
        }
     
        
        char[] reversePassword = null;
		int conCount = 1;
        
        // Reversing turns descending runs into ascending ones, so "cba" is caught just like "abc".
        if(direction == PasswordChecker.CONTINOUSE_DIRECTION_REVERSE){
            /* Password를 역순으로 뒤집음 */
            int reversePasslen = password.length;
            reversePassword = new char[reversePasslen]; 
            int revCount = reversePasslen - 1;   
            
            for ( int i = 0; i <= revCount; i++ )
            {
            	reversePassword[ i ] = password[ revCount - i ];
            }
    		conCount = 1;
        } else if(direction == PasswordChecker.CONTINOUSE_DIRECTION_FORWARD) {
        	conCount = 1;
        } else {
        	//정방향 검색을 2회 수행
        	reversePassword = null;
        	// Any other direction scans forward twice over the same array, which gives the same
        	// result as a single forward scan.
        	conCount = 2;
        }

        boolean result = true;
        int revcnt = 0;
        
         
        if ( reversePassword != null )    
        {
        	while(result && revcnt < conCount){
	            int seqCnt = 0;	            
	            for ( int i = 0; i < reversePassword.length - 1; i++ )
	            {	
	                if ( isContinuousPair(reversePassword[ i ], reversePassword[ i + 1 ] , patternStr ) )
	                {
	                    seqCnt++;
	                    // seqCnt counts adjacent pairs within a run. With continuousCnt 3, "abc"
	                    // gives two pairs and fails.
	                    if ( seqCnt >= ( continuousCnt - 1 ) )
	                    {
	                        result = false;
	                        break;
	                    }
	                }
	                else
	                {
	                    seqCnt = 0;
	                }
	            }
	            
	            // Wipes the reversed cleartext copy before it is dropped.
	            Arrays.fill( reversePassword, 0, reversePassword.length, cntLetter );
	            reversePassword = null;
	            ++revcnt;
        	}
        }
        else
        {
        	while(result && revcnt < conCount){
	            int seqCnt = 0;	            
	            for ( int i = 0; i < password.length - 1; i++ )
	            {	
	                if ( isContinuousPair(password[ i ], password[ i + 1 ] , patternStr ) )
	                {
	                    seqCnt++;
	                    if ( seqCnt >= ( continuousCnt - 1 ) )
	                    {
	                        result = false;
	                        break;
	                    }
	                }
	                else
	                {
	                    seqCnt = 0;
	                }
	            }
	            ++revcnt;
        	}
        }  
        return result;
    }
}
