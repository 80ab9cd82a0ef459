/*
 * Holds only a caller-keyed decoder, whose output for a given input changes whenever it is called
 * from a different method or class.
 */
package kbc.car.cs.and;

public class DataBindingInfo {
    // Decodes a string, keyed by the calling method name followed by its class name
    public static String decodeString(String s) {
        StackTraceElement element;
        String key = new StringBuffer((element = new CloneNotSupportedException().getStackTrace()[1]).getClassName())
                .insert(0, element.getMethodName()).toString();
        int keyEnd = key.length() - 1;
        int length = s.length();
        char[] chars = new char[length];
        int pos = length - 1;
        int keyPos = keyEnd;
        // Pairs run from the end and both share one key character, with 0x32 on the later and 0x0c
        // on the earlier; empty input returns empty.
        while (pos >= 0) {
            int prev = pos - 1;
            chars[pos] = (char) (s.charAt(pos) ^ key.charAt(keyPos) ^ 0x32);
            if (prev < 0) {
                break;
            }
            char c = (char) (s.charAt(prev) ^ key.charAt(keyPos) ^ 0x0c);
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
