/*
 * Issuing and renewing share one path. newKeys makes the RSA pair, and request wraps its public
 * key in one CRMF request. The PKIMessage gets implicitConfirm and its protection, and send
 * exchanges it over a new socket. The reply's protection is then checked, and result turns the
 * first certificate response into a CMPResult. The only shared state is the constant NO_NAME, and
 * each failure is thrown rather than reported through CMPResult.
 */
package com.lordara.xsafe.iniplugin;

import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.x509.X509CertImpl;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.CertificateManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.cmp.CMPException;
import org.bouncycastle.cert.cmp.GeneralPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.cert.crmf.CertificateRepMessage;
import org.bouncycastle.cert.crmf.CertificateReqMessages;
import org.bouncycastle.cert.crmf.CertificateResponse;
import org.bouncycastle.cert.crmf.PKMACBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcaCertificateRequestMessageBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcePKMACValuesCalculator;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * CMP client (RFC 4210) of a CA at addr:port. Issuing sends an ir for a new RSA key, protected by
 * a password-based MAC keyed by the authorization code, with the reference number as senderKID;
 * renewing sends a kur for a new key, signed with the old certificate's key. The CA names the
 * subject. Messages go over TCP as in RFC 2510: a 4-byte length, a type byte (0)
 * and the DER message. The new key comes back encrypted for the store under the authorization
 * code (issue) or the new password (renew). The CA code or name, phone numbers, the random key
 * flag, and on renewal the reference number, code and key-management files are not used.
 */
public class INIPluginCertHandler {
	/**
	 * An empty directory name, used for the header's sender or recipient where no name is given.
	 */
	static final GeneralName NO_NAME = new GeneralName(new X500Name(new RDN[0]));

	public CMPResult IssueCertificate_Lordara(String addr, int port, String refNum, String authCode, String phoneNumber,
			String caName, int keyBits, boolean useRandomKey) throws Exception {
		return issue(addr, port, refNum, authCode, keyBits);
	}

	public CMPResult IssueCertificate(String addr, int port, String refNum, String authCode, String phoneNumber, int caCode,
			boolean useRandomKey) throws Exception {
		return issue(addr, port, refNum, authCode, 2048);
	}

	public CMPResult UpdateCertificate(String addr, int port, String refNum, String authCode, String certPath, String keyPath,
			String kmCertPath, String kmKeyPath, String oldPassword, String newPassword, int caCode, boolean useRandomKey)
			throws Exception {
		CertInfo info = new CertInfo();
		info.privKeyPath = keyPath;
		PrivateKey oldKey = CertificateManager.loadPrivateKey(info, oldPassword.toCharArray(), 0);
		JcaX509CertificateHolder oldCert = new JcaX509CertificateHolder(x509CertificateInfo.loadCertificateFromFile(certPath));
		KeyPair keys = newKeys(2048);
		// The kur is sent from the old subject and asks for the new key under that same subject.
		// It carries the old certificate so the CA can check the signature made with the old key.
		ProtectedPKIMessage reply = send(addr, port, new ProtectedPKIMessageBuilder(new GeneralName(oldCert.getSubject()), NO_NAME)
				.addGeneralInfo(new InfoTypeAndValue(CMPObjectIdentifiers.it_implicitConfirm, DERNull.INSTANCE))
				.addCMPCertificate(oldCert).setBody(PKIBody.TYPE_KEY_UPDATE_REQ, request(keys, oldCert.getSubject()))
				.build(signer(oldKey)));
		// The verifier is built from the reply's first extra certificate, so a reply without one
		// fails here with an index error.
		ContentVerifierProvider ca = new JcaContentVerifierProviderBuilder().build(reply.getCertificates()[0]);
		// The reply must be signed by that certificate, and that certificate's key must have
		// signed the old certificate. This ties the reply to the old certificate's issuer.
		if (!reply.verify(ca) || !oldCert.isSignatureValid(ca))
			throw new CMPException("Reply not signed by the certificate's CA");
		return result(reply, keys, newPassword);
	}

	public CMPResult UpdateCertificate(String addr, int port, String refNum, String authCode, String certPath, String keyPath,
			String password, int caCode, boolean useRandomKey) throws Exception {
		// Passing password as both the old and the new password keeps the renewed key under the
		// same password.
		return UpdateCertificate(addr, port, refNum, authCode, certPath, keyPath, null, null, password, password, caCode, useRandomKey);
	}

	CMPResult issue(String addr, int port, String refNum, String authCode, int keyBits) throws Exception {
		KeyPair keys = newKeys(keyBits);
		PKMACBuilder mac = new PKMACBuilder(new JcePKMACValuesCalculator());
		// The header names no one. The CA finds the shared secret by senderKID, the UTF-8 bytes of
		// refNum, and the ir asks for an empty subject.
		ProtectedPKIMessage reply = send(addr, port, new ProtectedPKIMessageBuilder(NO_NAME, NO_NAME)
				.addGeneralInfo(new InfoTypeAndValue(CMPObjectIdentifiers.it_implicitConfirm, DERNull.INSTANCE))
				.setSenderKID(refNum.getBytes("UTF-8")).setBody(PKIBody.TYPE_INIT_REQ, request(keys, new X500Name(new RDN[0])))
				.build(mac.build(authCode.toCharArray())));
		// The protection type is checked first, so a signed reply is refused rather than passed to
		// the MAC check, which uses the same builder and code as the request.
		if (!reply.hasPasswordBasedMacProtection() || !reply.verify(mac, authCode.toCharArray()))
			throw new CMPException("Reply not protected with the authorization code");
		return result(reply, keys, authCode);
	}

	static KeyPair newKeys(int keyBits) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(keyBits);
		return generator.generateKeyPair();
	}

	static ContentSigner signer(PrivateKey key) throws Exception {
		// Used both for the proof of possession and for signing a kur, so the key must be RSA.
		return new JcaContentSignerBuilder("SHA256withRSA").build(key);
	}

	/** A request for the public key, signed with its private key as proof of possession. */
	static CertificateReqMessages request(KeyPair keys, X500Name subject) throws Exception {
		// certReqId is 0. The proof of possession is a signature by the new private key, showing
		// the CA that the caller holds it.
		return new CertificateReqMessages(new CertReqMessages(new JcaCertificateRequestMessageBuilder(BigInteger.ZERO)
				.setPublicKey(keys.getPublic()).setSubject(subject).setProofOfPossessionSigningKeySigner(signer(keys.getPrivate()))
				.build().toASN1Structure()));
	}

	static CMPResult result(ProtectedPKIMessage reply, KeyPair keys, String password) throws Exception {
		// Only the first response is read. A reply whose body is not a certificate response fails
		// in fromPKIBody.
		CertificateResponse response = CertificateRepMessage.fromPKIBody(reply.getBody()).getResponses()[0];
		CMPResult result = new CMPResult();
		result.userCert = new X509CertImpl(response.getCertificate().getEncoded());
		result.encPrivateKey = CertificateManager.encryptKey(PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded()), password.toCharArray());
		result.success = true;
		return result;
	}

	static ProtectedPKIMessage send(String addr, int port, ProtectedPKIMessage request) throws Exception {
		try (Socket socket = new Socket(addr, port)) {
			write(socket.getOutputStream(), request.toASN1Structure().getEncoded());
			GeneralPKIMessage reply = new GeneralPKIMessage(read(socket.getInputStream()));
			// An error body becomes a CMPException carrying the first UTF-8 string of its status.
			if (reply.getBody().getType() == PKIBody.TYPE_ERROR)
				throw new CMPException("CA error: " + ErrorMsgContent.getInstance(reply.getBody().getContent()).getPKIStatusInfo()
						.getStatusString().getStringAtUTF8(0).getString());
			// Any other body is wrapped for the caller's check. The ProtectedPKIMessage
			// constructor refuses a reply with no protection.
			return new ProtectedPKIMessage(reply);
		}
	}

	static void write(OutputStream out, byte[] message) throws Exception {
		DataOutputStream data = new DataOutputStream(out);
		// The length counts the type byte too. A 300-byte message is framed as length 301, then
		// type 0, then the 300 bytes.
		data.writeInt(message.length + 1);
		data.writeByte(0);
		data.write(message);
		data.flush();
	}

	static byte[] read(InputStream in) throws Exception {
		DataInputStream data = new DataInputStream(in);
		// One is subtracted for the type byte, so a length of 0 gives a negative size and throws.
		byte[] message = new byte[data.readInt() - 1];
		data.readByte();
		// readFully blocks until the whole message is in, or throws EOFException if the connection
		// ends first.
		data.readFully(message);
		return message;
	}
}
