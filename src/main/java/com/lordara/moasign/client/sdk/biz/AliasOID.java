/*
 * Maps a certificate policy OID string to a short alias code and tests a certificate against a
 * filter string of such codes. getAlias first looks the OID up in a fixed table built in the
 * constructor, then falls back to a per-prefix catch-all alias. isMatchedCertByFilter reads the
 * certificate's OID through x509CertificateInfo, calls getAlias and checks whether that alias
 * appears in the filter. The table is the only state and is filled once per instance.
 */
package com.lordara.moasign.client.sdk.biz;

import com.lordara.core.x509.x509CertificateInfo;

import java.security.cert.X509Certificate;
import java.util.Hashtable;

public class AliasOID
{

	/**
	 * Exact OID-to-alias table. Several OIDs share one alias: two map to e4 and thirteen map to
	 * f4. The field is public and mutable, so entries put in later also take part in lookups.
	 */
	public Hashtable<String, String> mOidHt = null;

    public AliasOID()
    {
        mOidHt = new Hashtable();
        // Aliases a3, b3, c3, d3, e3 and g3 never appear in this table; getAlias hands them out
        // only as prefix fallbacks.
        mOidHt.put("1.2.410.200005.1.1.1", "a1");
        mOidHt.put("1.2.410.200005.1.1.5", "a2");
        mOidHt.put("1.2.410.200005.1.1.4", "a4");
        mOidHt.put("1.2.410.200005.1.1.2", "a5");
        mOidHt.put("1.2.410.200005.1.1.6.2", "a6");
        mOidHt.put("1.2.410.200005.1.1.6.8", "a7");
        mOidHt.put("1.2.410.200012.1.1.1", "b1");
        mOidHt.put("1.2.410.200012.1.1.3", "b2");
        mOidHt.put("1.2.410.200012.1.1.101", "b4");
        mOidHt.put("1.2.410.200012.1.1.105", "b5");
        mOidHt.put("1.2.410.200012.5.19.1.1", "b6");
        mOidHt.put("1.2.410.200012.1.1.103", "b7");
        mOidHt.put("1.2.410.200004.5.1.1.5", "c1");
        mOidHt.put("1.2.410.200004.5.1.1.7", "c2");
        mOidHt.put("1.2.410.200004.5.1.1.9.2", "c4");
        mOidHt.put("1.2.410.200004.5.1.1.9", "c5");
        mOidHt.put("1.2.410.200005.1.1.12.902", "c6");
        mOidHt.put("1.2.410.200004.5.1.1.9.1", "c7");
        mOidHt.put("1.2.410.200004.5.1.1.10", "c8");
        mOidHt.put("1.2.410.200004.5.1.1.10.1", "c9");
        mOidHt.put("1.2.410.200004.5.1.1.11", "ca");
        mOidHt.put("1.2.410.200004.5.2.1.2", "d1");
        mOidHt.put("1.2.410.200004.5.2.1.1", "d2");
        mOidHt.put("1.2.410.200004.5.2.1.7.1", "d4");
        mOidHt.put("1.2.410.200004.5.2.1.7.3", "d5");
        mOidHt.put("1.2.410.200004.5.4.1.1", "e1");
        mOidHt.put("1.2.410.200004.5.4.1.2", "e2");
        mOidHt.put("1.2.410.200004.5.4.1.101", "e4");
        mOidHt.put("1.2.410.200004.5.4.1.102", "e4");
        mOidHt.put("1.2.410.200004.5.4.1.103", "e5");
        mOidHt.put("1.2.410.200004.5.4.2.80", "e6");
        mOidHt.put("1.2.410.200004.5.3.1.1", "f1");
        mOidHt.put("1.2.410.200004.5.3.1.2", "f2");
        mOidHt.put("1.2.410.200004.5.3.1.9", "f3");
        mOidHt.put("1.2.410.100001.2.2.1", "f4");
        mOidHt.put("1.2.410.100001.2.2.2", "f4");
        mOidHt.put("1.2.410.100001.2.1.1", "f4");
        mOidHt.put("1.2.410.100001.2.1.2", "f4");
        mOidHt.put("1.2.410.100001.2.1.3", "f4");
        mOidHt.put("1.2.410.100001.2.1.4", "f4");
        mOidHt.put("1.2.410.100001.2.1.5", "f4");
        mOidHt.put("1.2.410.100001.2.1.6", "f4");
        mOidHt.put("1.2.410.100001.5.3.1.1", "f4");
        mOidHt.put("1.2.410.100001.5.3.1.3", "f4");
        mOidHt.put("1.2.410.100001.5.3.1.5", "f4");
        mOidHt.put("1.2.410.100001.5.3.1.7", "f4");
        mOidHt.put("1.2.410.100001.5.3.1.9", "f4");
        mOidHt.put("1.2.410.200004.5.5.1.1", "g1");
        mOidHt.put("1.2.410.200004.5.5.1.2", "g2");
        mOidHt.put("1.2.410.200004.5.5.1.3.1", "g4");
        mOidHt.put("1.2.410.200004.5.5.1.4.1", "g5");
        mOidHt.put("1.2.410.200004.5.5.1.4.2", "g6");
        mOidHt.put("1.2.410.200004.5.5.1.4.4", "g8");
        mOidHt.put("1.2.410.200004.5.5.1.4.5", "g9");
    }

    /**
     * An exact table hit wins; only without one does the prefix chain run, in order, using
     * indexOf, so the prefix may occur anywhere in the string. Example: "1.2.410.200005.1.1.99"
     * has no entry but contains "1.2.410.200005.1.1.", so it yields "a3". An OID matching no
     * prefix returns null, including any unlisted 1.2.410.100001 or 1.2.410.200004.5.3 OID.
     * Hashtable.get throws NullPointerException for a null certOID.
     */
    public String getAlias(String certOID)
    {
        String alias = mOidHt.get(certOID);
        if (alias == null || alias == "")
        {
            if (certOID.indexOf("1.2.410.200005.1.1.") != -1)
                alias = "a3";
            else
                if (certOID.indexOf("1.2.410.200012.") != -1)
                    alias = "b3";
                else
                    if (certOID.indexOf("1.2.410.200004.5.1.") != -1)
                        alias = "c3";
                    else
                        if (certOID.indexOf("1.2.410.200004.5.2.") != -1)
                            alias = "d3";
                        else
                            if (certOID.indexOf("1.2.410.200004.5.4.") != -1)
                                alias = "e3";
                            else
                                if (certOID.indexOf("1.2.410.200004.5.5.") != -1)
                                    alias = "g3";
        }
        return alias;
    }
    
    /**
     * A null filter accepts every certificate without reading it. Otherwise the match is a
     * substring test of the alias within the filter, so no delimiter is needed: "a1|b3" accepts a1
     * and b3 certificates. A certificate whose OID maps to no alias is rejected.
     */
    public boolean isMatchedCertByFilter(X509Certificate cert, String aliasFilter)
    {
    	
    	boolean match = false;
    	if(aliasFilter == null)
    	{
    		match = true;
    		return match;
    	}
    	String alias = getAlias(x509CertificateInfo.getCertOID(cert));
    	if(alias == null) return match;
    	if(aliasFilter.indexOf(alias) != -1)
    	{
    		match = true;
    	}
    	return match;

	}
}
