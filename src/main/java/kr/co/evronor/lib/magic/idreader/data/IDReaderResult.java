/*
 * Carries one ID read result between activities as a Parcelable: the card image as JPEG bytes, a
 * type code and the text fields. The image is compressed once at construction and decoded again on
 * each getBitmap call, so the Parcel holds bytes rather than a Bitmap.
 */
package kr.co.evronor.lib.magic.idreader.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public class IDReaderResult implements Parcelable {
	private byte[] imageData;
	private int idType;
	private String name;
	private String regisNum;
	private String issueData;
	private String licenseNum;

	/**
	 * Leaves licenseNum null; writeToParcel writes that null and readFromParcel restores it as
	 * null.
	 */
	public IDReaderResult(Bitmap imageBitmap, int idType, String name, String regisNum, String issueData) {
		setImageData(imageBitmap);

		this.idType = idType;
		this.name = name;
		this.regisNum = regisNum;
		this.issueData = issueData;
	}

	public IDReaderResult(Bitmap imageBitmap, int idType, String name, String regisNum, String issueData, String licenseNum) {
		setImageData(imageBitmap);

		this.idType = idType;
		this.name = name;
		this.regisNum = regisNum;
		this.issueData = issueData;
		this.licenseNum = licenseNum;
	}

	public IDReaderResult(Parcel src) {
		readFromParcel(src);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel field for field, because a Parcel is read back
		// by position.
		dest.writeByteArray(imageData);
		dest.writeInt(idType);
		dest.writeString(name);
		dest.writeString(regisNum);
		dest.writeString(issueData);
		dest.writeString(licenseNum);
	}

	private void readFromParcel(Parcel src) {
		imageData = src.createByteArray();
		idType = src.readInt();
		name = src.readString();
		regisNum = src.readString();
		issueData = src.readString();
		licenseNum = src.readString();
	}

	private void setImageData(Bitmap imageBitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Quality 100 JPEG is still lossy, so getBitmap yields a re-decoded copy rather than the
		// exact original pixels.
		imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		this.imageData = byteArrayOutputStream.toByteArray();
	}

	public Bitmap getBitmap() {
		// Decodes a new Bitmap on every call, from bytes set by the constructor or read from a
		// Parcel.
		return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
	}

	public int getIdType() {
		return idType;
	}

	public String getName() {
		return name;
	}

	public String getRegisNum() {
		return regisNum;
	}

	public String getIssueData() {
		return issueData;
	}

	public String getLicenseNum() {
		return licenseNum;
	}

	/**
	 * Parcel readers look up this static field to rebuild instances through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public IDReaderResult createFromParcel(Parcel source) {
			return new IDReaderResult(source);
		}

		@Override
		public IDReaderResult[] newArray(int size) {
			return new IDReaderResult[size];
		}
	};
}
