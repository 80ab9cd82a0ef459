/*
 * A daemon thread accepts one connection at a time, reads a single framed message, and writes back
 * what answer builds; any exception drops that connection without an answer. answer handles only
 * the first certificate request in the body. Replies name the granted certificate under certReqId
 * 0. The ir reply is MAC-protected with the same authorization code, while the kur reply is signed
 * with the CA key and carries the CA certificate. Error messages are unprotected. Serial numbers
 * count up from the start time, and the CA's own self-signed certificate takes the first one.
 */
package com.lordara.xsafe.iniplugin;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.cmp.GeneralPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.cert.crmf.CertificateRepMessageBuilder;
import org.bouncycastle.cert.crmf.CertificateReqMessages;
import org.bouncycastle.cert.crmf.CertificateRequestMessage;
import org.bouncycastle.cert.crmf.CertificateResponseBuilder;
import org.bouncycastle.cert.crmf.PKMACBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcePKMACValuesCalculator;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * Stand-in for the CA's CMP server (an outside host): on 127.0.0.1 at the port given (0: any
 * free one), framed as INIPluginCertHandler sends. An ir whose MAC is keyed by the authorization
 * code registered with its reference number (senderKID) gets a certificate under the registered
 * subject; a kur signed with the key of a certificate that this CA issued gets a certificate with
 * that subject. Both are for the key in the request, once it has proved possession. Anything else
 * gets an error message.
 */
public class CmpCaServer implements AutoCloseable {
	public final KeyPair caKeys = INIPluginCertHandler.newKeys(2048);
	final X509CertificateHolder caCert;
	public final int port;
	final Map<String, String[]> subscribers = new ConcurrentHashMap<>();
	final ServerSocket server;
	long serial = System.currentTimeMillis();

	public CmpCaServer(int port, String caName) throws Exception {
		caCert = certificate(new X500Name(caName), new X500Name(caName), SubjectPublicKeyInfo.getInstance(caKeys.getPublic().getEncoded()));
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.port = server.getLocalPort();
		Thread thread = new Thread(this::serve);
		thread.setDaemon(true);
		thread.start();
	}

	/** Lets the holder of refNum and authCode obtain a certificate for subject. */
	public void register(String refNum, String authCode, String subject) {
		subscribers.put(refNum, new String[] {authCode, subject});
	}

	void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				INIPluginCertHandler.write(socket.getOutputStream(), answer(new GeneralPKIMessage(INIPluginCertHandler.read(socket.getInputStream()))));
			} catch (Exception e) {
				// closed, or a message that is not CMP
			}
		}
	}

	byte[] answer(GeneralPKIMessage message) throws Exception {
		int type = message.getBody().getType();
		if (!message.hasProtection() || (type != PKIBody.TYPE_INIT_REQ && type != PKIBody.TYPE_KEY_UPDATE_REQ))
			return error("Unsupported request");
		ProtectedPKIMessage request = new ProtectedPKIMessage(message);
		CertificateRequestMessage certRequest = CertificateReqMessages.fromPKIBody(request.getBody()).getRequests()[0];
		SubjectPublicKeyInfo key = certRequest.getCertTemplate().getPublicKey();
		if (!certRequest.isValidSigningKeyPOP(new JcaContentVerifierProviderBuilder().build(key)))
			return error("No proof of possession");
		if (type == PKIBody.TYPE_INIT_REQ) {
			PKMACBuilder mac = new PKMACBuilder(new JcePKMACValuesCalculator());
			String[] subscriber = subscribers.get(new String(request.getHeader().getSenderKID().getOctets(), "UTF-8"));
			if (subscriber == null || !request.hasPasswordBasedMacProtection() || !request.verify(mac, subscriber[0].toCharArray()))
				return error("Unknown reference number or wrong authorization code");
			return reply(PKIBody.TYPE_INIT_REP, new X500Name(subscriber[1]), key).build(mac.build(subscriber[0].toCharArray())).toASN1Structure().getEncoded();
		}
		X509CertificateHolder old = request.getCertificates()[0];
		if (!old.isSignatureValid(new JcaContentVerifierProviderBuilder().build(caCert)) || !request.verify(new JcaContentVerifierProviderBuilder().build(old)))
			return error("Not signed with a certificate of this CA");
		return reply(PKIBody.TYPE_KEY_UPDATE_REP, old.getSubject(), key).addCMPCertificate(caCert)
				.build(INIPluginCertHandler.signer(caKeys.getPrivate())).toASN1Structure().getEncoded();
	}

	X509CertificateHolder certificate(X500Name issuer, X500Name subject, SubjectPublicKeyInfo key) throws Exception {
		long now = System.currentTimeMillis();
		return new X509v3CertificateBuilder(issuer, BigInteger.valueOf(serial++), new Date(now - 60000), new Date(now + 365 * 86400000L), subject, key)
				.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation))
				.build(INIPluginCertHandler.signer(caKeys.getPrivate()));
	}

	ProtectedPKIMessageBuilder reply(int type, X500Name subject, SubjectPublicKeyInfo key) throws Exception {
		return new ProtectedPKIMessageBuilder(new GeneralName(caCert.getSubject()), INIPluginCertHandler.NO_NAME)
				.setBody(type, new CertificateRepMessageBuilder().addCertificateResponse(new CertificateResponseBuilder(new ASN1Integer(0),
						new PKIStatusInfo(PKIStatus.granted)).withCertificate(certificate(caCert.getSubject(), subject, key)).build()).build());
	}

	static byte[] error(String text) throws Exception {
		return new PKIMessage(new PKIHeader(PKIHeader.CMP_2000, INIPluginCertHandler.NO_NAME, INIPluginCertHandler.NO_NAME),
				new PKIBody(PKIBody.TYPE_ERROR, new ErrorMsgContent(new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText(text))))).getEncoded();
	}

	@Override
	public void close() throws Exception {
		server.close();
	}
}
