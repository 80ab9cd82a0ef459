/*
 * Shared helpers for the keypad. getDeviceKey derives a 20-byte key from the SIM serial and device
 * ID and returns it as hex. getLabel turns a key index into a label string, using
 * TransKeyActivity's encoded tables and TransKeyCipher.DEC_WORD.
 */
package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quarira.transkey.b.Mixer;
import com.quarira.transkey.util.ResourceNames;

/**
 * @file ITranskeyCommon.java
 * @class 공통 클래스 
 */

public class ITranskeyCommon {

	static String defaultValue = "";

	/**
	 * getLabel uses entries 0 to 3 as prefixes. They are for lowercase letters, uppercase letters,
	 * digit-like keys and all other keys.
	 */
	static String[] labelPrefixes = {
			ResourceNames.unscramble(""),
			RecycleUtils.unscramble(""),
			ResourceNames.unscramble(""), 
			RecycleUtils.unscramble(""), ResourceNames.unscramble("") 
	};

	/**
	 * SIM 일련번호와 단말 ID로 기기 키 생성
	 * @param context
	 * @return 16진수 문자열 키, 값이 없으면 빈 문자열
	 */
	public static String getDeviceKey( Context context ) {
		TelephonyManager tm = 
			(TelephonyManager)context.getSystemService(RecycleUtils.unscramble(""));
		String simSerial = tm.getSimSerialNumber();
		String deviceId = tm.getDeviceId();
		// Either identifier being absent yields an empty string, not a key.
		if( simSerial == null ) {
			return "";
		}
		if( deviceId == null ) {
			return "";
		}
		byte[] key = new byte[ 20 ];
		// Each buffer is at least 20 bytes. Shorter identifiers are zero-padded to 20, and longer
		// ones keep their full length.
		byte[] serialBytes = new byte[ 20 < simSerial.length() ? simSerial.length() : 20 ];
		byte[] deviceIdBytes = new byte[ 20 < deviceId.length() ? deviceId.length() : 20 ];
		System.arraycopy( simSerial.getBytes(), 0, serialBytes, 0, simSerial.length() );
		System.arraycopy( deviceId.getBytes(), 0, deviceIdBytes, 0, deviceId.length() );
		// The result is written into key, which is passed with the fixed length 20 and then
		// hex-encoded.
		Mixer.mix( key, serialBytes, deviceIdBytes, 20 );
		return TransKeyCipher.asHexString( key );
	}

	/**
	 * 키 인덱스에 해당하는 라벨 문자열 반환
	 * @param arrayId
	 * @param index
	 * @return
	 */
	public static String getLabel(int arrayId, int index ) {
		// Index -4 short-circuits before any table access.
		if( index == -4 ) return ResourceNames.unscramble("");
		int code = 0;
		
		// An arrayId outside 4 to 9 leaves code at 0. An index outside the chosen table throws
		// ArrayIndexOutOfBoundsException.
		switch(arrayId) {
		case 4:
			code = TransKeyActivity.STRING_TABLE4[ index ];
			break;
		case 5:
			code = TransKeyActivity.STRING_TABLE5[ index ];
			break;
		case 6:
			code = TransKeyActivity.STRING_TABLE6[ index ];
			break;
		case 7:
			code = TransKeyActivity.STRING_TABLE7[ index ];
			break;
		case 8:
			code = TransKeyActivity.STRING_TABLE8[ index ];
			break;
		case 9:
			code = TransKeyActivity.STRING_TABLE9[ index ];
			break;		
		}
		
		char ch = (char)TransKeyCipher.DEC_WORD(code);

		String label;
		if( Character.isLowerCase( ch ) ) {
			// The suffix is the letter's alphabet offset. For example, 'c' gives prefix 0 plus 2.
			label = labelPrefixes[ 0 ] + ( ch - 'a' );
		}
		else if( Character.isUpperCase( ch ) ) {
			label = labelPrefixes[ 1 ] + ( ch - 'A' );
		}
		else if( Character.isDigit( ch ) ) {
			// Digits use the key index, not the digit's value.
			label = labelPrefixes[ 2 ] + index;
		}
		else if( Character.isSpace( ch ) ) {
			label = RecycleUtils.unscramble("");
		}
		else {
			// Non-alphanumeric keys at indices 10 to 20 reuse the digit prefix. For other indices,
			// those 21 and above are shifted down by 11. For example, index 25 gives prefix 3 plus
			// 14, and index 5 gives prefix 3 plus 5.
			if( index >= 10 && index < 21 ) {
				label = labelPrefixes[ 2 ] + index;
			}
			else {
				label = labelPrefixes[ 3 ] +
				( index >= 21 ? index - 11
						: index );
			}
		}
		return label;
	}

}
