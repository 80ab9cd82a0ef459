/*
 * Collects the device IP address, Wi-Fi MAC address, Wi-Fi gateway, Android API level and optional
 * caller-supplied USIM bytes. Each one is encrypted with SEED-CBC through CryptoUtil, using a
 * single key and IV taken from a Base64 string given at construction. The Base64 ciphertexts are
 * joined into a URL-encoded key=value string. Each attribute is gathered and encrypted in its own
 * try block, so a failure only drops that attribute from the result.
 */
package com.lordara.moasign.client.sdk.biz;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lordara.core.util.Base64Util;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DevInfoManager {

	/**
	 * Each key ends in "=" so the encoded value can be appended directly after it.
	 */
	public static final String ENCRYPTED_USIM_UICC_INFO = "Encrypted_usim_uicc_Info_=";
	public static final String ENCRYPTED_CLIENT_IP_ADDRESS_INFO = "Encrypted_Client_IP_Address_Info=";
	public static final String ENCRYPTED_CLIENT_MAC_ADDRESS_INFO = "Encrypted_Client_MAC_Address_Info=";
	public static final String ENCRYPTED_CLIENT_GATEWAY_ADDRESS_INFO = "Encrypted_Client_Gateway_Address_Info=";
	public static final String ENCRYPTED_CLIENT_OS_INFO = "Encrypted_Client_OS_Info=";

	public final Context context;
	public final CryptoUtil cryptoUtil;
	
	/**
	 * Base64 of at least 32 bytes: the first 16 become the key and the next 16 the IV for every
	 * field.
	 */
	public final String keyIvBase64;
	public static final String OS_PREFIX = "Android ";
	
	public DevInfoManager(Context context, String keyIvBase64) {
		this.context = context;
		this.keyIvBase64 = keyIvBase64;
		cryptoUtil = new CryptoUtil();
	}
	
	/**
	 * Returns the first non-loopback address in the order NetworkInterface enumerates interfaces
	 * and their addresses; it may be IPv4 or IPv6. Returns null when none exists or the
	 * enumeration throws SocketException.
	 */
	public final InetAddress getLocalInetAddress(){
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            for (; networkInterfaces.hasMoreElements(); ){
            	NetworkInterface networkInterface = networkInterfaces.nextElement();
            	Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                for (; addresses.hasMoreElements(); ) {
                    InetAddress inetAddress = addresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()){
                    	IniSafeLog.debug("inetAddress.getHostAddress() : "+inetAddress.getHostAddress());
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException e) {
        	IniSafeLog.warn(e.toString());
        }
        return null ;

    }
	
	public String getEncDevInfo(byte[] encUSIMInfo) {
		byte[] keyIvBase64Byte = null;
		try {
			keyIvBase64Byte = Base64Util.decode(keyIvBase64.getBytes());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		byte[] iv = new byte[16];
		byte[] key = new byte[16];
		System.arraycopy(keyIvBase64Byte, 0, key, 0, 16);
		System.arraycopy(keyIvBase64Byte, 16, iv, 0, 16);
		
		StringBuffer buff = new StringBuffer();
		
		String encryptedLocalHost = null;
		try {
			InetAddress address = getLocalInetAddress();
			String localhost = address.getHostAddress();
			// Colons are removed, so an IPv6 address such as fe80::1 is encrypted as fe801. A null
			// address throws NullPointerException on the line above, and the catch turns that into
			// an omitted IP field.
			localhost = localhost.replaceAll(":", "");
			IniSafeLog.debug("localhost : " + localhost);
			if (localhost != null && !localhost.equals("")) {
				byte[] enc = cryptoUtil.doCipher(key, iv, localhost.getBytes());
				encryptedLocalHost = new String(Base64Util.encode(enc));
				IniSafeLog.debug("encrypt localhost : " + encryptedLocalHost);
			}
		} catch (Exception e) {
			IniSafeLog.warn(e.toString());
		}
		
		String encryptedMacAddress = null;
        try {
			WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			String macAddr = wifiInf.getMacAddress();
			IniSafeLog.debug("MacAddress: " + macAddr);
			if (macAddr != null && !macAddr.equals("")) {
				// The MAC is encrypted without separators, e.g. aa:bb:cc:dd:ee:ff becomes
				// aabbccddeeff.
				macAddr = macAddr.replaceAll(":", "");
				byte[] enc = cryptoUtil.doCipher(key, iv, macAddr.getBytes());
				encryptedMacAddress  = new String(Base64Util.encode(enc));
				IniSafeLog.debug("encrypt MacAddress: " + encryptedMacAddress);
			} 
		} catch (Exception e) {
			IniSafeLog.warn(e.toString());
			
		}
        
        String encryptedOSVersion = null;
	    try { // OS 정보 SEED 암호화
	    	// Only the API level is sent, e.g. "Android 28" on API level 28.
	    	String osInfo = OS_PREFIX + Build.VERSION.SDK_INT;
			byte[] enc = cryptoUtil.doCipher(key, iv, osInfo.getBytes());
	        encryptedOSVersion = new String(Base64Util.encode(enc));
			IniSafeLog.debug("encrypt osInfo : " + encryptedOSVersion);
	    }catch (Exception e) {
	    	IniSafeLog.warn(e.toString());
	    }
        
        String encryptedGateway = null;
        try {
			WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	        DhcpInfo wifiDhcp = wifiMan.getDhcpInfo();
	        int gatewayAddress = wifiDhcp.gateway;
	        // DhcpInfo keeps the gateway's first octet in the low byte, so octets are read from
	        // the low byte up: 0x0101A8C0 gives 192.168.1.1. A zero gateway is still encrypted and
	        // sent as 0.0.0.0.
	        String gateway = (gatewayAddress & 0xFF) + "." + ((gatewayAddress >> 8) & 0xFF) + "."
	                + ((gatewayAddress >> 16) & 0xFF) + "." + ((gatewayAddress >> 24) & 0xFF);
	        CryptoUtil cu = new CryptoUtil();
	        byte[] enc = cu.doCipher(key, iv, gateway.getBytes());
	        encryptedGateway = new String(Base64Util.encode(enc));

		} catch (Exception e) {
			IniSafeLog.warn(e.toString());
			
		}
        
        String encryptedUSIMInfo = null;
        if(encUSIMInfo != null){
			try {
				// The caller's bytes are encrypted as given; with null input the USIM field is
				// left out.
				byte[] enc = cryptoUtil.doCipher(key, iv, encUSIMInfo);
				encryptedUSIMInfo = new String(Base64Util.encode(enc));
			} catch (Exception e) {
				IniSafeLog.warn(e.toString());
				
			}
        }
		
        // Fields appear in the order IP, MAC, gateway, OS, USIM. The first three each end with
        // "&", the OS field has no trailing separator, and the USIM field supplies its own leading
        // "&". Each Base64 value passes through MoaSignURLEncoder with EUC-KR before it is
        // appended.
        if (encryptedLocalHost != null && !encryptedLocalHost.equals("")) {
			buff.append(ENCRYPTED_CLIENT_IP_ADDRESS_INFO);
			buff.append(MoaSignURLEncoder.encode(encryptedLocalHost, "EUC-KR"));
			buff.append("&");
		}
		if (encryptedMacAddress != null && !encryptedMacAddress.equals("")) {
			buff.append(ENCRYPTED_CLIENT_MAC_ADDRESS_INFO);
			buff.append(MoaSignURLEncoder.encode(encryptedMacAddress, "EUC-KR"));
			buff.append("&");
		}
		if (encryptedGateway != null && !encryptedGateway.equals("")) {
			buff.append(ENCRYPTED_CLIENT_GATEWAY_ADDRESS_INFO);
			buff.append(MoaSignURLEncoder.encode(encryptedGateway, "EUC-KR"));
			buff.append("&");
		}
		if (encryptedOSVersion != null && !encryptedOSVersion.equals("")) {
			buff.append(ENCRYPTED_CLIENT_OS_INFO);
			buff.append(MoaSignURLEncoder.encode(encryptedOSVersion, "EUC-KR"));
		}
		if (encryptedUSIMInfo != null && !encryptedUSIMInfo.equals("")) {
			buff.append("&");
			buff.append(ENCRYPTED_USIM_UICC_INFO);
			buff.append(MoaSignURLEncoder.encode(encryptedUSIMInfo, "EUC-KR"));
		}

		IniSafeLog.debug("단말 정보 " + buff.toString());
		return buff.toString();
	}
	
}
