/*
 * Checks a private-key password against a complexity policy carried as a URL-style string such as
 * the two built-in constants. The constructor picks one policy string, parsePolicyString splits it
 * into a key/value map, and normalizePolicy fills in or clamps each value, so later checks can
 * parse the numbers directly. checkPasswordComplexity then runs, in order, the min length, max
 * length, run of increasing/decreasing letters, repeated letters and character-class checks
 * through PasswordChecker. The first failure throws MoaSignClientSdkException with a PWD code and
 * the policy limit as its message.
 */
package com.lordara.moasign.client.sdk.facade;

import com.lordara.moasign.client.sdk.biz.MoaSignURLDecoder;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.util.PasswordChecker;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.util.HashMap;

/**
 * 개인키 비밀번호 정책에 따른 정책 검증 
 * 
 */
public class MoaSignPasswordChecker {	
	/**
	 * Keys read from the parsed policy map; the same names appear as keys in the policy strings.
	 */
	public static final String CERT_TYPE_POLICY 				= "certtype";
	public static final String TYPE_POLICY 						= "type";
	public static final String MIN_LENGTH_POLICY				= "minlength";
	public static final String MAX_LENGTH_POLICY				= "maxlength";
	public static final String SPECIAL_CHAR_LIST_POLICY			= "specialcharlist";
	public static final String INDECREASE_COUNT_POLICY			= "indecreasecount";
	public static final String REPEAT_COUNT_POLICY				= "repeatcount";
	public static final String MUST_TYPE_POLICY					= "musttype";

	/**
	 * Action names that callers pass; they are matched as substrings of the policy's "type" list,
	 * so "sign" is not covered by either built-in policy string.
	 */
	public static final String ACTION_ISSUE						= "issue";
	public static final String ACTION_UPDATE					= "update";
	public static final String ACTION_CHANGE_PASSWORD			= "chgpwd";
	public static final String ACTION_IMPORT					= "import";
	public static final String ACTION_EXPORT					= "export";
	public static final String ACTION_COPY						= "copy";
	public static final String ACTION_SIGN						= "sign";

	/**
	 * Values of policyMode, set once by the constructor to tell which source the active policy
	 * came from.
	 */
	public static final int CUSTOM_POLICY_MODE					= 0;
	public static final int YESSIGN_POLICY_MODE					= 1;
	public static final int DEFAULT_POLICY_MODE					= 2;

	/**
	 * Built-in policies; the YESSIGN one differs by a minimum length of 10 and by allowing only
	 * the "ANS" character mix.
	 */
	public static final String KDEFAULT_POLICY_STRING			= "type=issue,update,chgpwd&minlength=8&maxlength=30&specialcharlist=%60%20~!%40%23%24%25%5E%26*()-%3D_%2B%5B%5D%7B%7D%3B%3A%2C.%2F%3C%3E%3F&indecreasecount=3&repeatcount=3&musttype=ANS,AN,AS,NS";
	public static final String KYESSIGN_POLICY_STRING			= "type=issue,update,chgpwd&minlength=10&maxlength=30&specialcharlist=%60%20~!%40%23%24%25%5E%26*()-%3D_%2B%5B%5D%7B%7D%3B%3A%2C.%2F%3C%3E%3F&indecreasecount=3&repeatcount=3&musttype=ANS";
	public static final String EXCEPTION_NAME 					= "MoaSignPasswordChecker";
	
	/**
	 * Used only to URL-decode specialcharlist; the constructor parses with the initial value, so
	 * setCharSet affects only later parse or normalize calls.
	 */
	public String charSet = "EUC-KR";
	
	public int policyMode = DEFAULT_POLICY_MODE;

	public final HashMap<String, String> passwordPolicy;

	public MoaSignPasswordChecker(MoaSignPolicy moaSignPolicy) {
		String selectedPolicyString = KDEFAULT_POLICY_STRING;
		
		String userPolicy         = null;
		String yessignPolicy      = null;
		
		// Priority: a non-empty CertPasswordPolicy wins, else YessignCertPasswordPolicy equal to
		// "1" selects the YESSIGN string, else the default string; a null policy also gives the
		// default.
		if(moaSignPolicy != null) {
			userPolicy = moaSignPolicy.getString( "CertPasswordPolicy", "" );
			yessignPolicy = moaSignPolicy.getString( "YessignCertPasswordPolicy", "" );
			
			if( "".equals(userPolicy) == false ) {
				policyMode = CUSTOM_POLICY_MODE; 
				selectedPolicyString = userPolicy;
			}else{
				if( "1".equals( yessignPolicy ) ){
					policyMode = YESSIGN_POLICY_MODE;
					selectedPolicyString = KYESSIGN_POLICY_STRING;
				}else{
					policyMode = DEFAULT_POLICY_MODE;
				}
			}
		}else{
			policyMode = DEFAULT_POLICY_MODE;
		}
		
		// Parsing must come before normalizing, since normalizePolicy edits the parsed map in
		// place.
		passwordPolicy = parsePolicyString( selectedPolicyString );
		
		normalizePolicy( passwordPolicy );
		
		IniSafeLog.debug("SelectedPasswordPolicy : " + selectedPolicyString);
	}

	/**
	 * 1. size 체크
	 * 2. 연속된 문자 체크
	 * 3. 문자 반복 체크
	 * 4. 알파벳, 특수문자, 숫자가 섞여 있는 지 여부 체크. 사용자 정책에 맞게 했는 지 여부 체크.
	 * @param password
	 * @throws MoaSignClientSdkException
	 */
	public boolean checkPasswordComplexity(String password, String action, boolean isSign) throws MoaSignClientSdkException{
		return checkPasswordComplexity(password, action, isSign, false);
	}
	
	/**
	 * 1. size 체크
	 * 2. 연속된 문자 체크
	 * 3. 문자 반복 체크
	 * 4. 알파벳, 특수문자, 숫자가 섞여 있는 지 여부 체크. 사용자 정책에 맞게 했는 지 여부 체크.
	 * @param password
	 * @throws MoaSignClientSdkException
	 */
	public boolean checkPasswordComplexity(String password, String action, boolean isSign, boolean ignorePasswordFilter) throws MoaSignClientSdkException{
		// Null or empty passwords are rejected with PWD_3007 before the action is looked at, so
		// even actions the policy does not cover fail here.
		if(password == null || "".equals(password)){
			throw new MoaSignClientSdkException(
					new Exception(EXCEPTION_NAME),
						MoaSignClientSdkException.PWD_3007
					, "");
		}
		
		action = (action != null) ? action.toLowerCase() : "";
		
		String type = passwordPolicy.get( TYPE_POLICY );
		type = (type != null) ? type.toLowerCase() : "";
		
		// The action is used as a regex and matched anywhere in the type list, e.g. "chgpwd"
		// against "issue,update,chgpwd" matches; an empty or null action becomes ".*.*", which
		// matches any type, even an empty one.
		String actionRegx = ".*" + action + ".*";
		
		// 사용자가 지정한 action 과 정책에 정의된 action type 이 맞아야 체크를 수행한다. 
		if( type.matches( actionRegx ) ){
			String certType = passwordPolicy.get( CERT_TYPE_POLICY );
			
			boolean isCertTypeEnabled = true;
			
			// certType 이 null 이거나 Empty String 일 경우에는 검사를 수행한다.
			if(certType != null && !"".equals(certType)){
				// certType "0" checks every certificate, "1" only when isSign is true, "2" only
				// when isSign is false; any other combination skips the checks and returns true.
				if(!("0".equals(certType)
						|| (isSign == true	&& "1".equals(certType))
						|| (isSign == false	&& "2".equals(certType)))){
					isCertTypeEnabled = false;
				}
			}
			
			// 인증서 종류가 정책의 검사 대상일 경우 
			if(isCertTypeEnabled){
				IniSafeLog.debug("checkCertType is Success : Call checkCertPasswordPolicy()");
				
				try{
					boolean checkResult = false;

					PasswordChecker passwordChecker = new PasswordChecker(password);
				
					String minLengthStr = passwordPolicy.get( MIN_LENGTH_POLICY );
					// normalizePolicy stored this as a number string in 1..30, so parsing succeeds
					// unless the public map was changed afterwards.
					int minLength = Integer.parseInt(minLengthStr);
					
					IniSafeLog.debug("PasswordPolicy -> minLength : " + minLength);
					
					passwordChecker.setMinLength(minLength);
					if(passwordChecker.checkMinLength() == false){
						// The limit itself is passed as the message, e.g. "8" for the default
						// policy.
						throw new MoaSignClientSdkException(
								new Exception(EXCEPTION_NAME),
								MoaSignClientSdkException.PWD_3001,
								"" + minLength);
					}
						
					String maxLengthStr = passwordPolicy.get( MAX_LENGTH_POLICY );
					int maxLength = Integer.parseInt(maxLengthStr);
	
					IniSafeLog.debug("PasswordPolicy -> maxLength : " + maxLength);
					
					passwordChecker.setMaxLength(maxLength);
					if(passwordChecker.checkMaxLength() == false){
						throw new MoaSignClientSdkException(
								new Exception(EXCEPTION_NAME),
								MoaSignClientSdkException.PWD_3002,
								"" + maxLength);
					}
				
					String indecreaseCountStr = passwordPolicy.get( INDECREASE_COUNT_POLICY );
					int indecreaseCount = Integer.parseInt(indecreaseCountStr);
	
					IniSafeLog.debug("PasswordPolicy -> indecreaseCount : " + indecreaseCount);
					
					checkResult = passwordChecker.checkContinousLetter(indecreaseCount);						
					if(checkResult == false){
						throw new MoaSignClientSdkException(
								new Exception(EXCEPTION_NAME),
								MoaSignClientSdkException.PWD_3003,
								"" + indecreaseCount);
					}
				
					String repeatedCountStr = passwordPolicy.get( REPEAT_COUNT_POLICY );
					int repeatedCount = Integer.parseInt( repeatedCountStr );
					
					IniSafeLog.debug("PasswordPolicy -> repeatedCount : " + repeatedCount);
					
					checkResult = passwordChecker.checkRepeatedLetter(repeatedCount);						
					if(checkResult == false){
						throw new MoaSignClientSdkException(
								new Exception(EXCEPTION_NAME),
								MoaSignClientSdkException.PWD_3004,
								"" + repeatedCount);
					}
					
					// Runs last, so a password of the right length but with the wrong character
					// mix reports PWD_3005 only after the length, sequence and repeat checks pass.
					checkResult = checkMustType( passwordChecker );
					
					return checkResult;
				}catch(MoaSignClientSdkException e){ 
					throw e;
				}catch (Exception e){
					IniSafeLog.debug(e.getMessage());
				}
				return false;
			}else {
				IniSafeLog.debug("checkCertType is Fail : return");
				return true;
			}
		}else{
			IniSafeLog.debug("No Matches Action : " + actionRegx);
		}
			
		// Reached when the action is not in the policy's type list: the password is accepted
		// without any checks.
		return true;
	}

	/**
	 * @return 패스워드 정책 우선순위(CUSTOM_POLICY_MODE > YESSIGN_POLICY_MODE > DEFAULT_POLICY_MODE)
	 */
	public int getCurrentPolicyMode() {
		return this.policyMode;
	}
	
	/**
	 * 현재 적용된 Password Policy 가 있는 HashMap 을 반환한다.
	 * @return PasswordPolicy Map
	 */
	public HashMap<String, String> getPasswordPolicy() {
		// Returns the live map, so changes made by the caller affect later checks.
		return this.passwordPolicy;
	}
	/**
	 * 현재 적용된 Password Policy 에서 해당 키에 해당하는 Value값을 반환한다.
	 * @param key
	 * @return
	 */
	public String getPasswordPolicyValue(String key) {
		return this.passwordPolicy.get( key );
	}
	
	/**
	 * CharSet을 설정한다.
	 * @param charSet EUC-KR or UTF-8 or ISO8859-1
	 */
	public void setCharSet( String charSet ){
		this.charSet = charSet;
	}
	
	// options "type=issue,update,chgpwd&minlength=8&maxlength=30&specialcharlist=%60%20~!%40%23%24%25%5E%26*()-%3D_%2B%5B%5D%7B%7D%3B%3A%2C.%2F%3C%3E%3F&indecreasecount=3&repeatcount=3&musttype=ANS,AN,AS,NS";
	// type=action1,action2,...,actionN (issue,update,import,export,chgpwd,copy)
	// minlength=8
	// maxlength=30
	// specialcharlist=url_encoded_spacial_character
	// indecreasecount=3
	// repeatcount=3
	// musttype=AVALIABLE_Strength1, AVALIABLE_Strength2,....,AVALIABLE_StrengthN(A,N,ANS,AN,NS)
	// ex) musttype=ANS, musttype=AN,NS,ANS ....
	public final HashMap<String, String> parsePolicyString( String policyString ){
		HashMap<String, String> policy = new HashMap<String, String>();
		// Each "&" token is split on "="; "minlength=8" gives ("minlength","8"), "type" or "type="
		// gives ("type",""), and "a=b=c" keeps only "b". A repeated key keeps its last value.
		String[] tokens = policyString.split("&");
		
		for( int iter = 0; iter < tokens.length; iter++ ){
			String[] keyValue = tokens[iter].split("=");
			
			if( keyValue.length > 1 ) {
				// Only specialcharlist is URL-decoded; other values, including the comma lists,
				// are stored raw.
				if( SPECIAL_CHAR_LIST_POLICY.equals( keyValue[0] ) ) {
					String specialCharList = MoaSignURLDecoder.decode( keyValue[1], this.charSet );
					
					policy.put( keyValue[0], specialCharList );
				}else{
					policy.put( keyValue[0], keyValue[1] );
				}
			}else {
				policy.put( keyValue[0], "" );
			}
		}
		
		return policy;
	}
	
	public final void normalizePolicy( HashMap<String, String> policy ) { 
		
		int minLengthValue        = 0;
		int maxLengthValue        = 0;
		
		String 	minLengthStr;
		String 	maxLengthStr;
		
		// normalize type
		// 타입이 정의 되어 있지 않거나 문제가 있을 경우 모든 명령에 대한 검사를 수행하지 않는다.
		String type = policy.get( TYPE_POLICY );
		// An empty type matches only the empty action regex, so nearly every action skips the
		// checks.
		if(type == null || "".equals(type)){
			policy.put(TYPE_POLICY, "");
		}
		
		IniSafeLog.debug("PasswordPolicy -> type : " + type);
		
		// normalize certType
		// certType이 정의 되어 있지 않거나 문제가 있을 경우, 모든 인증서 타입("0")에 대해서 policy를 검사한다.
		String certType = policy.get(CERT_TYPE_POLICY);
		if(type == null || "".equals(certType)){
			// Missing, empty or unknown certType values become "0", meaning all certificate kinds
			// are checked.
			policy.put(CERT_TYPE_POLICY, "0");
		}else if(!("0".equals(certType) || "1".equals(certType) || "2".equals(certType))){ 
			policy.put(CERT_TYPE_POLICY, "0");
		}
		
		IniSafeLog.debug("PasswordPolicy -> certType : " + certType);
		
		// normalize minLength, maxLength
		minLengthStr = policy.get( MIN_LENGTH_POLICY );
		if( minLengthStr == null || "".equals( minLengthStr ) ) {
			minLengthValue = 1;
			policy.put( MIN_LENGTH_POLICY, "1" );
		}else{
			// parseIntOrDefault keeps only 1..30, so "8" stays 8 while "0", "31" or "abc" become
			// 1.
			minLengthValue = parseIntOrDefault( minLengthStr, 1 );
			policy.put( MIN_LENGTH_POLICY, "" + minLengthValue );
		}
		
		IniSafeLog.debug("PasswordPolicy -> minLength : " + minLengthValue);
		
		maxLengthStr = policy.get( MAX_LENGTH_POLICY );
		if( maxLengthStr == null || "".equals( maxLengthStr ) ) {
			maxLengthValue = 30;
			policy.put( MAX_LENGTH_POLICY, "30" );
		} else {
			maxLengthValue = parseIntOrDefault( maxLengthStr, 30 );
			policy.put( MAX_LENGTH_POLICY, "" + maxLengthValue );
		}
		
		IniSafeLog.debug("PasswordPolicy -> maxLength : " + maxLengthValue);
		
		// An inverted range is replaced as a whole, e.g. min 12 and max 10 become 1 and 30, rather
		// than clamping one side.
		if( minLengthValue > maxLengthValue ) {
			minLengthValue = 1;
			maxLengthValue = 30;
			policy.put( MIN_LENGTH_POLICY, "1" );
			policy.put( MAX_LENGTH_POLICY, "30" );
		}
		
		IniSafeLog.debug("PasswordPolicy -> minLength : " + minLengthValue);
		IniSafeLog.debug("PasswordPolicy -> maxLength : " + maxLengthValue);

		// normalize specialCharList
		String specialCharList = policy.get( SPECIAL_CHAR_LIST_POLICY );
		// A missing list falls back to the same encoded set the built-in policies use, decoded
		// with the current charSet.
		if ( specialCharList == null || "".equals( specialCharList ) ){
			specialCharList = MoaSignURLDecoder.decode( "%60%20~!%40%23%24%25%5E%26*()-%3D_%2B%5B%5D%7B%7D%3B%3A%2C.%2F%3C%3E%3F", this.charSet );
			policy.put( SPECIAL_CHAR_LIST_POLICY, specialCharList );
		}
		
		IniSafeLog.debug("PasswordPolicy -> specialCharList : " + specialCharList);
		
		// normalize indecreaseCount
		String indecreaseCountStr = policy.get( INDECREASE_COUNT_POLICY );
		
		int indecreaseCount = 0;
		if ( indecreaseCountStr == null || "".equals( indecreaseCountStr ) ){
			// A missing count defaults to 30, the upper end of the allowed range.
			policy.put( INDECREASE_COUNT_POLICY, "30" );
		} else {
			indecreaseCount = parseIntOrDefault( indecreaseCountStr, 30 );
			policy.put( INDECREASE_COUNT_POLICY, "" + indecreaseCount );
		}
		
		IniSafeLog.debug("PasswordPolicy -> indecreaseCount : " + indecreaseCount);
		
		// normalize repeatedCount
		String repeatedCountStr = policy.get( REPEAT_COUNT_POLICY );
		
		int repeatedCount = 0;
		if ( repeatedCountStr == null || "".equals( repeatedCountStr ) ){
			policy.put( REPEAT_COUNT_POLICY, "30" ) ;
		} else {
			repeatedCount = parseIntOrDefault( repeatedCountStr, 30 );
			policy.put( REPEAT_COUNT_POLICY, "" + repeatedCount );
		}
		
		IniSafeLog.debug("PasswordPolicy -> repeatedCount : " + repeatedCount);
		
		// normalize strength
		String mustType = policy.get( MUST_TYPE_POLICY );
		if( mustType == null || "".equals( mustType )) {
			// A missing musttype allows every non-empty mix of alphabet, number and special
			// character.
			mustType = "A,N,S,AN,AS,NS,ANS";
			policy.put( MUST_TYPE_POLICY, mustType );
		}
		
		IniSafeLog.debug("PasswordPolicy -> mustType : " + mustType);
	}
	
	// 1 ~ 30 범위를 벗어나거나 숫자가 아니면 기본값을 돌려준다.
	public final int parseIntOrDefault( String intString, int defValue){
		int defaultValue = defValue;
		int value;
		try {
			value = Integer.parseInt( intString );
			
			if( value < 1 || value > 30 ){
				value = defaultValue;
			}
		} catch (Exception e) {
			IniSafeLog.debug( e.getMessage() );
					
			value = defaultValue;		
		}
		return value;
	}
	
	/**
	 * Returns true or throws; it never returns false.
	 */
	public final boolean checkMustType( PasswordChecker passwordChecker ) throws MoaSignClientSdkException{
		
		String specialCharList = passwordPolicy.get( SPECIAL_CHAR_LIST_POLICY );
		boolean hasAlphabet = passwordChecker.checkAlphabetType();
		boolean hasNumber   = passwordChecker.checkNumberType();
		boolean hasSpecialCharacter;
		try {
			// A failure inside the special-character check is reported as PWD_3006 with the list
			// as its message.
			hasSpecialCharacter = passwordChecker.checkSpecialCharType( specialCharList );
		} catch (INIXSAFEException e) {
			throw new MoaSignClientSdkException(
					new Exception(EXCEPTION_NAME),
					MoaSignClientSdkException.PWD_3006, specialCharList);
		}
		
		String mustType = passwordPolicy.get( MUST_TYPE_POLICY );
		String[] strengthList = mustType.split(",");
		
		for( int iter = 0; iter < strengthList.length; ++iter ) {
			boolean matchedALPHA = false, matchedNUMBER = false, matchedSPECIAL = false;
			
			String strength = strengthList[iter];
			
			if( strength.contains( "A" ) ) matchedALPHA = true;
			if( strength.contains( "N" ) ) matchedNUMBER = true;
			if( strength.contains( "S" ) ) matchedSPECIAL = true;
			
			// Each entry must match all three flags exactly, not just include them: with
			// "ANS,AN,AS,NS", "abc12345" has letters and numbers only, fails "ANS" but matches
			// "AN"; "abc!1234" matches "ANS"; "abcdefgh" matches none.
			if( ( matchedALPHA ==  hasAlphabet ) &&
					( matchedNUMBER == hasNumber ) &&
						( matchedSPECIAL == hasSpecialCharacter ) ) {
				return true;
			}
		}
		// Thrown with the whole musttype list as the message when no entry matched.
		throw new MoaSignClientSdkException(
				new Exception( EXCEPTION_NAME ), 
				MoaSignClientSdkException.PWD_3005, mustType );
	}
	
	
}
