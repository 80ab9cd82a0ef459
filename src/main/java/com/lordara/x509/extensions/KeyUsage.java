package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * KeyUsage implements the Key Usage extension of X509v3 certificates.
 *
 * <pre>
 *   id-ce-keyUsage OBJECT IDENTIFIER ::=  { id-ce 15 }
 *
 *   KeyUsage ::= BIT STRING {
 *        digitalSignature (0),
 *        nonRepudiation (1),
 *        keyEncipherment (2),
 *        dataEncipherment (3),
 *        keyAgreement (4),
 *        keyCertSign (5),
 *        cRLSign (6),
 *        encipherOnly (7),
 *        decipherOnly (8) }
 * </pre>
 */
public class KeyUsage extends Extension
                      implements SettableExtension {
    private static final long serialVersionUID = 8592566733349673179L;

    public static final String OID = "2.5.29.15";
    /**
     * ASN.1 bit n maps to 1 << (15 - n), so the first content byte is the high byte of usageBits
     * and the second the low byte, where only DECIPHER_ONLY lives.
     */
    public static final int DIGITAL_SIGNATURE = 1 << 15;
    public static final int NON_REPUDIATION = 1 << 14;
    public static final int KEY_ENCIPHERMENT = 1 << 13;
    public static final int DATA_ENCIPHERMENT = 1 << 12;
    public static final int KEY_AGREEMENT = 1 << 11;
    public static final int KEY_CERT_SIGN = 1 << 10;
    public static final int CRL_SIGN = 1 << 9;
    public static final int ENCIPHER_ONLY = 1 << 8;
    public static final int DECIPHER_ONLY = 1 << 7;

    // 'and'ing these with the last byte of BIT STRING will
    // mask off any trailing bits that are not part of the bit string.
    private static final byte[] trailingBitMasks = {
        (byte)0xFF,
        (byte)0xFE,
        (byte)0xFC,
        (byte)0xF8,
        (byte)0xF0,
        (byte)0xE0,
        (byte)0xC0,
        (byte)0x80,
        (byte)0x00};

    /**
     * The unused-bit count of the last encoding or decoding; encodeExtValue counts it afresh from 0.
     */
    private byte unusedBits = 0;
    private int usageBits = 0;

    /**
     * Creates a new KeyUsage instance, specifying the criticality of
     * this extension and the key usage purposes to support.
     */
    public KeyUsage(boolean critical, int usageBits) {
        setExtensionID(OID);
        setCritical(critical);
        this.unusedBits = 0;
        this.usageBits = usageBits;
    }

    /**
     * Default constructor
     */
    public KeyUsage() {
        this(true, 0);
    }

	/**
	 * Creates a new KeyUsage instance.
	 */
	public KeyUsage(byte[] encodedExt) throws ASN1Exception {
	    this();
	    // Works on a copy, so later changes to the caller's array do not alter this extension.
	    extVal = encodedExt.clone();
	    decodeExtValue0();
	}

	/**
	 * True if any of the given bits is set, not only when all are.
	 */
	public boolean isProperUsage(int usage) {
		return ((usage & usageBits) != 0);
	}

	public void setUsage(int usage) {
	    modified = true;
	    this.unusedBits = 0;
		usageBits |= usage;
	}

	public void clearUsage(int usage) {
	    modified = true;
	    this.unusedBits = 0;
		usageBits &= ~usage;
	}

    /**
     * Returns the list of KeyUsage flags as a boolean[].
     */
    public boolean[] getBooleanArray() {
        // Index i is ASN.1 bit number i.
        boolean[] result = new boolean[9];
        result[0] = (usageBits & DIGITAL_SIGNATURE)  != 0;
        result[1] = (usageBits & NON_REPUDIATION)  != 0;
        result[2] = (usageBits & KEY_ENCIPHERMENT)  != 0;
        result[3] = (usageBits & DATA_ENCIPHERMENT)  != 0;
        result[4] = (usageBits & KEY_AGREEMENT) != 0;
        result[5] = (usageBits & KEY_CERT_SIGN) != 0;
        result[6] = (usageBits & CRL_SIGN)  != 0;
        result[7] = (usageBits & ENCIPHER_ONLY) !=0;
        result[8] = (usageBits & DECIPHER_ONLY) !=0;
        return result;
    }

    /**
     * Creates a DER-encoding of the extension value and places it in an
     * "extValue" array.
     */
    @Override
    protected void
        encodeExtValue() throws ASN1Exception
    {
        int bitStringLength;

        // A second content byte is needed only when a low-byte bit, such as DECIPHER_ONLY, is set.
        if ((usageBits & 0x00ff) > 0) {
            bitStringLength = 2;
        }
        else {
            bitStringLength = 1;
        }

        // Layout is tag, length, unused-bit count, then one or two content bytes.
        byte[] tmpParam = new byte[3+bitStringLength];

        tmpParam[0] = 0x03; // BIT STRING tag is '3'

        // bitStringLength is 1 or 2
        tmpParam[1] = (bitStringLength == 2) ? (byte)3 : (byte)2;

        byte lastByte = (bitStringLength == 2) ? (byte)usageBits :
                                                 (byte)(usageBits >>> 8);

        // counting starts at bit 0 with unusedBits 0
        int ub = 1;
        // Stops at the lowest set bit; e.g. DIGITAL_SIGNATURE | KEY_ENCIPHERMENT gives last byte
        // 0xA0, unusedBits 5, and the encoding 03 02 05 A0.
        for (unusedBits = 0; unusedBits < 9; unusedBits++) {
            if ((lastByte & ub) != 0) break;
            ub = ub << 1;
        }
        tmpParam[2] = unusedBits;

        tmpParam[3] = (byte)(usageBits >>> 8);
        if (bitStringLength == 2) {
            tmpParam[4] = (byte)usageBits;
            tmpParam[4] &= trailingBitMasks[unusedBits];
        }
        else {
            tmpParam[3] &= trailingBitMasks[unusedBits];
        }

        extVal = tmpParam;
    }

    /**
     * Decodes the value of the extension from DER-encoded bytes.
     */
    @Override
    protected void
        decodeExtValue() throws ASN1Exception
    {
        // assume DER encoding
        if (extVal == null || extVal.length < 3) {
            throw new ASN1Exception("Illegal Encoding");
        }
        // The length byte is read as signed, so a long-form length is negative and rejected by the
        // len < 1 check.
        int len = extVal[1];
        if (extVal[0] == 0x03)
        {
            if (len < 1 || extVal.length < 2 + len) {
                throw new ASN1Exception("Illegal Encoding");
            }
            if (extVal[2] < 0 || extVal[2] > 7) {
                throw new ASN1Exception("Illegal Encoding");
            }
            unusedBits = extVal[2];
            // Content byte 1 becomes the high byte; the mask drops the sign extension of a byte
            // such as 0x80.
            usageBits = (len >= 2) ? (extVal[3] << 8 & 0xFFFF) : 0;

            // Content bytes after the second are ignored.
            if (len >= 3) {
                // The BIT_STRING is aligned to the right.
                // that is, the last byte has trailing zero bits
                // out to the octet boundary.
                // Therefore, don't shift right.
                // therefore assume the unusedBits of that octet are filled with zeros
                usageBits |= (extVal[4] & 0x00ff);
            }
        }
        else {
            throw new ASN1Exception("Illegal Encoding");
        }
    }

    @Override
    protected boolean
    	shouldOmitted() {
    	if (usageBits == 0)
    		return true;
    	else return false;
    }

    @Override
    public boolean loadExtension(boolean critical, String val, X509Certificate pubCert)
    {
    	setCritical(critical);
        // Names match case-insensitively, split by whitespace or commas; unknown names are
        // skipped, bits add to those already set, and the result is always true.
        StringTokenizer st = new StringTokenizer(val,"\t\n\r\f, ");

        while (st.hasMoreTokens()) {
            String item = st.nextToken().toLowerCase();
            if (item.equals("digitalsignature"))
               usageBits |= DIGITAL_SIGNATURE;
            else if (item.equals("nonrepudiation")) 
               usageBits |= NON_REPUDIATION;
            else if (item.equals("keyencipherment")) 
               usageBits |= KEY_ENCIPHERMENT;
            else if (item.equals("dataencipherment")) 
               usageBits |= DATA_ENCIPHERMENT;
            else if (item.equals("keyagreement")) 
               usageBits |= KEY_AGREEMENT;
            else if (item.equals("keycertsign")) 
               usageBits |= KEY_CERT_SIGN;
            else if (item.equals("crlsign")) 
               usageBits |= CRL_SIGN;
            else if (item.equals("encipheronly")) 
               usageBits |= ENCIPHER_ONLY;
            else if (item.equals("decipheronly")) 
               usageBits |= DECIPHER_ONLY;
        }
        	
        return true;
    }
    
    @Override
    public void toString(StringBuffer sb, int indents)
    {
        indent(sb, indents);
        sb.append("X509v3 Key Usage:");
        
        if (critical) sb.append(" critical");
        sb.append('\n');
        
        indent(sb, indents+1);

		if ( isProperUsage(DIGITAL_SIGNATURE) )
			sb.append("Digital Signature, ");
		if ( isProperUsage(NON_REPUDIATION) )
			sb.append("Non Repudiation, ");
		if ( isProperUsage(KEY_ENCIPHERMENT) )
			sb.append("Key Encipherment, ");
		if ( isProperUsage(DATA_ENCIPHERMENT) )
			sb.append("Data Encipherment, ");
		if ( isProperUsage(KEY_AGREEMENT) )
			sb.append("Key Agreement, ");
		if ( isProperUsage(KEY_CERT_SIGN) )
			sb.append("Certificate Sign, ");
		if ( isProperUsage(CRL_SIGN) )
			sb.append("CRL Sign, ");
		if ( isProperUsage(ENCIPHER_ONLY) )
			sb.append("Encipher Only, ");
		if ( isProperUsage(DECIPHER_ONLY) )
			sb.append("Decipher Only");

		// Removes the trailing ", " left when the last set flag is not DECIPHER_ONLY.
		if ( sb.charAt(sb.length()-1) == ' ' )
			sb.delete(sb.length()-2, sb.length());
		sb.append('\n');
    }
}
