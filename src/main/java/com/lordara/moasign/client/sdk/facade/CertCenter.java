package com.lordara.moasign.client.sdk.facade;

import android.content.Context;

import com.lordara.asn1.useful.Name;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.moasign.client.sdk.biz.MoaSignURLEncoder;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.x509.X509CertificateFactory;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.iniplugin.CMPResult;
import com.lordara.xsafe.iniplugin.INIPluginCertHandler;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * <p>
 * 인증서 발급, 갱신 기능을 제공하는 클래스
 * </p>
 */
public class CertCenter extends MoaSignCommon {
	/**
	 * 기본 구분자
	 */
	public static final String DELEM = "&";
	/**
	 * 기본 구분자{'$'} 정규식용
	 */
	public static final String DOLLAR = "\\$";
	/**
	 * Separates each key from its value in makeCertCenterReturnValue.
	 */
	public static final String EQUAL = "=";
	/**
	 * One handler per CertCenter instance; every issue and renew call made through this object
	 * uses it.
	 */
	public final INIPluginCertHandler certHandler;

	public CertCenter(Context context, HashMap<String, String> policy) {
		super(context, policy);
		certHandler = new INIPluginCertHandler();
	}

	public CertCenter(Context context, MoaSignPolicy policy) {
		super(context, policy);
		certHandler = new INIPluginCertHandler();
	}

	/**
	 * CA 이름을 CA 코드로 바꾼다. 지원하지 않는 CA 이면 -1 을 반환한다.
	 */
	public final int getCaCode(String caName) {
		// Matching ignores case, and a null name gives -1 because equalsIgnoreCase(null) is false.
		// The code is passed unchanged to the certificate handler, so changing these values
		// changes what the handler receives.
		int code = -1;

		if (CA_NAME_YESSIGN.equalsIgnoreCase(caName)) {
			code = 1;
		} else if (CA_NAME_SIGNKOREA.equalsIgnoreCase(caName)) {
			code = 3;
		} else if (CA_NAME_CROSSCERT.equalsIgnoreCase(caName)) {
			code = 2;
		}

		return code;
	}

	/**
	 * 정책에 따라 발급한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 후처리
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외
	 */
	public final void issueFromPolicy(String phoneNumber, ICertCenterResponseHandler responseHandler, boolean useRandomKey)
			throws MoaSignClientSdkException {

		// An empty or missing IssueRefID or IssuePassword falls back to param1 or param2. The
		// fallback value is not checked again.
		String ID = mMoaSignPolicy.getString("IssueRefID");
		String PW = mMoaSignPolicy.getString("IssuePassword");
		String masCertPackage = mMoaSignPolicy.getString("Package", "");
		String caName = mMoaSignPolicy.getString("CAName", "");

		if (ID == null || "".equals(ID)) {
			ID = mMoaSignPolicy.getString("param1");
		}
		if (PW == null || "".equals(PW)) {
			PW = mMoaSignPolicy.getString("param2");
		}

		// CAName is compared ignoring case, but Package must equal LORDARA_CA exactly. On the
		// other branch, ID, PW and phoneNumber land in the caName, phoneNumber and phoneNumber1
		// parameters of issue. That path takes its CA code from CAName, so an unsupported CAName
		// fails there with 2009.
		if ("INITECHCA".equalsIgnoreCase(caName) || "LORDARA_CA".equals(masCertPackage)) {
			issuePrivateCMP(ID, PW, phoneNumber, responseHandler, useRandomKey);
		} else {
			issue(ID, PW, phoneNumber, responseHandler, useRandomKey);
		}
	}

	/**
	 * 정책에 따라 발급 후 저장한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 후처리
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외
	 */
	public final void issueFromPolicyAndSave(String phoneNumber, ICertCenterResponseHandler responseHandler, boolean useRandomKey)
			throws MoaSignClientSdkException {

		// Same policy lookup, fallback and routing as issueFromPolicy, but both paths store the
		// certificate before the handler is called.
		String ID = mMoaSignPolicy.getString("IssueRefID");
		String PW = mMoaSignPolicy.getString("IssuePassword");
		String masCertPackage = mMoaSignPolicy.getString("Package", "");
		String caName = mMoaSignPolicy.getString("CAName", "");

		if (ID == null || "".equals(ID)) {
			ID = mMoaSignPolicy.getString("param1");
		}
		if (PW == null || "".equals(PW)) {
			PW = mMoaSignPolicy.getString("param2");
		}

		if ("INITECHCA".equalsIgnoreCase(caName) || "LORDARA_CA".equals(masCertPackage)) {
			issuePrivateCMPAndSaveCertificate(ID, PW, phoneNumber, responseHandler, useRandomKey);
		} else {
			issueAndSaveCertificate(ID, PW, phoneNumber, responseHandler, useRandomKey);
		}
	}

	/**
	 * CMP 서버와 통신하여 인증서를 발급받고 발급받은 인증서를 저장한다.<br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외들
	 */
	public final void issueViaCmpAndSave(String ID, String PW, String phoneNumber,
			ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		// The policy is read without defaults. A missing CMPServerPort reaches parseInt as null
		// and, like a non-numeric value, ends as 2010.
		String masCAName = mMoaSignPolicy.getString("CAName");
		String masCMPServerAddr = mMoaSignPolicy.getString("CMPServerAddr");
		String masCMPServerPort = mMoaSignPolicy.getString("CMPServerPort");

		try {
			int port = Integer.parseInt(masCMPServerPort);

			// The key size is fixed at 2048 on this path.
			CMPResult result = certHandler.IssueCertificate_Lordara(masCMPServerAddr, port, ID, PW, phoneNumber, masCAName, 2048, useRandomKey);

			// The handler runs only after the certificate and encrypted key are stored.
			if (saveCertificate(result)) {
				responseHandler.finish(result);
			} else {
				String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2013);
				// This exception is thrown inside the try, so the catch below wraps it again.
				// Callers get 2011 with the 2013 exception as its cause.
				throw new MoaSignClientSdkException(new Exception(), MoaSignClientSdkException.BIZ_2013, strErrorMsg);
			}
		} catch (NumberFormatException e) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2010);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2010, strErrorMsg);
		} catch (Exception e) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2011);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2011, strErrorMsg);
		}
	}

	/**
	 * CMP 서버와 통신하여 인증서를 발급받는다.(발급만 받아준다). <br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외들
	 */
	public final void issueViaCmp(String ID, String PW, String phoneNumber,
			ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		// Same as issueViaCmpAndSave without storing; the handler receives the result unsaved.
		String masCAName = mMoaSignPolicy.getString("CAName");
		String masCMPServerAddr = mMoaSignPolicy.getString("CMPServerAddr");
		String masCMPServerPort = mMoaSignPolicy.getString("CMPServerPort");

		try {
			int port = Integer.parseInt(masCMPServerPort);
			CMPResult result = certHandler.IssueCertificate_Lordara(masCMPServerAddr, port, ID, PW, phoneNumber, masCAName, 2048, useRandomKey);
			responseHandler.finish(result);
		} catch (NumberFormatException e) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2010);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2010, strErrorMsg);
		} catch (Exception e) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2011);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2011, strErrorMsg);
		}
	}

	/**
	 * Finds the stored certificate named by the policy's DeleteCertSerialNumber. The value is
	 * first parsed as an encoded certificate. If that fails, it is taken as a hexadecimal serial
	 * number and matched together with CAName.
	 */
	public CertItem getRevokedCertWithPolicy() throws MoaSignClientSdkException {
		String masCAName = mMoaSignPolicy.getString("CAName");
		String masDeleteCertSerialNumber = mMoaSignPolicy.getString("DeleteCertSerialNumber");
		X509Certificate cert = null;
		CertInfo found = null;

		IniSafeLog.debug("caName: " + masCAName);
		IniSafeLog.debug("serialNum: " + masDeleteCertSerialNumber);

		try {
			X509CertificateFactory cf = new X509CertificateFactory();

			// getBytes uses the default charset. Any parse failure leaves cert null, which selects
			// the serial-number match below.
			cert = cf.engineGenerateCertificate(new ByteArrayInputStream(masDeleteCertSerialNumber.getBytes()));
		} catch (Exception e) {
			IniSafeLog.debug("not ppki");
		}

		try {
			// The loop stops at the first match. Any failure while loading or comparing the stored
			// certificates becomes code 1000.
			for (CertInfo certInfo : certificateManager.getCertList()) {
				X509Certificate cmp = x509CertificateInfo.loadCertificateFromFile(certInfo.certPath);

				if (cert != null) {
					// With a parsed certificate, subject, issuer and serial must all be equal.
					if (cert.getSubjectDN().equals(cmp.getSubjectDN()) &&
							cert.getIssuerDN().equals(cmp.getIssuerDN()) &&
							cert.getSerialNumber().equals(cmp.getSerialNumber())) {
						found = certInfo;

						break;
					}
				} else {
					Name name = (Name)cmp.getIssuerDN();
					// Only the first O value of the issuer is checked, and it only needs to
					// contain CAName, ignoring case.
					String caStr = name.get("O")[0];
					IniSafeLog.debug("DeleteCertificate : " + caStr);
					if (caStr != null && caStr.toLowerCase().contains(masCAName.toLowerCase())) {
						BigInteger serialNum = cmp.getSerialNumber();
						IniSafeLog.debug("DeleteCertificate : " + serialNum.toString(16));
						// BigInteger.toString(16) is lowercase with no leading zeros. Serial 2587
						// gives "a1b", so "A1B" matches but "0A1B" does not.
						if (serialNum.toString(16).equalsIgnoreCase(masDeleteCertSerialNumber)) {
							found = certInfo;

							break;
						}
					}
				}
			}
		} catch (Exception e) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.FCD_1000);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.FCD_1000, strErrorMsg);
		}

		// 일치하는 인증서가 없으면 found 는 null 이다.
		return new CertItem(found);
	}

	/**
	 * 정책에 따라 인증서를 발급받는다.(발급만 받아준다). <br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외들
	 */
	public void issue(String phoneNumber, ICertCenterResponseHandler responseHandler)
			throws MoaSignClientSdkException {

		// Overloads without useRandomKey pass false.
		issueFromPolicy(phoneNumber, responseHandler, false);
	}

	/**
	 * 정책에 따라 인증서를 발급받고 발급받은 인증서를 저장한다.<br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외들
	 */
	public void issueAndSaveCertificate(String phoneNumber, ICertCenterResponseHandler responseHandler)
			throws MoaSignClientSdkException {
		issueFromPolicyAndSave(phoneNumber, responseHandler, false);
	}

	/**
	 * CMP를 이용하여 인증서를 발급받는다.(발급만 받아준다).<br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외
	 */
	public void issuePrivateCMP(String ID, String PW, String phoneNumber,
			ICertCenterResponseHandler responseHandler) throws MoaSignClientSdkException {
		issueViaCmp(ID, PW, phoneNumber, responseHandler, false);
	}

	/**
	 * CMP를 이용하여 인증서를 발급받고 발급받은 인증서를 저장한다.<br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외
	 */
	public void issuePrivateCMPAndSaveCertificate(String ID, String PW,
			String phoneNumber, ICertCenterResponseHandler responseHandler) throws MoaSignClientSdkException {
		issueViaCmpAndSave(ID, PW, phoneNumber, responseHandler, false);
	}

	/**
	 * Each pair is prefixed with "&", so a non-empty result starts with "&": value x under key k
	 * gives "&k=x". With no values the result is empty. Only values are URL-encoded with mCharSet;
	 * keys go in unchanged.
	 */
	public String makeCertCenterReturnValue() {
		StringBuffer buffer = new StringBuffer();
		for (String key : userDefinedReturnValues.keySet()) {
			buffer.append(DELEM).append(key).append(EQUAL).append(MoaSignURLEncoder.encode(userDefinedReturnValues.get(key), mCharSet));
		}
		return buffer.toString();
	}

	/**
	 * 인증서를 갱신한다.
	 *
	 * @param cert  갱신을 요청할 인증서 객체
	 * @param oldPassword  기존 인증서의 비밀번호
	 * @throws MoaSignClientSdkException	갱신 실패시 발생할 수 있는 모든 예외
	 */
	public void renew(CertInfo cert, String oldPassword, ICertCenterResponseHandler responseHandler)
			throws MoaSignClientSdkException {
		renewWithCaCodeSimple(cert, oldPassword, responseHandler, false);
	}

	/**
	 * 인증서를 갱신하고 갱신된 인증서를 저장한다. 기존 비밀번호를 새 비밀번호로도 사용한다.
	 *
	 * @param cert  갱신을 요청할 인증서 객체
	 * @param oldPassword  기존 인증서의 비밀번호
	 * @throws MoaSignClientSdkException	갱신 실패시 발생할 수 있는 모든 예외
	 */
	public void renewAndSaveCertificate(CertInfo cert, String oldPassword, ICertCenterResponseHandler responseHandler)
			throws MoaSignClientSdkException {
		renewWithCaCodeAndSave(cert, oldPassword, oldPassword, responseHandler, false);
	}

	/**
	 * Removes the certificate found by getRevokedCertWithPolicy from local storage only; no server
	 * is contacted. The handler gets a new CMPResult carrying only the success flag.
	 */
	public void revoke(ICertCenterResponseHandler response) throws MoaSignClientSdkException, INIXSAFEException {
		CertItem info = getRevokedCertWithPolicy();
		boolean isSuccess = certificateManager.deleteUserCert(info.index);
		CMPResult result = new CMPResult();

		result.setSuccess(isSuccess);

		response.finish(result);
	}

	/**
	 * Stores the user certificate and encrypted private key carried by the CMP result.
	 */
	public boolean saveCertificate(CMPResult aCMPResult) {
		return saveCertificate(aCMPResult.getX509UserCert(), aCMPResult.getEncPrivateKey());
	}

	/**
	 * 정책에 따라 인증서를 발급받는다.(발급만 받아준다). <br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외들
	 */
	public void issue(String phoneNumber, ICertCenterResponseHandler responseHandler, boolean useRandomKey)
			throws MoaSignClientSdkException {
		issueFromPolicy(phoneNumber, responseHandler, useRandomKey);
	}

	/**
	 * 정책에 따라 인증서를 발급받고 발급받은 인증서를 저장한다.<br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외들
	 */
	public void issueAndSaveCertificate(String phoneNumber, ICertCenterResponseHandler responseHandler, boolean useRandomKey)
			throws MoaSignClientSdkException {
		issueFromPolicyAndSave(phoneNumber, responseHandler, useRandomKey);
	}

	/**
	 * CMP를 이용하여 인증서를 발급받는다.(발급만 받아준다).<br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외
	 */
	public void issuePrivateCMP(String ID, String PW, String phoneNumber,
			ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		issueViaCmp(ID, PW, phoneNumber, responseHandler, useRandomKey);
	}

	/**
	 * CMP를 이용하여 인증서를 발급받고 발급받은 인증서를 저장한다.<br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param phoneNumber  가입자의 전화번호
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외
	 */
	public void issuePrivateCMPAndSaveCertificate(String ID, String PW,
			String phoneNumber, ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		issueViaCmpAndSave(ID, PW, phoneNumber, responseHandler, useRandomKey);
	}

	/**
	 * 인증서를 갱신한다.
	 *
	 * @param cert  갱신을 요청할 인증서 객체
	 * @param oldPassword  기존 인증서의 비밀번호
	 * @throws MoaSignClientSdkException	갱신 실패시 발생할 수 있는 모든 예외
	 */
	public void renew(CertInfo cert, String oldPassword, ICertCenterResponseHandler responseHandler, boolean useRandomKey)
			throws MoaSignClientSdkException {
		renewWithCaCodeSimple(cert, oldPassword, responseHandler, useRandomKey);
	}

	/**
	 * 인증서를 갱신하고 갱신된 인증서를 저장한다. 기존 비밀번호를 새 비밀번호로도 사용한다.
	 *
	 * @param cert  갱신을 요청할 인증서 객체
	 * @param oldPassword  기존 인증서의 비밀번호
	 * @throws MoaSignClientSdkException	갱신 실패시 발생할 수 있는 모든 예외
	 */
	public void renewAndSaveCertificate(CertInfo cert, String oldPassword, ICertCenterResponseHandler responseHandler, boolean useRandomKey)
			throws MoaSignClientSdkException {
		renewWithCaCodeAndSave(cert, oldPassword, oldPassword, responseHandler, useRandomKey);
	}

	/**
	 * 인증서와 암호화된 개인키를 저장한다. 실패하면 false 를 반환한다.
	 *
	 * @param cert  저장할 인증서 객체
	 * @param privateKey 암호화된 개인키
	 */
	public boolean saveCertificate(X509Certificate cert, byte[] privateKey) {
		// Only INIXSAFEException is turned into false; anything unchecked reaches the caller.
		try {
			certificateManager.saveCertificate(cert, privateKey);
		} catch (INIXSAFEException e) {
			IniSafeLog.error(e.toString(), e);

			return false;
		}

		return true;
	}

	/**
	 * CA 코드를 이용하여 인증서를 발급받는다.(발급만 받아준다). <br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외들
	 */
	public void issue(String caName, String phoneNumber, String phoneNumber1, ICertCenterResponseHandler responseHandler)
			throws MoaSignClientSdkException {
		issueWithCaCode(caName, phoneNumber, phoneNumber1, responseHandler, false);
	}

	/**
	 * CA 코드를 이용하여 인증서를 발급받고 발급받은 인증서를 저장한다.<br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외들
	 */
	public void issueAndSaveCertificate(String caName, String phoneNumber, String phoneNumber1, ICertCenterResponseHandler responseHandler)
			throws MoaSignClientSdkException {
		issueWithCaCodeAndSave(caName, phoneNumber, phoneNumber1, responseHandler, false);
	}

	/**
	 * 인증서를 갱신한다.
	 *
	 * @param cert  갱신을 요청할 인증서 객체
	 * @param oldPassword  기존 인증서의 비밀번호
	 * @param newPassword  신규 인증서의 비밀번호
	 * @throws MoaSignClientSdkException	갱신 실패시 발생할 수 있는 모든 예외
	 */
	public void renew(CertInfo cert, String oldPassword, String newPassword,
			ICertCenterResponseHandler responseHandler) throws MoaSignClientSdkException {
		renewWithCaCode(cert, oldPassword, newPassword, responseHandler, false);
	}

	/**
	 * 인증서를 갱신하고 갱신된 인증서를 저장한다.
	 *
	 * @param cert  갱신을 요청할 인증서 객체
	 * @param oldPassword  기존 인증서의 비밀번호
	 * @param newPassword  신규 인증서의 비밀번호
	 * @throws MoaSignClientSdkException	갱신 실패시 발생할 수 있는 모든 예외
	 */
	public void renewAndSaveCertificate(CertInfo cert, String oldPassword, String newPassword,
								  ICertCenterResponseHandler responseHandler) throws MoaSignClientSdkException {
		renewWithCaCodeAndSave(cert, oldPassword, newPassword, responseHandler, false);
	}

	/**
	 * CA 코드를 이용하여 인증서를 발급받는다.(발급만 받아준다). <br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외들
	 */
	public void issue(String caName, String phoneNumber, String phoneNumber1,
			ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		issueWithCaCode(caName, phoneNumber, phoneNumber1, responseHandler, useRandomKey);
	}

	/**
	 * CA 코드를 이용하여 인증서를 발급받고 발급받은 인증서를 저장한다.<br>
	 * 이 작업이 완료되면 ResponseHandler에서 결과를 반환한다.
	 *
	 * @param responseHandler 발급 후 처리시 사용
	 * @throws MoaSignClientSdkException 발급 실패시 발생할 수 있는 모든 예외들
	 */
	public void issueAndSaveCertificate(String caName, String phoneNumber, String phoneNumber1,
			ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		issueWithCaCodeAndSave(caName, phoneNumber, phoneNumber1, responseHandler, useRandomKey);
	}

	/**
	 * 인증서를 갱신한다.
	 *
	 * @param cert  갱신을 요청할 인증서 객체
	 * @param oldPassword  기존 인증서의 비밀번호
	 * @param newPassword  신규 인증서의 비밀번호
	 * @throws MoaSignClientSdkException	갱신 실패시 발생할 수 있는 모든 예외
	 */
	public void renew(CertInfo cert, String oldPassword, String newPassword,
			ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		renewWithCaCode(cert, oldPassword, newPassword, responseHandler, useRandomKey);
	}

	/**
	 * 인증서를 갱신하고 갱신된 인증서를 저장한다.
	 *
	 * @param cert  갱신을 요청할 인증서 객체
	 * @param oldPassword  기존 인증서의 비밀번호
	 * @param newPassword  신규 인증서의 비밀번호
	 * @throws MoaSignClientSdkException	갱신 실패시 발생할 수 있는 모든 예외
	 */
	public void renewAndSaveCertificate(CertInfo cert, String oldPassword, String newPassword,
								  ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		renewWithCaCodeAndSave(cert, oldPassword, newPassword, responseHandler, useRandomKey);
	}

	public final void issueWithCaCode(String caName, String phoneNumber, String phoneNumber1,
			ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		// The CA code comes from the policy's CAName, not from the caName argument, which is
		// passed through to the handler unchanged. With the "" defaults, a missing port fails
		// parseInt and becomes 2010.
		String masCAName = mMoaSignPolicy.getString("CAName", "");
		String masCMPServerAddr = mMoaSignPolicy.getString("CMPServerAddr", "");
		String masCMPServerPort = mMoaSignPolicy.getString("CMPServerPort", "");
		int caCode = getCaCode(masCAName);

		// An unsupported CA is rejected before any network call.
		if (caCode == -1) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2009);
			throw new MoaSignClientSdkException(new Exception("Not support CA"), MoaSignClientSdkException.BIZ_2009, strErrorMsg);
		}

		try {
			int port = Integer.parseInt(masCMPServerPort);

			// This path passes no key size, unlike the CMP path.
			CMPResult result = certHandler.IssueCertificate(masCMPServerAddr, port, caName, phoneNumber, phoneNumber1, caCode, useRandomKey);

			responseHandler.finish(result);
		} catch (NumberFormatException e) {
			IniSafeLog.error(e.toString(), e);

			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2010);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2010, strErrorMsg);
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);

			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2011);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2011, strErrorMsg);
		}
	}

	public final void issueWithCaCodeAndSave(String caName, String phoneNumber, String phoneNumber1,
			ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		String masCAName = mMoaSignPolicy.getString("CAName", "");
		String masCMPServerAddr = mMoaSignPolicy.getString("CMPServerAddr", "");
		String masCMPServerPort = mMoaSignPolicy.getString("CMPServerPort", "");
		int caCode = getCaCode(masCAName);

		if (caCode == -1) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2009);
			throw new MoaSignClientSdkException(new Exception("Not support CA"), MoaSignClientSdkException.BIZ_2009, strErrorMsg);
		}

		try {
			int port = Integer.parseInt(masCMPServerPort);

			CMPResult result = certHandler.IssueCertificate(masCMPServerAddr, port, caName, phoneNumber, phoneNumber1, caCode, useRandomKey);

			// As in issueViaCmpAndSave, the 2013 thrown below is caught again and rewrapped as
			// 2011.
			if (saveCertificate(result)) {
				responseHandler.finish(result);
			} else {
				String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2013);
				throw new MoaSignClientSdkException(new Exception(), MoaSignClientSdkException.BIZ_2013, strErrorMsg);
			}
		} catch (NumberFormatException e) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2010);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2010, strErrorMsg);
		} catch (Exception e) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2011);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2011, strErrorMsg);
		}
	}

	public final void renewWithCaCode(CertInfo cert, String oldPassword, String newPassword,
			ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		String masCAName = mMoaSignPolicy.getString("CAName", "");
		String masCMPServerAddr = mMoaSignPolicy.getString("CMPServerAddr", "");
		String masCMPServerPort = mMoaSignPolicy.getString("CMPServerPort", "");
		int caCode = getCaCode(masCAName);

		// Here an unsupported CA is reported as 2010, the same code as a bad port.
		if (caCode == -1) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2010);
			throw new MoaSignClientSdkException(new Exception("Not support CA"), MoaSignClientSdkException.BIZ_2010, strErrorMsg);
		}

		try {
			int port = Integer.parseInt(masCMPServerPort);

			// The existing certificate and key are read from the paths in cert. The old and new
			// passwords are passed together in one call.
			CMPResult cmpResult = certHandler.UpdateCertificate(masCMPServerAddr, port, null, null, cert.certPath, cert.privKeyPath, null, null, oldPassword, newPassword, caCode, useRandomKey);

			responseHandler.finish(cmpResult);
		} catch (NumberFormatException e) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2010);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2010, strErrorMsg);
		} catch (Exception e) {
			// Any other failure, including one from the handler callback, becomes 2012.
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2012);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2012, strErrorMsg);
		}
	}

	public final void renewWithCaCodeSimple(CertInfo cert, String oldPassword, ICertCenterResponseHandler responseHandler, boolean useRandomKey)
			throws MoaSignClientSdkException {
		String masCAName = mMoaSignPolicy.getString("CAName", "");
		String masCMPServerAddr = mMoaSignPolicy.getString("CMPServerAddr", "");
		String masCMPServerPort = mMoaSignPolicy.getString("CMPServerPort", "");
		int caCode = getCaCode(masCAName);

		if (caCode == -1) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2010);
			throw new MoaSignClientSdkException(new Exception("Not support CA"), MoaSignClientSdkException.BIZ_2010, strErrorMsg);
		}

		try {
			int port = Integer.parseInt(masCMPServerPort);

			// This overload of UpdateCertificate takes no new password.
			CMPResult cmpResult = certHandler.UpdateCertificate(masCMPServerAddr, port, null, null, cert.certPath, cert.privKeyPath, oldPassword, caCode, useRandomKey);

			responseHandler.finish(cmpResult);
		} catch (NumberFormatException e) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2010);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2010, strErrorMsg);
		} catch (Exception e) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2012);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2012, strErrorMsg);
		}
	}

	public final void renewWithCaCodeAndSave(CertInfo cert, String oldPassword, String newPassword,
			ICertCenterResponseHandler responseHandler, boolean useRandomKey) throws MoaSignClientSdkException {
		String masCAName = mMoaSignPolicy.getString("CAName", "");
		String masCMPServerAddr = mMoaSignPolicy.getString("CMPServerAddr", "");
		String masCMPServerPort = mMoaSignPolicy.getString("CMPServerPort", "");
		int caCode = getCaCode(masCAName);

		// Unlike renewWithCaCode, an unsupported CA here is reported as 2009.
		if (caCode == -1) {
			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2009);
			throw new MoaSignClientSdkException(new Exception("Not support CA"), MoaSignClientSdkException.BIZ_2009, strErrorMsg);
		}

		try {
			int port = Integer.parseInt(masCMPServerPort);

			CMPResult cmpResult = certHandler.UpdateCertificate(masCMPServerAddr, port, null, null, cert.certPath, cert.privKeyPath, null, null, oldPassword, newPassword, caCode, useRandomKey);

			// The 2013 thrown below is inside the try, so callers receive it wrapped as 2012.
			if (saveCertificate(cmpResult)) {
				responseHandler.finish(cmpResult);
			} else {
				String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2013);
				throw new MoaSignClientSdkException(new Exception(), MoaSignClientSdkException.BIZ_2013, strErrorMsg);
			}
		} catch (NumberFormatException e) {
			IniSafeLog.error(e.toString(), e);

			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2010);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2010, strErrorMsg);
		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);

			String strErrorMsg = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2012);
			throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2012, strErrorMsg);
		}
	}

	/**
	 * Names accepted by getCaCode, compared ignoring case.
	 */
	public static final String CA_NAME_YESSIGN = "YESSIGN";
	public static final String CA_NAME_SIGNKOREA = "SIGNKOREA";
	public static final String CA_NAME_CROSSCERT = "CROSSCERT";
}
