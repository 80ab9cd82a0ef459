/*
 * Holds integer IDs 0 through 8 for data-binding variables, with 0 standing for all, plus a string
 * decoder whose key comes from its caller, so one input gives different output from different call
 * sites.
 */
package kbc.car.cs.and;

/**
 * DataBinding 모델 별 처리 ID
 */
public class BR {
	public static final int _all = 0;
	public static final int popup = 0x01;
	public static final int espider = 0x02;
	public static final int viewCertSign = 0x03;
	public static final int viewIdCard = 0x04;
	public static final int viewCertList = 0x05;
	public static final int viewCertImport = 0x06;
	public static final int viewopen = 0x07;
	public static final int viewMain = 0x08;

	// Decodes a string, keyed by the calling method name followed by its class name
	public static String decodeString(String s) {
		StackTraceElement element;
		// Stack frame 1 is the caller, so the key is its method name then class name; moving a
		// call to another method changes the result.
		String key = new StringBuffer((element = new CloneNotSupportedException().getStackTrace()[1]).getMethodName())
				.append(element.getClassName()).toString();
		int keyEnd = key.length() - 1;
		int length = s.length();
		char[] chars = new char[length];
		int pos = length - 1;
		int keyPos = keyEnd;
		while (pos >= 0) {
			int prev = pos - 1;
			chars[pos] = (char) (s.charAt(pos) ^ key.charAt(keyPos) ^ 0x3d);
			if (prev < 0) {
				break;
			}
			char c = (char) (s.charAt(prev) ^ key.charAt(keyPos) ^ 0x6f);
			pos = prev - 1;
			keyPos--;
			chars[prev] = c;
			if (keyPos < 0) {
				keyPos = keyEnd;
			}
		}
		return new String(chars);
	}

}
