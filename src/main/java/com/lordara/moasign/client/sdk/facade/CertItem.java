/*
 * Packs a certificate record so it can travel between Android components as a Parcelable. One
 * constructor copies each field from an existing record, writeToParcel flattens the fields in a
 * fixed order, and CREATOR rebuilds an item by reading them back in that same order. Any field
 * added or moved must change writeToParcel and the Parcel constructor together.
 */
package com.lordara.moasign.client.sdk.facade;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordara.xsafe.cert.CertInfo;

public class CertItem extends CertInfo implements Parcelable {
	public CertItem(CertInfo info) {
		super(info.index, info.user, info.issuer, info.type, info.expired, info.expireDate, info.beforeDate, info.serialNumber,
				info.path, info.certPath, info.priPath, info.oid, info.subjectDn, info.issuerDn, info.storage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(index);
		out.writeString(user);
		out.writeString(issuer);
		out.writeString(type);
		// The boolean is stored as an int, 1 or 0, and the Parcel constructor turns it back into a
		// boolean.
		out.writeInt(expired ? 1 : 0);
		out.writeString(expireDate);
		out.writeString(beforeDate);
		out.writeString(serialNumber);

		out.writeString(path);
		out.writeString(certPath);
		out.writeString(priPath);

		out.writeString(oid);
		out.writeString(subjectDn);
		out.writeString(issuerDn);
		out.writeInt(storage);
	}

	public static final Parcelable.Creator<CertItem> CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(Parcel parcel) {
			return new CertItem(parcel);
		}

		@Override
		public Object[] newArray(int size) {
			return new CertItem[size];
		}
	};

	public CertItem(Parcel in) {
		index = in.readInt();
		user = in.readString();
		issuer = in.readString();
		type = in.readString();

		expired = in.readInt() != 0;
		// expire is never written; it is derived from expired, so true gives "1".
		expire = expired ? "1" : "0";

		expireDate = in.readString();
		beforeDate = in.readString();
		serialNumber = in.readString();

		path = in.readString();
		certPath = in.readString();

		// Only priPath is written, so priPath and privKeyPath both get the same value back.
		priPath = privKeyPath = in.readString();

		oid = in.readString();
		subjectDn = in.readString();
		issuerDn = in.readString();
		storage = in.readInt();
	}
}
