package com.lordara.moasign.client.sdk.biz;

import android.content.Context;

import com.lordara.core.util.Base64Util;
import com.lordara.moasign.client.sdk.data.MoaSignFilterInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.pki.util.Hex;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.X509CertificateFactory;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * 인증서 정보 처리, 인증서 필터링 클래스 
 *
 */
public class MoaSignCertificate {

	/** The certificate manager. */
	public CertificateManager certificateManager;
	
	/** The Constant CERT_EXT. */
	public static final String CERT_EXT = ".der";
	
	/** The Constant HASH_ALGORITHM. */
	public static final String HASH_ALGORITHM = "SHA1";
	
	/** The Constant ISSUER_DN_FILTER. */
	public static final String ISSUER_DN_FILTER = "issuerDN=";
	
	/** The Constant SUBJECT_DN_FILTER. */
	public static final String SUBJECT_DN_FILTER = "subjectDN=";
	
	/** The Constant SERIAL_NUMBER_FILTER. */
	public static final String SERIAL_NUMBER_FILTER = "serialNumber=";

	/**
	 * MoaSignCertificate 생성자.
	 *
	 * @deprecated Context를 이용하는 생성자로 대체 요망.
	 * @see MoaSignCertificate#MoaSignCertificate(Context)
	 */
	@Deprecated
	public MoaSignCertificate() {
	}

	/**
	 * 인증서 정책에 따른 인증서 처리 클래스.
	 *
	 * @param context: Context
	 */
	public MoaSignCertificate(Context context) {
		// Only this constructor creates the certificate manager. getCertListWithPolicy needs it,
		// while getFilterInfo and loadCaCertificate do not.
		certificateManager = new CertificateManager(context);
	}

	/**
	 * 정책에 따른 인증서 목록 CertificateManager를 이용해서 가져옴.
	 *  
	 * @param policy the policy
	 * @return CertInfo 배열
	 */
	public CertInfo[] getCertListWithPolicy(MoaSignPolicy policy) {
		
		// CA Certificate list.
		String caCerts = policy.getString("CACerts");
		
		// 유효한 인증서만 보이기
		String viewValidCert = policy.getString("ViewValidCert");
		if(viewValidCert == null)
			viewValidCert = "0";
		
		IniSafeLog.debug("caCerts: " + caCerts);
		IniSafeLog.debug("viewValidCert: " + viewValidCert);
		
		// Certificate OIDs. 
		String certOids = policy.getString("CertOIDs");
		// Information about certificate's OID issuer.
		String certOidIssuers = policy.getString("CertOIDIssuers");

		IniSafeLog.debug("certOids: " + certOids);
		IniSafeLog.debug("certOidIssuers: " + certOidIssuers);
		
		// 3개중 1개라도 있으면 filtering 적용
		String issuerDN = policy.getString("CertIssuerDN");
		String subjectDN = policy.getString("CertSubjectDN");
		String serialNumber = policy.getString("CertSerialNumber");
		IniSafeLog.debug("certIssuerDN: " + issuerDN);
		IniSafeLog.debug("certSubjectDN: " + subjectDN);		
		IniSafeLog.debug("certSerialNumber: " + serialNumber);
		
		StringBuffer generalFilter = new StringBuffer();
		
		// This check passes even for empty strings. Each field is appended only when non-empty, so
		// all-empty values leave generalFilter empty and the CA branch runs instead.
		if ((issuerDN != null) || (subjectDN != null) || (serialNumber != null)) {
			
			// generalFilter 형식: issuerDN=...|subjectDN=...|serialNumber=...(SerialNumber는 10진수로 변환)
			
			if ((issuerDN != null) && !("".equals(issuerDN))) {
				generalFilter.append(ISSUER_DN_FILTER);
				// The space after each comma is removed, so "CN=a, O=b" becomes "CN=a,O=b".
				String issuerDN_replace = issuerDN.replaceAll(", ", ",");
				generalFilter.append(issuerDN_replace);
				generalFilter.append("|");
			}
			if ((subjectDN != null) && !("".equals(subjectDN))) {
				generalFilter.append(SUBJECT_DN_FILTER);
				String subjectDN_replace = subjectDN.replaceAll(", ", ",");
				generalFilter.append(subjectDN_replace);
				generalFilter.append("|");
			}
			if ((serialNumber != null) && !("".equals(serialNumber))) {
				generalFilter.append(SERIAL_NUMBER_FILTER);
				// The policy gives the serial in hex and the filter needs decimal, so "1F" becomes
				// "31". A non-hex value throws NumberFormatException out of this method.
				BigInteger bi = new BigInteger(serialNumber, 16);
				String serialNumber_replace = bi.toString(10);
				generalFilter.append(serialNumber_replace);
			}			
		}
		IniSafeLog.debug("generalFilter: " + generalFilter.toString());
		
		// 필터 정책 설정
		String[] certList = null;
		
		AliasOID oid = new AliasOID();
		
		// CA 필터
		StringBuffer caFilter = new StringBuffer();
		// OID 필터
		StringBuffer oidFilter = new StringBuffer();
		
		// 관리대상 인증서만 필터링 한다.
		// policy의 certIssuer가 없다면. 
		if(generalFilter.toString().equals("") && caCerts != null)
		{
			// Trusted CA Certificates.
			// split caCert
			String caCertBase64[] = caCerts.split("\\|");

			// CA 별칭 만들기 위한 부분
			X509Certificate cacert;
			String caAlias = null;
			
			// CA인증서 가져오기
			String caCertStorePath = policy.getString("CaCertStorePath");
			for (int j = 0; j < caCertBase64.length; j++){
		
				IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "CaCert: " + caCertBase64[j]);
				
				try {
					cacert = this.loadCaCertificate(caCertBase64[j], caCertStorePath);
					
					if(cacert == null) //null값 제외!
					{
						continue;
					}
				} catch (Exception e) {
					IniSafeLog.warn("로드 할 수 없는 CA인증서: " + caCertBase64[j]);
					// continue 하지 않고 exception 발생시 더 이상 진행 안됨.
					continue;
				}
				
				// The CA subject DN serves as its alias. Each alias is followed by "|".
				caAlias = cacert.getSubjectDN().toString();
				IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "caAlias: " + caAlias);
				caFilter.append(caAlias).append("|");
			}
			
			// OID별칭 만들기 위한 부분
			if (certOids != null) {
				for (String certOid : certOids.split("\n")) {
					IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "certOids: " + certOid);
					// Here OIDs are split on newlines and mapped to aliases. getFilterInfo passes
					// the raw OIDs instead.
					oidFilter.append(oid.getAlias(certOid)).append("|");
				}
				
				IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "oidFilter: " + oidFilter.toString());
			}
			
			IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "caFilter: " + caFilter.toString());
			
			// caCerts 와 certOids 가 둘다 있으면.
			if (certOids != null && !(certOids.equals("")))
			{
				IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "CA 인증서 필터링 + OID 필터링");
				
				certList = certificateManager.getCACertFilter(caFilter.toString(), oidFilter.toString(), true);
			}
			// 없으면 ca만 filtering
			else {
				IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "CA 인증서 필터링");
				certList = certificateManager.getCACertFilter(caFilter.toString(), null, true);
			}
		}
		// generalFilter가 있다면.
		else if(!(generalFilter.toString().equals("")))
		{
			IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "generalFilter: " + generalFilter.toString());
			IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "certList: " + certificateManager.getUserCertFilter(generalFilter.toString()));
			certList = certificateManager.getUserCertFilter(generalFilter.toString()).split("\\|");
		}
		// 다 없다면.
		else if(generalFilter.toString().equals("") && caCerts==null) {
			ArrayList<CertInfo> list = certificateManager.getCertList();
			// 리턴 타입 변경을 위해 ArrayList -> CertInfo[] 로 변경
			CertInfo[] certInfos = list.toArray(new CertInfo[list.size()]);
			
			// 유효한 인증서만 보이기가 1면 유효한 인증서만 보이기.
			if(viewValidCert.equals("1")) {
				ArrayList<CertInfo> validCertList = new ArrayList<CertInfo>();
				for(CertInfo cert : certInfos) {
					// A certificate counts as valid only when expire equals "0".
					if(cert.expire.equals("0"))
						validCertList.add(cert);
				}
				certInfos = validCertList.toArray(new CertInfo[validCertList.size()]);
			}
			return certInfos != null ? certInfos : null;
		}
				

		// 2.전체 인증서 목록에서 필터링 된 인증서 추출
		ArrayList<CertInfo> list = certificateManager.getCertList();
		ArrayList<CertInfo> resultList = new ArrayList<CertInfo>();
		if (certList != null) {
			IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "필터링 된 인증서 개수 : " + certList.length);
			for (String temp : certList) {
				// Each entry must hold an index between its first "=" and first "&", such as
				// "idx=2&..." selecting list.get(2). That index points into the list fetched just
				// above, so both calls must enumerate the store in the same order. Entries without
				// "&" after position 0 are skipped.
				if (temp.indexOf("&") > 0) {
					resultList.add(list.get(Integer.parseInt(temp.split("&")[0].split("=")[1])));
				}
			}
		}
		
		// 리턴 타입 변경을 위해 ArrayList -> CertInfo[] 로 변경
		CertInfo[] certInfos = resultList.toArray(new CertInfo[resultList.size()]);
		
		// 유효한 인증서만 보이기가 1이면 유효한 인증서만 보이기.
		if(viewValidCert.equals("1")) {
			ArrayList<CertInfo> validCertList = new ArrayList<CertInfo>();
			for(CertInfo cert : certInfos) {
				if(cert.expire.equals("0"))
					validCertList.add(cert);
			}
			certInfos = validCertList.toArray(new CertInfo[validCertList.size()]);
		}
		
		return certInfos != null ? certInfos : null;
	}

	/**
	 * The mode tells the caller which filter applies: 0 none, 1 CA only, 2 CA plus OID, 3
	 * issuer/subject/serial. Mode 3 excludes CA and OID filtering. Unlike getCertListWithPolicy,
	 * the serial stays in hex and OIDs are not aliased.
	 */
	public MoaSignFilterInfo getFilterInfo(MoaSignPolicy policy) {
		MoaSignFilterInfo filterInfo = new MoaSignFilterInfo();
		// mode 0: 필터 없음
		filterInfo.setMode(MoaSignFilterInfo.NOT_FILTER);
		
		// CA 별칭 만들기 위한 부분
		X509Certificate cacert;
		String caAlias = null;
		
		// CA Certificate list.
		String caCerts = policy.getString("CACerts");
		
		// 유효한 인증서만 보이기
		String viewValidCert = policy.getString("ViewValidCert", "0");
		filterInfo.setViewValid("1".equals(viewValidCert));
		
		IniSafeLog.debug("caCerts: " + caCerts);
		IniSafeLog.debug("viewValidCert: " + viewValidCert);
		
		// Certificate OIDs. 
		String certOids = policy.getString("CertOIDs");
		// Information about certificate's OID issuer.
		String certOidIssuers = policy.getString("CertOIDIssuers");

		IniSafeLog.debug("certOids: " + certOids);
		IniSafeLog.debug("certOidIssuers: " + certOidIssuers);
		
		// 3개중 1개라도 있으면 filtering 적용
		String issuerDN = policy.getString("CertIssuerDN");
		String subjectDN = policy.getString("CertSubjectDN");
		String serialNumber = policy.getString("CertSerialNumber");
		IniSafeLog.debug("certIssuerDN: " + issuerDN);
		IniSafeLog.debug("certSubjectDN: " + subjectDN);		
		IniSafeLog.debug("certSerialNumber: " + serialNumber);
		if ((issuerDN != null) || (subjectDN != null) || (serialNumber != null)) {
			IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "[issuerDN + subjectDN + serialNumber] 인증서 필터");
			
			if ((issuerDN != null) && !("".equals(issuerDN))) {
				String issuerDN_replace = issuerDN.replaceAll(", ", ",");
				filterInfo.setIssuerDN(issuerDN_replace);
			}
			if ((subjectDN != null) && !("".equals(subjectDN))) {
				String subjectDN_replace = subjectDN.replaceAll(", ", ",");
				filterInfo.setSubjectDN(subjectDN_replace);
			}
			if ((serialNumber != null) && !("".equals(serialNumber))) {
				filterInfo.setSerialNumber(serialNumber);
			}
			
			// Mode 3 is set only if at least one of the three values is non-empty, so blank policy
			// entries fall through to CA filtering.
			if ((filterInfo.getIssuerDN() != null) && !("".equals(filterInfo.getIssuerDN())) ||
				(filterInfo.getSubjectDN() != null) && !("".equals(filterInfo.getSubjectDN())) ||
				(filterInfo.getSerialNumber() != null) && !("".equals(filterInfo.getSerialNumber())) ) {
				
				// mode 3: 사용자 인증서 필터
				filterInfo.setMode(MoaSignFilterInfo.GENERAL_FILTER);
			}
		}
		
		StringBuffer caFilter = new StringBuffer();
		StringBuffer oidFilter = new StringBuffer();
		
		// 추가 필터링 미 선언 및 null
		if (MoaSignFilterInfo.GENERAL_FILTER != filterInfo.getMode() && caCerts != null) {
			// split caCert
			// Trusted CA Certificates.
			String caCertStorePath = policy.getString("CaCertStorePath");
			for (String caCertBase64 : caCerts.split("\\|")) {
				IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "CaCert: " + caCertBase64);
				try {
					cacert = this.loadCaCertificate(caCertBase64, caCertStorePath);
					
					if(cacert == null) //null값 제외!
					{
						continue;
					}
				} catch (Exception e) {
					IniSafeLog.warn("로드 할 수 없는 CA인증서: " + caCertBase64);
					// continue 하지 않고 exception 발생시 더 이상 진행 안됨.
					continue;
				}
				
				caAlias = cacert.getSubjectDN().toString();
				IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "caAlias: " + caAlias);
				caFilter.append(caAlias).append("|");
			}
			
			// OID별칭 만들기 위한 부분
			if (certOids != null) {
				for (String certOid : certOids.split("\n")) {
					IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "certOids: " + certOid);
					oidFilter.append(certOid).append("|");
				}
				
				IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "oidFilter: " + oidFilter.toString());
			}
		
			IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "caFilter: " + caFilter.toString());
			// caCerts 와 certOids 가 둘다 있으면.
			if (certOids != null && !(certOids.equals("")))
			{
				IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "CA 인증서 필터링 + OID 필터링");
				// mode 2: CA + OID 필터
				filterInfo.setMode(MoaSignFilterInfo.CA_FILTER_OR_OID_FILTER);
				filterInfo.setCAFilter(caFilter.toString());
				filterInfo.setOIDFilter(oidFilter.toString());
			} else {		// 없으면 ca만 filtering
				IniSafeLog.debug(MoaSignCertificate.class.getSimpleName(), "CA 인증서 필터링");
				// mode 1: CA 필터
				filterInfo.setMode(MoaSignFilterInfo.CA_FILTER);
				filterInfo.setCAFilter(caFilter.toString());
			}
		}
		
		return filterInfo;
	}

	/**
	 * CA인증서 본문 또는 저장된 파일명으로 CA인증서를 로드.
	 *
	 * @param base64CaCert the base64 ca cert
	 * @param certStorePath the cert store path
	 * @return the x509 certificate
	 * @throws MoaSignClientSdkException the moa sign client sdk exception
	 */
	public final X509Certificate loadCaCertificate(String base64CaCert, String certStorePath) throws MoaSignClientSdkException {

		FileInputStream is = null;
		FileOutputStream os = null;
		String certDirPath = null;
		String certFilePath = null;
		
		X509Certificate caCert = null;
		X509Certificate resultCert = null;
		CryptoUtil cUtil = new CryptoUtil();
		
		// caCerts의 길이가 40을 넘으면 caCerts는 인증서 본문이라고 생각함.
		IniSafeLog.debug("caCert:" + base64CaCert);
				
		// A hex SHA-1 is 40 characters. A value of 40 or fewer characters is therefore taken as a
		// stored file name, and anything longer as a Base64 certificate body.
		if(base64CaCert.length() > 40)
		{
			IniSafeLog.trace("저장된 CA인증서 로드");
			
			// 인증서 디렉토리 경로 생성
			StringBuffer sBuffer = new StringBuffer(certStorePath);
		
			// 저장명을 SHA1 해쉬로 처리함.
			byte[] hash = null;
			try {
				// A parse failure maps to error 2004 and an I/O failure to 2000. Both propagate to
				// the caller, and the callers skip that CA.
				caCert = new X509CertImpl(Base64Util.decode(base64CaCert.getBytes()));
				
				hash = cUtil.doHash(caCert.getEncoded(), HASH_ALGORITHM); 

			} catch (CertificateException e) {
				String errorMessage = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2004);  	
				throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2004, errorMessage);
			} catch (IOException e) {
				String errorMessage = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000); 
				throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, errorMessage);
			}
			
			certDirPath = certStorePath;
			File dirFile = new File(certDirPath);
			dirFile.mkdirs();
			
			// hash_data를 hex를 이용해 인코딩함.
			sBuffer.append(Hex.dumpHex(hash).toUpperCase()).append(CERT_EXT);
			certFilePath = sBuffer.toString();
			File dataFile = new File(certFilePath);
			// An existing file is not rewritten; the same certificate always hashes to the same
			// name. A write failure is only logged, and the decoded certificate is still returned.
			if(!dataFile.exists())
			{
				try
				{
					try {
						
						os= new FileOutputStream(dataFile);
						
						os.write(caCert.getEncoded());
						os.flush();
						
					} catch (Exception e) {
						IniSafeLog.warn(e.toString());
					}
				}
				finally {
					try {
						os.close();
					} catch (Exception ignore) {}
				}	
			}
			resultCert = caCert;
		} else {
			IniSafeLog.trace("저장된 CA인증서 로드");
			
			// 인증서 디렉토리 경로 생성
			certDirPath = certStorePath;
			StringBuffer sBuffer = new StringBuffer(certDirPath);
			// 전달받은 값을 대문자 파일명으로 사용함.
			sBuffer.append(base64CaCert.toUpperCase()).append(CERT_EXT);
			certFilePath = sBuffer.toString();
			File dataFile = new File(certFilePath);
			// A missing file or unreadable certificate yields null, which callers skip.
			if(dataFile.exists())
			{
				try
				{
					try {
						is = new FileInputStream(dataFile);
						X509CertificateFactory caCertFactory = new X509CertificateFactory();
						
						resultCert = caCertFactory.engineGenerateCertificate(is);
						
					} catch (Exception e) {
						IniSafeLog.warn(e.toString());
					}
				}
				finally {
					try {
						is.close();
					} catch (Exception ignore) {}
				}
			}
		}
		
		return resultCert;
	}
}
