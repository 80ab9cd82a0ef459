/*
 * Lists, filters, imports, exports and re-keys signing certificates kept under the app's
 * files/NPKI folder. getCertList walks the tree on every call and numbers certificates in sorted
 * path order. Every method that takes an index relies on that order, so adding or removing a
 * folder between calls shifts the indexes. Private keys are decrypted by readKey and written by
 * encryptKey, both through seed. checkVID and loadPrivateKey use the randomNum attribute inside
 * the decrypted key. Failures are raised as INIXSAFEException with a string code.
 */
package com.lordara.xsafe.cert;

import android.content.Context;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.moasign.client.sdk.biz.AliasOID;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.vendor.lordara.PBKDF;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.SafeBag;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * The device's certificate store: under files/NPKI, one folder per certificate holding
 * signCert.der (DER X.509) and signPri.key (PKCS#8 EncryptedPrivateKeyInfo, seedCBCWithSHA1).
 */
public class CertificateManager {
	/**
	 * findCertDirs marks a folder as a certificate folder only by the presence of SIGN_CERT. The
	 * key file name is assumed to sit beside it.
	 */
	public static final String SIGN_CERT = "signCert.der";
	public static final String SIGN_KEY = "signPri.key";
	/** KISA seedCBCWithSHA1: SEED/CBC, key and IV derived from the password by PBKDF with SHA-1. */
	public static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
	/** KISA randomNum attribute of a private key: the random that the certificate's VID hashes. */
	public static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");
	/** KISA identifyData, the subjectAltName otherName holding the real name and the VID. */
	public static final ASN1ObjectIdentifier IDENTIFY_DATA = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");

	/**
	 * The store root is only named here, not created; folders appear when saveCertificate runs
	 * mkdirs.
	 */
	public final File storeDir;

	public CertificateManager(Context context) {
		storeDir = new File(context.getFilesDir(), "NPKI");
	}

	/** Every certificate folder of the store, in path order; index is the position in the list. */
	public ArrayList<CertInfo> getCertList() {
		ArrayList<File> dirs = new ArrayList<File>();
		findCertDirs(storeDir, dirs);
		ArrayList<CertInfo> list = new ArrayList<CertInfo>();
		// A new formatter is made on each call, so concurrent listings do not share
		// SimpleDateFormat state.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (File dir : dirs) {
			// A folder whose certificate cannot be read or parsed is logged and skipped. Because
			// list.size() supplies the index, the next readable folder takes its number.
			try {
				String certPath = new File(dir, SIGN_CERT).getPath();
				X509Certificate cert = x509CertificateInfo.loadCertificateFromFile(certPath);
				// Expired means notAfter is before now. user is the subject's CN and issuer is the
				// issuer's O, each falling back to the whole DN. storage is 0 for every entry.
				list.add(new CertInfo(list.size(), rdn(cert.getSubjectDN().toString(), BCStyle.CN),
						rdn(cert.getIssuerDN().toString(), BCStyle.O), getCertType(cert), cert.getNotAfter().before(new Date()),
						day.format(cert.getNotAfter()), day.format(cert.getNotBefore()), cert.getSerialNumber().toString(),
						dir.getPath(), certPath, new File(dir, SIGN_KEY).getPath(), x509CertificateInfo.getCertOID(cert),
						cert.getSubjectDN().toString(), cert.getIssuerDN().toString(), 0));
			} catch (Exception e) {
				IniSafeLog.warn("Unreadable certificate " + dir + ": " + e);
			}
		}
		return list;
	}

	static void findCertDirs(File dir, ArrayList<File> dirs) {
		// listFiles returns null for a missing or unreadable folder, so a store that was never
		// created lists nothing.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		// Sorting fixes the walk order, and with it every index, from one call to the next.
		Arrays.sort(files);
		// A folder holding signCert.der is added once, and its subfolders are still searched.
		for (File f : files) {
			if (f.isDirectory())
				findCertDirs(f, dirs);
			else if (f.getName().equals(SIGN_CERT))
				dirs.add(dir);
		}
	}

	/** The first value of the attribute type in dn, or the whole dn when it has none. */
	static String rdn(String dn, ASN1ObjectIdentifier type) {
		// A DN string that X500Name cannot parse throws here; in getCertList that drops the folder
		// from the list.
		RDN[] rdns = new X500Name(dn).getRDNs(type);
		// For example, dn "CN=user1,O=CA1,C=KR" with O gives "CA1"; a dn without O is returned
		// whole.
		return rdns.length > 0 ? IETFUtils.valueToString(rdns[0].getFirst().getValue()) : dn;
	}

	/**
	 * Compares parsed names rather than raw strings. A DN that fails to parse counts as no match
	 * instead of throwing.
	 */
	static boolean sameDN(String dn, String other) {
		try {
			return new X500Name(dn).equals(new X500Name(other));
		} catch (Exception e) {
			return false;
		}
	}

	/** The certificate policy's notice text, else its OID. */
	public String getCertType(X509Certificate cert) {
		// Falls back to the policy OID when there is no user notice, and to "" when there is no
		// policy at all.
		try {
			return x509CertificateInfo.getCertificatePolicy(cert);
		} catch (Exception e) {
			return x509CertificateInfo.getCertOID(cert);
		}
	}

	/**
	 * Entries "idx=N&path" of the certificates issued by one of the CAs (subject DNs, each
	 * followed by "|") whose policy alias is in aliasFilter (all when it is null).
	 */
	public String[] getCACertFilter(String caFilter, String aliasFilter, boolean viewAll) {
		ArrayList<String> result = new ArrayList<String>();
		AliasOID aliasOID = new AliasOID();
		for (CertInfo info : getCertList()) {
			boolean byCA = false;
			// split drops the empty string after a trailing '|', so "CN=A|CN=B|" tests two CAs.
			for (String ca : caFilter.split("\\|"))
				byCA |= sameDN(ca, info.issuerDn);
			try {
				// The certificate file is read again for AliasOID's alias test. A failure skips
				// only that entry.
				if (byCA && aliasOID.isMatchedCertByFilter(x509CertificateInfo.loadCertificateFromFile(info.certPath), aliasFilter))
					result.add(entry(info));
			} catch (Exception e) {
				IniSafeLog.warn(e.toString());
			}
		}
		// Entries come back as separate array items, without the '|' that getUserCertFilter
		// appends.
		return result.toArray(new String[0]);
	}

	/**
	 * Entries "idx=N&path", each followed by "|", of the certificates that match every condition of
	 * filter: "issuerDN=..|subjectDN=..|serialNumber=<decimal>".
	 */
	public String getUserCertFilter(String filter) {
		StringBuilder result = new StringBuilder();
		for (CertInfo info : getCertList()) {
			boolean match = true;
			// Every condition must hold for a certificate to be listed.
			for (String condition : filter.split("\\|")) {
				// Takes the text after the first '='. A condition without '=' yields the whole
				// condition, matches no prefix and is ignored.
				String value = condition.substring(condition.indexOf('=') + 1);
				if (condition.startsWith("issuerDN="))
					match &= sameDN(value, info.issuerDn);
				else if (condition.startsWith("subjectDN="))
					match &= sameDN(value, info.subjectDn);
				else if (condition.startsWith("serialNumber="))
					match &= value.equals(info.serialNumber);
			}
			// An empty filter leaves match true, so every certificate is listed.
			if (match)
				result.append(entry(info)).append('|');
		}
		// For example, matches at indexes 0 and 2 give "idx=0&dirA|idx=2&dirB|".
		return result.toString();
	}

	static String entry(CertInfo info) {
		// Joins the index from getCertList with the folder path; callers send this back to pick a
		// certificate.
		return "idx=" + info.index + "&" + info.path;
	}

	/**
	 * The EncCert of a certificate, for another device: Base64 of a PKCS#12 holding the certificate
	 * and its key file as it stands (the key stays under its own password), its MAC keyed by pwd.
	 */
	public String exportCertificate_v12(int index, char[] pwd) throws Exception {
		// An index out of range throws IndexOutOfBoundsException before anything is built.
		CertInfo info = getCertList().get(index);
		PKCS12PfxPduBuilder pfx = new PKCS12PfxPduBuilder();
		// The certificate goes in as a plain bag, so only the MAC, not encryption, covers it.
		pfx.addData(new PKCS12SafeBagBuilder(new X509CertificateHolder(Files.readAllBytes(new File(info.certPath).toPath()))).build());
		// The key file's EncryptedPrivateKeyInfo is added unchanged as a shroudedKeyBag, so the
		// importer still needs the key's own password.
		pfx.addData(new PKCS12SafeBag(new SafeBag(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag,
				EncryptedPrivateKeyInfo.getInstance(Files.readAllBytes(new File(info.privKeyPath).toPath())))));
		// pwd keys only the integrity MAC over the content.
		return Base64.toBase64String(pfx.build(new BcPKCS12MacCalculatorBuilder(), pwd).getEncoded());
	}

	public String exportCertificate_v12(int index, char[] pwd, boolean privateKeyAbsString) throws Exception {
		return exportCertificate_v12(index, pwd);
	}

	/** Stores the certificate and key of an EncCert whose MAC pwd keys in its folder; their paths. */
	public String[] importCertificateReturnPath(char[] pwd, String encCert) throws INIXSAFEException {
		PKCS12PfxPdu pfx;
		try {
			// Base64 or DER errors while parsing map to code 4003.
			pfx = new PKCS12PfxPdu(Base64.decode(encCert));
		} catch (Exception e) {
			throw new INIXSAFEException(e.toString(), "4003");
		}
		try {
			// A MAC that pwd does not verify gives code 4000, which the catch below rethrows
			// unchanged.
			if (!pfx.isMacValid(new BcPKCS12MacCalculatorBuilderProvider(BcDefaultDigestProvider.INSTANCE), pwd))
				throw new INIXSAFEException("Wrong password", "4000");
			X509CertificateHolder cert = null;
			byte[] key = null;
			// Every bag is scanned, and a later bag of either kind overwrites an earlier one. A
			// bag that is neither a certificate nor an encrypted key fails the cast and ends as
			// code 2001.
			for (ContentInfo data : pfx.getContentInfos())
				for (PKCS12SafeBag bag : new PKCS12SafeBagFactory(data).getSafeBags()) {
					if (bag.getBagValue() instanceof X509CertificateHolder)
						cert = (X509CertificateHolder) bag.getBagValue();
					else
						key = ((PKCS8EncryptedPrivateKeyInfo) bag.getBagValue()).getEncoded();
				}
			// With no certificate bag, cert stays null, the conversion fails, and the error
			// becomes code 2001.
			X509Certificate x509 = new JcaX509CertificateConverter().getCertificate(cert);
			// Files go to the folder named by the issuer's O and the subject's CN, replacing
			// whatever certificate is already there.
			saveCertificate(x509, key);
			// The paths are rebuilt from the same certificate, so they name the files just
			// written.
			return new String[] {new File(userDir(x509), SIGN_CERT).getPath(), new File(userDir(x509), SIGN_KEY).getPath()};
		} catch (INIXSAFEException e) {
			// Keeps codes 4000 and saveCertificate's 2006 instead of turning them into 2001.
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a bad bag or conversion, becomes code 2001.
			throw new INIXSAFEException(e.toString(), "2001");
		}
	}

	public boolean importCertificate_v12(String encCert, char[] pwd) throws INIXSAFEException {
		// Always true when it returns, since every failure throws.
		return importCertificateReturnPath(pwd, encCert) != null;
	}

	public boolean importCertificate_v12(String encCert, char[] pwd, boolean encfree) throws INIXSAFEException {
		return importCertificate_v12(encCert, pwd);
	}

	public boolean importCertificateEX(char[] pwd, String encCert) throws INIXSAFEException {
		return importCertificate_v12(encCert, pwd);
	}

	/** False when the EncCert cannot be stored. */
	public boolean importCertificate(char[] pwd, String encCert) {
		try {
			return importCertificate_v12(encCert, pwd);
		} catch (INIXSAFEException e) {
			// Any import failure, whatever its code, becomes false.
			return false;
		}
	}

	public boolean checkPassword(int index, char[] pwd) throws INIXSAFEException {
		// A wrong password shows as false. An unreadable key file, or one under another algorithm,
		// throws with code 2006.
		return readKey(getCertList().get(index).privKeyPath, pwd) != null;
	}

	public boolean checkPassword(int index, char[] pwd, boolean usePaddingOracle) throws INIXSAFEException {
		return checkPassword(index, pwd);
	}

	/** False also when the certificate's key usage is not for signing. */
	public boolean checkSignCertPassword(int index, char[] pwd) throws INIXSAFEException {
		CertInfo info;
		try {
			info = getCertList().get(index);
			// A certificate without the key usage extension skips this test and goes straight to
			// the password check.
			byte[] ext = x509CertificateInfo.loadCertificateFromFile(info.certPath).getExtensionValue(KeyUsage.OID);
			if (ext != null && !new KeyUsage(ASN1OctetString.getInstance(ext).getOctets())
					.isProperUsage(KeyUsage.DIGITAL_SIGNATURE | KeyUsage.NON_REPUDIATION))
				return false;
		} catch (Exception e) {
			// Errors reading the certificate, including an index out of range, give code 2006.
			throw new INIXSAFEException(e.toString(), "2006");
		}
		// readKey runs outside the try, so its own 2006 errors pass through as they are.
		return readKey(info.privKeyPath, pwd) != null;
	}

	public boolean checkSignCertPassword(int index, char[] pwd, boolean usePaddingOracle) throws INIXSAFEException {
		return checkSignCertPassword(index, pwd);
	}

	/** Re-encrypts the key under newPwd; false when pwd is wrong. */
	public boolean changePassword(int index, char[] pwd, char[] newPwd) throws INIXSAFEException {
		String keyPath = getCertList().get(index).privKeyPath;
		// Decrypting first proves the old password; the file is rewritten only after that
		// succeeds.
		PrivateKeyInfo key = readKey(keyPath, pwd);
		if (key == null)
			return false;
		try {
			// encryptKey draws a new salt, so the file changes even when newPwd equals pwd.
			Files.write(new File(keyPath).toPath(), encryptKey(key, newPwd));
		} catch (Exception e) {
			throw new INIXSAFEException(e.toString(), "2006");
		}
		return true;
	}

	public boolean changePassword(int index, char[] pwd, char[] newPwd, boolean encfree) throws INIXSAFEException {
		return changePassword(index, pwd, newPwd);
	}

	public boolean deleteUserCert(int index) {
		// Deletes the files of the folder and then the folder. A subfolder, or any file that will
		// not delete, makes the last delete fail and the result false.
		File dir = new File(getCertList().get(index).path);
		for (File f : dir.listFiles())
			f.delete();
		return dir.delete();
	}

	/** <store>/<issuer's O>/USER/<subject's CN>: the folder of a certificate. */
	File userDir(X509Certificate cert) {
		// Two certificates with the same issuer O and subject CN share one folder, so saving one
		// replaces the other.
		return new File(storeDir, rdn(cert.getIssuerDN().toString(), BCStyle.O) + "/USER/" + rdn(cert.getSubjectDN().toString(), BCStyle.CN));
	}

	/** Stores a certificate and its encrypted key in its folder, replacing those there. */
	public void saveCertificate(X509Certificate cert, byte[] encKey) throws INIXSAFEException {
		File dir = userDir(cert);
		try {
			// Missing parent folders are created; any failure while writing maps to code 2006.
			dir.mkdirs();
			// The certificate is written before the key, so a failure between the two leaves the
			// new certificate next to the old key file.
			Files.write(new File(dir, SIGN_CERT).toPath(), cert.getEncoded());
			Files.write(new File(dir, SIGN_KEY).toPath(), encKey);
		} catch (Exception e) {
			throw new INIXSAFEException(e.toString(), "2006");
		}
	}

	/**
	 * True when the identity number vid, hashed with the key's random (KISA VID: H(H(SEQUENCE
	 * {PrintableString idn, BIT STRING randomNum}))), gives the VID in the certificate.
	 */
	public boolean checkVID(int index, char[] vid, char[] pwd) throws INIXSAFEException {
		CertInfo info = getCertList().get(index);
		PrivateKeyInfo key = readKey(info.privKeyPath, pwd);
		// A wrong password gives false rather than an exception.
		if (key == null)
			return false;
		try {
			X509Certificate cert = x509CertificateInfo.loadCertificateFromFile(info.certPath);
			ASN1Primitive identifyData = null;
			byte[] san = cert.getExtensionValue("2.5.29.17");
			for (GeneralName name : GeneralNames.getInstance(ASN1OctetString.getInstance(san).getOctets()).getNames()) {
				// When several identifyData names are present, the last one is kept.
				if (name.getTagNo() == GeneralName.otherName && IDENTIFY_DATA.equals(OtherName.getInstance(name.getName()).getTypeID()))
					identifyData = OtherName.getInstance(name.getName()).getValue().toASN1Primitive();
			}
			ArrayList<ASN1Primitive> parts = new ArrayList<ASN1Primitive>();
			// Element 1 of identifyData is flattened, so the nested sequences and tags around the
			// VID are walked in order.
			flatten(ASN1Sequence.getInstance(identifyData).getObjectAt(1).toASN1Primitive(), parts);
			// SHA-1 is used unless an OID in that structure names a digest the BouncyCastle
			// provider knows.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] virtualID = null;
			for (ASN1Primitive p : parts) {
				// Only OIDs seen before the first OCTET STRING can choose the digest; later ones
				// are passed over.
				if (p instanceof ASN1ObjectIdentifier && virtualID == null) {
					try {
						md = MessageDigest.getInstance(((ASN1ObjectIdentifier) p).getId(), INICipher.PROVIDER);
					} catch (NoSuchAlgorithmException e) {
						// not a hash algorithm, e.g. the type of the VID entry
					}
				} else if (p instanceof ASN1OctetString && virtualID == null)
					virtualID = ((ASN1OctetString) p).getOctets();
			}
			// The identity number becomes a PrintableString next to the key's randomNum BIT
			// STRING, DER-encoded as one SEQUENCE.
			byte[] hashContent = new DERSequence(new ASN1Encodable[] {new DERPrintableString(new String(vid)), randomNum(key)}).getEncoded();
			// The chosen digest is applied twice, and the result is compared in full with the
			// stored VID.
			return MessageDigest.isEqual(virtualID, md.digest(md.digest(hashContent)));
		} catch (Exception e) {
			// A missing extension, a malformed structure or other parse errors give code 2006.
			throw new INIXSAFEException(e.toString(), "2006");
		}
	}

	public boolean checkVID(int index, char[] vid, char[] pwd, boolean encfree) throws INIXSAFEException {
		return checkVID(index, vid, pwd);
	}

	/** The primitives of p, depth first through sequences and tagged objects. */
	static void flatten(ASN1Primitive p, ArrayList<ASN1Primitive> parts) {
		// For example, SEQUENCE { OID, [0] SEQUENCE { OCTET STRING } } gives the OID, then the
		// OCTET STRING. A SET is added whole, not descended.
		if (p instanceof ASN1Sequence)
			for (ASN1Encodable e : (ASN1Sequence) p)
				flatten(e.toASN1Primitive(), parts);
		else if (p instanceof ASN1TaggedObject)
			flatten(((ASN1TaggedObject) p).getBaseObject().toASN1Primitive(), parts);
		else
			parts.add(p);
	}

	static ASN1BitString randomNum(PrivateKeyInfo key) {
		// PKCS#8 attributes are optional, so a key without them gives null.
		ASN1Set attributes = key.getAttributes();
		for (int i = 0; attributes != null && i < attributes.size(); i++) {
			Attribute a = Attribute.getInstance(attributes.getObjectAt(i));
			if (RANDOM_NUM.equals(a.getAttrType()))
				return ASN1BitString.getInstance(a.getAttrValues().getObjectAt(0));
		}
		return null;
	}

	/** The key of the certificate; its VID random is recorded for INIHandlerKeyPair. */
	public static PrivateKey loadPrivateKey(CertInfo info, char[] pwd, int isRandom) throws Exception {
		PrivateKeyInfo keyInfo = readKey(info.privKeyPath, pwd);
		// Unlike readKey's null, a wrong password here throws, with code 4011.
		if (keyInfo == null)
			throw new INIXSAFEException("Wrong password", "4011");
		PrivateKey key = BouncyCastleProvider.getPrivateKey(keyInfo);
		// The map holds keys weakly, so the random stays available only while some caller still
		// holds the returned key object.
		if (randomNum(keyInfo) != null)
			INIHandlerKeyPair.vidRandoms.put(key, randomNum(keyInfo).getOctets());
		return key;
	}

	/** The decrypted key, or null when pwd is wrong. */
	static PrivateKeyInfo readKey(String keyPath, char[] pwd) throws INIXSAFEException {
		EncryptedPrivateKeyInfo encrypted;
		try {
			// Reading, parsing and the algorithm check fail with code 2006. A decryption failure
			// below returns null instead.
			encrypted = EncryptedPrivateKeyInfo.getInstance(Files.readAllBytes(new File(keyPath).toPath()));
			if (!SEED_CBC_WITH_SHA1.equals(encrypted.getEncryptionAlgorithm().getAlgorithm()))
				throw new IllegalArgumentException("Unsupported key encryption " + encrypted.getEncryptionAlgorithm().getAlgorithm());
		} catch (Exception e) {
			throw new INIXSAFEException(e.toString(), "2006");
		}
		try {
			// A wrong password normally fails the padding check or the PKCS#8 parse, and either
			// becomes null.
			return PrivateKeyInfo.getInstance(seed(Cipher.DECRYPT_MODE, encrypted.getEncryptionAlgorithm(), pwd, encrypted.getEncryptedData()));
		} catch (Exception e) {
			return null;
		}
	}

	/** The key encrypted under pwd with seedCBCWithSHA1, a new salt and 2048 iterations. */
	public static byte[] encryptKey(PrivateKeyInfo key, char[] pwd) throws Exception {
		// Eight random salt bytes and a fixed 2048 iterations go into the AlgorithmIdentifier, so
		// readKey can repeat the derivation from the file alone.
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		AlgorithmIdentifier alg = new AlgorithmIdentifier(SEED_CBC_WITH_SHA1,
				new DERSequence(new ASN1Encodable[] {new DEROctetString(salt), new ASN1Integer(2048)}));
		// The whole PKCS#8 encoding, attributes such as randomNum included, is encrypted, so
		// checkVID still works after a password change.
		return new EncryptedPrivateKeyInfo(alg, seed(Cipher.ENCRYPT_MODE, alg, pwd, key.getEncoded())).getEncoded();
	}

	static byte[] seed(int mode, AlgorithmIdentifier alg, char[] pwd, byte[] data) throws Exception {
		// The parameters are read as SEQUENCE { OCTET STRING salt, INTEGER count }, the form
		// encryptKey writes.
		ASN1Sequence params = ASN1Sequence.getInstance(alg.getParameters());
		PBEParameterSpec spec = new PBEParameterSpec(ASN1OctetString.getInstance(params.getObjectAt(0)).getOctets(),
				ASN1Integer.getInstance(params.getObjectAt(1)).intValueExact());
		// 16 bytes of key, then 16 bytes of IV
		byte[] dk = new PBKDF(new PBEKey(pwd), spec, MessageDigest.getInstance("SHA-1"), 32, 16).process();
		// Encryption and decryption share this path, so the same derived bytes serve both
		// directions for a given salt and count.
		Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", INICipher.PROVIDER);
		cipher.init(mode, new SecretKeySpec(dk, 0, 16, "SEED"), new IvParameterSpec(dk, 16, 16));
		return cipher.doFinal(data);
	}
}
