package com.lordara.moasign.client.sdk;

import android.content.Context;

import com.lordara.core.exception.IniSafeException;
import com.lordara.core.exception.IniSafeRunTimeException;
import com.lordara.moasign.client.sdk.biz.MoaSignPolicyLoader;
import com.lordara.moasign.client.sdk.biz.MoaSignURLDecoder;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.IMoaSignLoadPolicy;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

/**
 * Entry point that takes a URL, keeps its query parameters as policy values, and loads further
 * policy through MoaSignPolicyLoader.
 */
public class MoaSignClientSdk {

    /** log level - trace */
    public static final int LOG_LEVEL_TRACE = 1;

    /** log level - debug */
    public static final int LOG_LEVEL_DEBUG = 2;

    /** log level - information */
    public static final int LOG_LEVEL_INFO = 3;

    /** log level - warning */
    public static final int LOG_LEVEL_WARN  = 4;

    /** log level - error */
    public static final int LOG_LEVEL_ERROR = 5;

    /** log level - fatal */
    public static final int LOG_LEVEL_FATAL = 6;

    /** log level - out of service */
    public static final int LOG_LEVEL_OFF = -1;

    /**
     * Created in both constructors before parseUrl runs.
     */
    public final MoaSignPolicyLoader policyLoader;

    public final MoaSignPolicy policy;

    public String url = "";

    /**
     * Used only by parseUrl. The constructors parse with this default, so a later setCharSet
     * affects only a later explicit parseUrl call, which parses the same url again.
     */
    public String charSet = "EUC-KR";  // 기본값 euc-kr

    public static final String CA_CERT_STORE_PATH_PREFIX ="/MoaSign/CACerts/";

    static {
        // Runs once when the class loads, so the exception classes have product details before any
        // instance exists. Keep these values the same as ProductInfo.
        IniSafeException.initProductName("MoaSign S Client SDK");
        IniSafeException.initProductShortName("");
        IniSafeException.initProductVersion("1.1.10");
        IniSafeRunTimeException.initProductName("MoaSign S Client SDK");
        IniSafeRunTimeException.initProductShortName("");
        IniSafeRunTimeException.initProductVersion("1.1.10");
    }

    public MoaSignClientSdk(Context context, String uri) throws MoaSignClientSdkException {

    	IniSafeLog.trace("MoaSignClientSdk", "MoaSignClientSdk");
    	this.url = uri;
    	IniSafeLog.debug("url: "+uri);
    	this.policyLoader = new MoaSignPolicyLoader();
        this.policy = new MoaSignPolicy();
        // The store path is the app's private files directory plus the prefix. For example,
        // "/data/.../files" becomes "/data/.../files/MoaSign/CACerts/".
        String caCertStorePath = context.getFilesDir().getAbsolutePath() + CA_CERT_STORE_PATH_PREFIX;
        // Set before parseUrl, so a query key named CaCertStorePath is passed to setString after
        // this value.
        policy.setString("CaCertStorePath", caCertStorePath);
        IniSafeLog.debug("caCertStorePath: "+caCertStorePath);
        // A null or blank URL throws error 1000, and a URL that URI rejects or that has no query
        // throws error 1001.
        this.parseUrl();
    }

    public MoaSignClientSdk(String caCertStorePath, String uri) throws MoaSignClientSdkException {

    	IniSafeLog.trace("MoaSignClientSdk", "MoaSignClientSdk");
    	this.url = uri;
    	IniSafeLog.debug("url: "+uri);
    	this.policyLoader = new MoaSignPolicyLoader();
        this.policy = new MoaSignPolicy();
        policy.setString("CaCertStorePath", caCertStorePath);
        IniSafeLog.debug("caCertStorePath: "+caCertStorePath);
        this.parseUrl();
    }

    public final void parseUrl() throws MoaSignClientSdkException {

    	IniSafeLog.trace("MoaSignClientSdk", "parseUrl");
        String query;
        if (url == null || url.trim().equals("")) {
        	IniSafeLog.error("URL is null");
        	String errorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.FCD_1000);
        	throw new MoaSignClientSdkException(new NullPointerException("URL is null"), MoaSignClientSdkException.FCD_1000, errorMsg);
        }else{
        	try {
                URI mURI = new URI(url);
                // query is the raw query, with percent escapes still in place, so each value is
                // decoded exactly once below; the url field keeps the whole URL. A URL without a
                // query is refused like a malformed one (1001).
                query = mURI.getRawQuery();
                if (query == null) throw new URISyntaxException(url, "URL has no query");
                IniSafeLog.debug("mUrl: "+query);
            } catch (URISyntaxException e) {
            	IniSafeLog.error("URI: ["+url+"]", e);
                String errorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.FCD_1001);
                throw new MoaSignClientSdkException(e, MoaSignClientSdkException.FCD_1001, errorMsg);
            }
        }

        // For example, the query "a=1&b=x%20y" gives the tokens "a=1" and "b=x%20y". Each pair is
        // passed to setString in query order.
        StringTokenizer st = new StringTokenizer(query, "&");
        String token;
        while (st.hasMoreElements()) {
            token = st.nextToken();
            int idx = token.indexOf("=");
            // Tokens without "=" are dropped. Only the first "=" splits, so "k=a=b" gives key "k"
            // and raw value "a=b".
            if (idx != -1) {
                String key = token.substring(0, idx);
                // Values are decoded with the current charSet, but keys are used exactly as they
                // appear.
                String value = MoaSignURLDecoder.decode(token.substring(idx + 1), charSet);
                IniSafeLog.debug(key+": "+value);
                policy.setString(key, value);
            }
        }
    }

    public MoaSignPolicy getMoaSignPolicy(){
    	return this.policy;
    }

    /**
     * 부가 정책 정보를 요청한다.
     * 결과는 IMoaSignLoadPolicy 인터페이스를 구현한 Object로 전달된다.
     *
     * @see IMoaSignLoadPolicy
     * @param listener 처리 결과를 전달할 IMoaSignLoadPolicy 구현 Object 전달
     */
    public void loadPolicy(final IMoaSignLoadPolicy listener) {

    	IniSafeLog.trace("loadPolicy");
        // Called before loadPolicy, in this order, on every call.
        policyLoader.appStartNoti(policy);

        policyLoader.loadPolicy(policy, new IMoaSignLoadPolicy() {
            @Override
            public void policyDidFinishLoading(MoaSignPolicy moaSignPolicy) {
            	IniSafeLog.debug("policyDidFinishLoading");
                // The listener is called without a null check, so callers must pass a non-null
                // listener.
                listener.policyDidFinishLoading(moaSignPolicy);
            }

            @Override
            public void policyLoadingError(MoaSignClientSdkException exception) {
            	IniSafeLog.error(exception.toString(), exception);
                listener.policyLoadingError(exception);
            }
        });
    }

    /**
     * MoaSign SDK 내부 URL decoding시 사용할 CharSet 정보를 설정한다.
     * 설정시 기본값은 "EUC-KR"을 사용한다.
     *
     * @param charSet Charset 문자열
     */
    public void setCharSet(String charSet) {
    	IniSafeLog.trace("Set CharSet: "+charSet);
        this.charSet = charSet;
        // Also passes the charset to the loader so its own decoding uses the same value.
        policyLoader.setCharSet(charSet);
    }

    /**
     * Debug Level을 설정한다.
     *
     * @param logLevel 설정할 Level 전달
     */
    public void setLogLevel(int logLevel) {
    	IniSafeLog.trace("Set LogLevel: "+logLevel);
    	// Takes the LOG_LEVEL_* values above, where LOG_LEVEL_OFF (-1) turns logging off.
    	IniSafeLog.setLevel(logLevel);
    }
}
