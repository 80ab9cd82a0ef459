package com.lordara.moasign.client.sdk.exception;

import com.lordara.core.exception.IniSafeException;

import java.util.HashMap;

/**
 * Codes are grouped by thousands: 1xxx are fatal client errors, 2xxx are business errors and 3xxx
 * are password errors.
 */
@SuppressWarnings("serial")
public class MoaSignClientSdkException extends IniSafeException
{
	/* Fatal Client Error */
	public final static int FCD_1000 = 1000;	// URL Protocol 로 넘어온 url이 없습니다.
	public final static int FCD_1001 = 1001;	// URL Protocol 로 넘어온 url이 잘못되었습니다.
	public final static int FCD_1002 = 1002;    // 라이선스에 허용되지 않은 scheme 입니다.
	
	public final static int FCD_1200 = 1200;	// 암호화된 인증서, 개인키의 복호화 오류
	public final static int FCD_1201 = 1201;	// 인증서 저장에서 발생하는 인코딩 오류
	public final static int FCD_1202 = 1202;	// 개인키로부터 추출된 Random 값의 인코딩 오류
	public final static int FCD_1203 = 1203;	// 개인키로부터 Random 값 추출 실패
	public final static int FCD_1204 = 1204;	// 인증서 저장 오류
	public final static int FCD_1205 = 1205;	// 게시된 인증서가 없어서 가져오기 실패
	public final static int FCD_1206 = 1206;	// 저장할 인증서, 개인키를 찾을 수 없음
	public final static int FCD_1207 = 1207;	// 암호화된 인증서, 개인키의 읽기 오류
	public final static int FCD_1208 = 1208;	// 개인키 비밀번호 불일치
	public final static int FCD_1209 = 1209;	// 지원하지 않는 알고리즘
	public final static int FCD_1210 = 1210;	// 지원하지 않는 프로바이더
	public final static int FCD_1211 = 1211;	// 잘못된 데이터 형태, PKCS12 형식이 아님
	public final static int FCD_1212 = 1212;	// 잘못된 데이터 형태, ASN1 형식이 아님
	public final static int FCD_1213 = 1213;	// 알 수 없는 저장오류
	public final static int FCD_1214 = 1214;	// 잘못된 데이터 형태, PKCS7 형식이 아님

	/* Biz Error */
	public final static int BIZ_2000 = 2000;	// Base64 encode 실패
	public final static int BIZ_2001 = 2001;	// 대칭키 암호화 오류
	public final static int BIZ_2002 = 2002;	// PKCS1 서명 오류
	public final static int BIZ_2003 = 2003;	// MessageDigest 오류
	public final static int BIZ_2004 = 2004;	// 인증서 변환 중 오류
	public final static int BIZ_2005 = 2005;	// PKCS7서명 오류
	public final static int BIZ_2006 = 2006;	// 인증서 로드 오류
	public final static int BIZ_2007 = 2007;	// 개인키 로드 오류
	public final static int BIZ_2008 = 2008;	// 정책 파싱 중 오류
	public final static int BIZ_2009 = 2009;	// 지원하지 않는 CA
	public final static int BIZ_2010 = 2010;	// 잘못된 CMP port
	public final static int BIZ_2011 = 2011;	// 발급 중 오류
	public final static int BIZ_2012 = 2012;	// 갱신 중 오류
	public final static int BIZ_2013 = 2013;	// 인증서 저장 중 오류
	public final static int BIZ_2014 = 2014;	// 내보내기 데이터 생성 중 오류
	public final static int BIZ_2015 = 2015;	// 정책이 로드 되지 않았습니다.
	/**
	 * Numbers 2016 to 2021 are not defined here, so the BIZ range has a gap.
	 */
	public final static int BIZ_2022 = 2022; // NFilter 복호화 오류 
	public final static int BIZ_2023 = 2023; // 인증서 파일 손상
	public final static int BIZ_2024 = 2024; // 정책 로드 중 네트워크 오류

	/* Password Error */
	public final static int PWD_3001 = 3001;
	public final static int PWD_3002 = 3002;
	public final static int PWD_3003 = 3003;
	public final static int PWD_3004 = 3004;
	public final static int PWD_3005 = 3005;
	public final static int PWD_3006 = 3006;
	public final static int PWD_3007 = 3007;

	/**
	 * Filled once, when the class is initialized. The map is public and mutable, so a put anywhere
	 * changes the message for every later lookup. Codes that were never put return null.
	 */
	public final static HashMap<Integer, String> errorMsgMap = new HashMap<Integer, String>();
	
	static {
		errorMsgMap.put(FCD_1000, "URL Protocol 로 넘어온 url이 없습니다.");
		errorMsgMap.put(FCD_1001, "URL Protocol 로 넘어온 url이 잘못되었습니다.");
		errorMsgMap.put(FCD_1002, "라이선스에 허용되지 않은 scheme 입니다.");

		errorMsgMap.put(FCD_1200, "암호화된 인증서, 개인키의 복호화 오류");
		errorMsgMap.put(FCD_1201, "인증서 저장에서 발생하는 인코딩 오류");
		errorMsgMap.put(FCD_1202, "개인키로부터 추출된 Random 값의 인코딩 오류");
		errorMsgMap.put(FCD_1203, "개인키로부터 Random 값 추출 실패");
		errorMsgMap.put(FCD_1204, "인증서 저장 오류");
		errorMsgMap.put(FCD_1205, "게시된 인증서가 없어서 가져오기 실패");
		errorMsgMap.put(FCD_1206, "저장할 인증서, 개인키를 찾을 수 없음");
		errorMsgMap.put(FCD_1207, "암호화된 인증서, 개인키의 읽기 오류");
		errorMsgMap.put(FCD_1208, "개인키 비밀번호 불일치");
		errorMsgMap.put(FCD_1209, "지원하지 않는 알고리즘");
		errorMsgMap.put(FCD_1210, "지원하지 않는 프로바이더");
		errorMsgMap.put(FCD_1211, "잘못된 데이터 형태, PKCS12 형식이 아님");
		errorMsgMap.put(FCD_1212, "잘못된 데이터 형태, ASN1 형식이 아님");
		errorMsgMap.put(FCD_1213, "알 수 없는 저장오류");
		errorMsgMap.put(FCD_1214, "잘못된 데이터 형태, PKCS7 형식이 아님");

		errorMsgMap.put(BIZ_2000, "Base64 encode 실패");
		errorMsgMap.put(BIZ_2001, "대칭키 암호화 오류");
		errorMsgMap.put(BIZ_2002, "PKCS#1 서명 오류");
		errorMsgMap.put(BIZ_2003, "MessageDigest 오류");
		errorMsgMap.put(BIZ_2004, "인증서 변환 중 오류");
		errorMsgMap.put(BIZ_2005, "PKCS#7 서명 오류");
		errorMsgMap.put(BIZ_2006, "인증서 로드 오류");
		errorMsgMap.put(BIZ_2007, "개인키 로드 오류");
		errorMsgMap.put(BIZ_2008, "정책 파싱 중 오류");
		errorMsgMap.put(BIZ_2009, "지원하지 않는 CA");
		errorMsgMap.put(BIZ_2010, "잘못된 CMP port");
		errorMsgMap.put(BIZ_2011, "발급 중 오류");
		errorMsgMap.put(BIZ_2012, "갱신 중 오류");
		errorMsgMap.put(BIZ_2013, "인증서 저장 중 오류");
		errorMsgMap.put(BIZ_2014, "내보내기 데이터 생성 중 오류");
		errorMsgMap.put(BIZ_2015, "정책이 로드 되지 않았습니다.");
		errorMsgMap.put(BIZ_2022, "NFilter 복호화 오류");
		// This message ends in a label and a space with nothing after it. It reads as complete
		// only when a code is appended after it.
		errorMsgMap.put(BIZ_2023, "인증서 파일이 손상되어 실행할 수 없습니다. 고객센터에 문의하시기 바랍니다. 오류 코드 : ");
		errorMsgMap.put(BIZ_2024, "정책 로드 중 네트워크 오류");	

	}
	
	/**
	 * Hands the code to IniSafeException unchanged. errorMsgMap is not consulted here.
	 */
	public MoaSignClientSdkException(Exception e, int code)
	{
		super(e, code);
	}
	
	/**
	 * msg is passed through as given and is not checked against errorMsgMap.
	 */
	public MoaSignClientSdkException(Exception e, int code, String msg)
	{
		super(e, code, msg);
	}
}
