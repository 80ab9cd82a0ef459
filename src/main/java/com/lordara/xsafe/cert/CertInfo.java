/*
 * A plain holder that CertificateManager.getCertList fills. The long constructor derives expire
 * from expired and copies priPath into privKeyPath.
 */
package com.lordara.xsafe.cert;

/**
 * One certificate of the store: its index in CertificateManager.getCertList(), names, dates and
 * file paths. expire is "1" for an expired certificate, else "0".
 */
public class CertInfo {
	public int index;
	public String user;
	public String issuer;
	public String type;
	public boolean expired;
	public String expire;
	public String expireDate;
	public String beforeDate;
	public String serialNumber;
	public String path;
	public String certPath;
	public String priPath;
	public String privKeyPath;
	public String oid;
	public String subjectDn;
	public String issuerDn;
	public int storage;

	/**
	 * Leaves every field at its default, so expire is null and index is 0 until set.
	 */
	public CertInfo() {
	}

	public CertInfo(int index, String user, String issuer, String type, boolean expired, String expireDate,
			String beforeDate, String serialNumber, String path, String certPath, String priPath, String oid,
			String subjectDn, String issuerDn, int storage) {
		this.index = index;
		this.user = user;
		this.issuer = issuer;
		this.type = type;
		this.expired = expired;
		// true gives "1" and false gives "0". Only this constructor keeps the two fields in step.
		this.expire = expired ? "1" : "0";
		this.expireDate = expireDate;
		this.beforeDate = beforeDate;
		this.serialNumber = serialNumber;
		this.path = path;
		this.certPath = certPath;
		this.priPath = priPath;
		// Both key path fields get the same value; CertificateManager reads privKeyPath.
		this.privKeyPath = priPath;
		this.oid = oid;
		this.subjectDn = subjectDn;
		this.issuerDn = issuerDn;
		this.storage = storage;
	}
}
