package com.lordara.ssonapps.android.device;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.lordara.ssonapps.android.e.CryptoManager;

public class DeviceManager  {

	public static String getUniqueId(Application myapp) {
		
		// 안드로이드폰의 고유값을 사용한 ID 생성과정
		
		String result = null;
		
		StringBuilder builder = new StringBuilder();
		builder.append(Build.VERSION.RELEASE); // 버전 
		builder.append(Build.MODEL); // 사용자에게 가시화된 최종 사용자 디바이스 정보 
		builder.append(Build.PRODUCT); // 디바이스 이름
		builder.append(Build.VERSION.SDK); // SDK 버전
		builder.append(Settings.Secure.getString(myapp.getContentResolver(), Settings.Secure.ANDROID_ID)); // 안드로이드 ID
		
		try {
			result = CryptoManager.getInstance().getHasher("SHA256").digest(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return result;
	}
	
}
