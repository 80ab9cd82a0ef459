package kbc.car.cs.and;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 305;
    public static final String VERSION_NAME = "3.0.5";
    public static final boolean GOOGLE_PLAY = true;
    public static final boolean USE_LOG = false;
    public static final boolean USE_LIB_LOGGER = false;
    public static final boolean VERIFY_INTEGRITY = true;
    public static final boolean MODE_DEV = false;

    // Decodes a string, keyed by the calling method name followed by its class name
    public static String decodeString(String s) {
        StackTraceElement element;
        String key = new StringBuffer((element = new CloneNotSupportedException().getStackTrace()[1]).getMethodName())
                .append(element.getClassName()).toString();
        int keyEnd = key.length() - 1;
        int length = s.length();
        char[] chars = new char[length];
        int pos = length - 1;
        int keyPos = keyEnd;
        while (pos >= 0) {
            int prev = pos - 1;
            chars[pos] = (char) (s.charAt(pos) ^ key.charAt(keyPos) ^ 0x4a);
            if (prev < 0) {
                break;
            }
            char c = (char) (s.charAt(prev) ^ key.charAt(keyPos) ^ 0x59);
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
