/*
 * Reports whether the Android package that stands for a named browser is absent from the processes
 * ActivityManager lists as running. isBrowserDied turns the browser name into one package and
 * gathers the package names of every running process into a list. It answers by list membership,
 * reaching the system service through the Context given at construction.
 */
package com.lordara.moasign.client.sdk.biz;

import android.app.ActivityManager;
import android.content.Context;

import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrowserChecker {
    
    public Context context = null;
    
    public BrowserChecker(Context context){
        this.context = context;
    }
    
    public boolean isBrowserDied(String browserName){
        
        boolean resultFlag = false;

        String packageCtl = "";
        // Names are compared case-sensitively and must not be null. "MSIE", "Safari" and any
        // unrecognised name all map to com.android.browser.
        if(browserName.equals("Chrome")){
            packageCtl = "com.android.chrome";
        }else if(browserName.equals("MSIE")){
            packageCtl = "com.android.browser";
        }else if(browserName.equals("Firefox")){
            packageCtl = "org.mozilla.firefox";
        }else if(browserName.equals("Opera")){
            packageCtl = "com.opera.browser";
        }else{
            // Safari and any other browser
            packageCtl = "com.android.browser";
        }
        
        ArrayList<String> runningPackage = new ArrayList<String>();
        
        ActivityManager actMng = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = actMng.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo>iter = list.iterator();
        
        while(iter.hasNext()) {
            ActivityManager.RunningAppProcessInfo processInfo = iter.next();
            String[] pkgNames = processInfo.pkgList;
            for ( String packageName : pkgNames )
            {
                IniSafeLog.debug("packageName: "+packageName);
                // Two other packages are renamed before they are stored, so they count as the
                // browser package they stand in for. For example, a running
                // com.sec.android.app.sbrowser makes a "Chrome" query report false.
                if("com.google.android.browser".equals(packageName)){
                    packageName = "com.android.browser";
                }else if("com.sec.android.app.sbrowser".equals(packageName)){
                    packageName = "com.android.chrome";
                }
                runningPackage.add(packageName);
            }

        }

        // true means the package was not found, e.g. no running process lists com.android.chrome
        // for a "Chrome" query.
        if ( !runningPackage.contains(packageCtl) ){
            resultFlag = true;
        } else {
            resultFlag = false;
        }

        return resultFlag;
    }

}
