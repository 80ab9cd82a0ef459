package com.lordara.moasign.client.sdk.facade;

import android.app.Application;
import android.content.Context;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.xsafe.cert.CertInfo;

import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * <b>현재 적용된 MoaSign 폴리시 데이터를 이용해 login() 메소드에 전달될 returnValue를 MoaSign의 서명문 방식에 의해 생성해주는 서비스 클래스</b>
 * 
 *
 */
public class Login extends MoaSignCommon {
	
	/**
	 * <b>MoaSign의 서명문 방식에 의해 생성해주는 서비스 클래스</b>생성자
	 * @param context
	 * @param moaSignPolicy
	 * @throws MoaSignClientSdkException
	 */
	public Login(Context context, MoaSignPolicy moaSignPolicy) throws MoaSignClientSdkException {
		super(context,moaSignPolicy);
	}

	/**
	 * Login.login() 메소드로 전달할 returnValue 데이터를 MoaSign의 서명문 방식에 의해 생성해 준다.
	 * @param certInfo
	 * @param password
	 * @return
	 * @throws MoaSignClientSdkException
	 */
	public String makeLoginReturnValue(CertInfo certInfo, String password) throws MoaSignClientSdkException {
		// The nonce is read from the policy on every call and goes into the signed message along
		// with userDefinedReturnValues. This overload passes false for the encfree flag.
		String nonce = mMoaSignPolicy.getString("Nonce");
		return mMoaSignMsgGen.generateLoginReturnValue(mContext, certInfo, password, nonce, userDefinedReturnValues,false);
	}

	/**
	 * <b>MoaSign의 서명문 방식에 의해 생성해주는 서비스 클래스</b>생성자
	 * @param context
	 * @param policy
	 * @throws MoaSignClientSdkException
	 */
	public Login(Context context,HashMap<String, String> policy) throws MoaSignClientSdkException {
		super(context,policy); 
	}

	/**
	 * This is the same as the two-argument form, except that the caller chooses the encfree flag.
	 */
	public String makeLoginReturnValue(CertInfo certInfo, String password, boolean encfree) throws MoaSignClientSdkException {
		 String nonce = mMoaSignPolicy.getString("Nonce");
		return mMoaSignMsgGen.generateLoginReturnValue(mContext, certInfo, password, nonce, userDefinedReturnValues,encfree);
	}
	/**
	 * 인증서정보, 전자서명값, 원문, csp이름을 이용해 MoaSign의 서명문 방식에 의해 returnValue를 생성합니다.
	 * @param x509Cert
	 * @param certSignature
	 * @param plainText
	 * @param cspName
	 * @return
	 * @throws MoaSignClientSdkException
	 */

	public String makeLoginReturnValue(X509Certificate x509Cert, byte[] certSignature, byte[] plainText, byte[] cspName) throws MoaSignClientSdkException{
		// The caller supplies an already computed signature and its plain text, so no password is
		// needed here.
		String nonce = mMoaSignPolicy.getString("Nonce");
		return mMoaSignMsgGen.generateLoginReturnValue(mContext, x509Cert, certSignature, plainText, cspName, nonce, userDefinedReturnValues);
		
	}
	
	/**
	 * Moasign의 서명문 방식에 의해 생성
	 * 
	 * @param app
	 * @param certInfo
	 * @param password
	 * @return
	 * @throws MoaSignClientSdkException
	 */
	public String makeLoginReturnValue(Application app, CertInfo certInfo, String password) throws MoaSignClientSdkException {
		// Application-based overloads also pass the whole policy to the generator, which the
		// Context-based ones do not.
		String nonce = mMoaSignPolicy.getString("Nonce");
		return mMoaSignMsgGen.generateLoginReturnValue(app, certInfo, password, nonce, mMoaSignPolicy, userDefinedReturnValues, false);
	}
	
	/**
	 * Moasign의 서명문 방식에 의해 생성
	 * 
	 * @param app
	 * @param certInfo
	 * @param password
	 * @param enckey
	 * @return
	 * @throws MoaSignClientSdkException
	 */
	public String makeLoginReturnValue(Application app, CertInfo certInfo, String password, boolean enckey) throws MoaSignClientSdkException {
		String nonce = mMoaSignPolicy.getString("Nonce");
		return mMoaSignMsgGen.generateLoginReturnValue(app, certInfo, password, nonce, mMoaSignPolicy, userDefinedReturnValues, enckey);
	}

	/**
	 * This is the Application counterpart of the signature-based overload and also takes no
	 * password.
	 */
	public String makeLoginReturnValue(Application app, X509Certificate x509Cert, byte[] certSignature, byte[] plainText, byte[] cspName) throws MoaSignClientSdkException{
		String nonce = mMoaSignPolicy.getString("Nonce");
		return mMoaSignMsgGen.generateLoginReturnValue(app, x509Cert, certSignature, plainText, cspName, nonce, userDefinedReturnValues);
	}

}
