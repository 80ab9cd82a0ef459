/*
 * Keeps policy settings as string key/value pairs in the map inherited from IniSafeData and names
 * the keys callers look up as constants. getPolicyMap copies the entries out, and setData replaces
 * them. The class is Parcelable: writeToParcel writes the whole map, and the Parcel constructor,
 * reached through CREATOR, reads it back into the new object's map. The two sides must stay in
 * step, one map written and one map read, or rebuilt objects lose or misread entries.
 */
package com.lordara.moasign.client.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordara.core.data.IniSafeData;

import java.util.HashMap;

public class MoaSignPolicy extends IniSafeData implements Parcelable{
	/**
	 * Key names as stored in the map; lookups match case exactly, so SESSION and sessionId are
	 * different keys.
	 */
	public static final String POLICY_LIST = "PolicyList";
	public static final String MODE = "Mode";
	public static final String ACTION = "Action";
	public static final String SESSION = "SESSION";
	public static final String PARAM_STRING = "ParamString";
	
	
	public static final String POLICY_NAME = "PolicyName";
	public static final String NAME = "Name";
	
	public static final String QRCERT_IMPORT_INFO_URL = "QRCertImportInfoURL";
	public static final String CERT_IMPORT_INFO_URL = "CertImportInfoURL";
	public static final String CERT_EXPORT_INFO_URL = "CertExportInfoURL";
	public static final String CMP_SERVER_ADDRESS = "CMPServerAddr";
	public static final String CMP_SERVER_PORT = "CMPServerPort";
	
	public static final String CERT_ISSUER_DN = "CertIssuerDN";
	public static final String CERT_SUBJECT_DN = "CertSubjectDN";
	public static final String CERT_SERIAL_NUMBER = "CertSerialNumber";
	public static final String CERT_OIDS = "CertOIDs";	
	public static final String CERT_OID_ISSUERS = "CertOIDIssuers";
	public static final String CA_NAME = "CAName";
	public static final String CA_CERTS = "CACerts";
	public static final String CERT_STORAGE_TYPE = "CertStorageType";
	public static final String CA_CERT_STORE_PATH = "CaCertStorePath"; 
	public static final String VIEW_VALID_CERT = "ViewValidCert";
	public static final String REMOVE_PLAIN_TEXT = "RemovePlainText";
	
	public static final String SERVER_TIME = "ServerTime";
	public static final String NONCE = "Nonce";
	public static final String CERT_UI_LANGUAGE = "CertUILanguage";
	public static final String CERT_PASSWORD_POLICY = "CertPasswordPolicy";
	public static final String YESSIGN_CERT_PASSWORD_POLICY = "YessignCertPasswordPolicy";
	public static final String CERT_UPDATE_ALERT = "CertUpdateAlert";
	public static final String CERT_UPDATE_D_DAY = "CertUpdateDDay";
	
	public static final String AUTH_CODE_LENGTH = "AuthenticationNumber";
	public static final String SIGNATURE_ALERT_MODE = "SignatureMode";
	public static final String SIGNATURE_PLAIN_TEXT_ENCODING = "SignaturePlainTextEncoding";
	public static final String TITLE_LOGO_PATH = "TitleLogoPath";
	public static final String TITLE_LOGO_MESSAGE = "TitleLogoMessage";
	
	public static final String ROAMING_URL = "RoamingURL";
	public static final String PACKAGE = "Package";
	public static final String ISSUE_REF_ID = "IssueRefID";
	public static final String ISSUE_PASSWORD = "IssuePassword";
	public static final String DELETE_CERT_SERIAL_NUMBER = "DeleteCertSerialNumber";
	public static final String EXPORT_PROTOCOL_VERSION = "ExportProtocolVersion";
	public static final String IMPORT_PROTOCOL_VERSION = "ImportProtocolVersion";
	public static final String PROTOCOL_VERSION = "ProtocolVersion";
	public static final String PKCS10_CERT = "PKCS10Cert";
	public static final String PKCS10_CERT_DN = "PKCS10CertDN";
	
	/**
	 * Unlike most keys here, these keys begin with a lowercase letter and must be used exactly as
	 * spelled.
	 */
	public static final String SERVER_URL = "url";
	public static final String REQ_ID = "reqID";
	
	public static final String FUNC_NAME = "funcName";
	public static final String PARAM_COUNT = "paramcount";
	public static final String PARAM = "param";
	public static final String PARAM1 = "param1";
	public static final String PARAM2 = "param2";
	public static final String SESSION_ID = "sessionId";
	
	public static final String BROWSER_NAME = "browserName";
	
	/**
	 * Key names carrying the I3G settings, kept in the same map as every other key.
	 */
	public static final String I3GService_No 			="I3GService_No";
	public static final String I3GCollAddr 				="I3GCollAddr";
	public static final String I3GCollPort 				="I3GCollPort";
	public static final String I3GSockTimeOut 			="I3GSockTimeOut";
	public static final String I3GAgentCode 			="I3GAgentCode";
	public static final String I3GUseOption 			="I3GUseOption";
	public static final String I3GWasOption 			="I3GWasOption";
	public static final String I3GWCollAddr 			="I3GWCollAddr";
	public static final String I3GWCollPort 			="I3GWCollPort";
	public static final String I3GWCollUrl 				="I3GWCollUrl";
	public static final String I3GCustomerCode 			="I3GCustomerCode";
	public static final String I3GMData 				="I3GMData";
	public static final String I3GSucc_flag 			="I3GSucc_flag";
	public static final String I3GI3Gversion            ="I3GI3Gversion";
	public static final String I3GUserId 			    ="I3GUserId";
	public static final String I3GMacInfoDataFlag       ="I3GMacInfoDataFlag";
	
	public static final String SSO_DEVICE_ID_MODE = "SSODeviceIdMode";
	
	/**
	 * Leaves the map in whatever state the superclass gives it, with no entries added here.
	 */
	public MoaSignPolicy()
	{};
	
	/**
	 * Builds a new HashMap, so changes made to the result do not reach this policy's map.
	 */
	public HashMap<String, String> getPolicyMap()
	{
		HashMap<String, String> policyMap = new HashMap<String, String>();
		// Copies the keys into an array first, so the loop walks a fixed list while each value is
		// fetched through the inherited one-argument getString.
		String keys[] = getData().keySet().toArray(new String[0]);
		
		for(String key : keys)
			policyMap.put(key, getString(key));
		
		return policyMap;
	}
		
	public int getSize()
	{
		// Number of entries in the map, counting each key once.
		return getData().size();
	}
	
	/**
	 * @return 입력된 key에 해당하는 Value를 반환한다. 정책이 없는 경우에는 defaultValue를 반환한다.
	 */
	public String getString(String key, String defaultValue) {
		// A missing key and a key mapped to null both give defaultValue; for example,
		// getString("Mode", "0") returns "0" when Mode was never loaded.
		String value = getData().get(key);
		if (value == null) { return defaultValue; }
		return value;
	}
	
	/**
	 * @param policyMap 을 대체하여 내부 맵 객체에 적재한다.
	 */
	public void setData(HashMap<String, String> policyMap)
	{
		// Clearing first means only the keys in policyMap remain: an old {A, B} followed by
		// setData({B, C}) leaves {B, C}. A null policyMap throws NullPointerException after the
		// clear, leaving the map empty.
		getData().clear();
		for(String key : policyMap.keySet())
			getData().put(key, policyMap.get(key));
	}
		
	
	/**
	 * IniSafeData 를 Parcelable로 만들어 주기 위한 메소드 ; writeToParcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the map is written; flags is not used, and the Parcel constructor reads back
		// exactly this one map.
		dest.writeMap(getData());		
	}
	
	/**
	 * Android rebuilds a MoaSignPolicy through this public static CREATOR; createFromParcel hands
	 * the parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<MoaSignPolicy> CREATOR =
			new Parcelable.Creator() {
			public MoaSignPolicy createFromParcel(Parcel in) {
				return new MoaSignPolicy(in);
			}
			
			// Returns an array of the requested length whose slots are all null.
			public MoaSignPolicy[] newArray(int size) {
				return new MoaSignPolicy[size];
			}
	};
	
	/**
	 * IniSafeData Parcelable로 만들기 위한 생성자  
	 */
	public MoaSignPolicy(Parcel in) {
		// Puts the parcel's entries into this object's own map rather than replacing the map
		// object.
		in.readMap(getData(), ClassLoader.getSystemClassLoader());
	}
	
	/**
	 * IniSafeData Parcelable로 만들기 위한  ; describeContents
	 */
	@Override
	public int describeContents() {
		// Returning 0 marks the contents as holding no file descriptors.
		return 0;
	}
}
