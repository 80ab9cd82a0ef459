package com.telsarix.enginesdk.av;

/** One file to scan. */
public class SingleScanElement {

    private final String targetPath;
    private final int scanScope;
    private final boolean installed;
    private final boolean recursiveScan;
    private final int cloudScanType;

    /**
     * @param scanScope AntiVirus.SCAN_SCOPE
     * @param installed the file is an installed application's package
     * @param recursiveScan the files inside an archive are scanned too
     * @param cloudScanType AntiVirus.CLOUD_SCAN_TYPE
     */
    public SingleScanElement(String targetPath, int scanScope, boolean installed, boolean recursiveScan,
            int cloudScanType) {
        this.targetPath = targetPath;
        this.scanScope = scanScope;
        this.installed = installed;
        this.recursiveScan = recursiveScan;
        this.cloudScanType = cloudScanType;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public int getScanScope() {
        return scanScope;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isRecursiveScanOn() {
        return recursiveScan;
    }

    public int getCloudScanType() {
        return cloudScanType;
    }

    @Override
    public String toString() {
        return "[path:" + targetPath + "][scope:" + scanScope + "][installed:" + installed + "][recursive:"
                + recursiveScan + "][cloud:" + cloudScanType + "]";
    }
}
