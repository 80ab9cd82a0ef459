/*
 * Holds fixed product identity strings. printProductInfo writes them as one multi-line banner to
 * the Android log at info level, stamped with the local time at the moment it is called.
 */
package com.lordara.moasign.client.sdk;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Class ProductInfo.
 */
public class ProductInfo {

  /** 제품명 */
  public static final String PRODUCT_NAME         = "MoaSign S Client SDK";

  /** 제품약어명 */
  public static final String PRODUCT_SHORT_NAME   = "";

  /** 버전 */
  public static final String PRODUCT_VERSION      = "1.1.10";

  /** 업데이트 날짜 */
  public static final String PRODUCT_UPDATE_DATE  = "2018/09/13";

  /** 컴파일 제품명 */
  public static final String PRODUCT_CODE_NAME    = "INISAFE_MoaSign_S_Client_SDK(J)";

  /**
  * 모듈 로딩시 Product 정보를 출력한다.
  */
  public static void printProductInfo() {

    // The pattern puts a space, not a colon, between minutes and seconds, so the time part prints
    // like "14:05 09".
    SimpleDateFormat sdft = new SimpleDateFormat("yyyy/MM/dd HH:mm ss");
    Date date = new Date();
    StringBuffer buff = new StringBuffer();
    // The version line gets the suffix " release" only when PRODUCT_NAME contains "SDK", which the
    // current name does, so it reads "1.1.10 release".
    buff.append("\n")
         .append("\n" + "***************************************************")
         .append("\n" + "* EXAMPLECO PRODUCT INFO")
         .append("\n" + "***************************************************")
         .append("\n" + "- Product : " + PRODUCT_NAME)
         .append("\n" + "- Version : " + PRODUCT_VERSION + (( PRODUCT_NAME.contains("SDK") ) ? " release" : "") )
         .append("\n" + "- Build Date :" + PRODUCT_UPDATE_DATE)
         .append("\n" + "- Current Time : "+ sdft.format(date))
         .append("\n" + "***************************************************")
         .append("\n" + "* Copyright(c) 1997-2013 by EXAMPLECO")
         .append("\n" + "===================================================")
         .append("\n\n");
    // The banner starts with two newlines, so in the log output it begins on its own line below
    // the tag "ProductInfo".
    Log.i("ProductInfo", buff.toString());
  }

}
