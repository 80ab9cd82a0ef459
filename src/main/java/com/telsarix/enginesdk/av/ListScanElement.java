package com.telsarix.enginesdk.av;

/** A folder to scan, or the installed applications when the folder is null or empty. */
public class ListScanElement {

    private final String targetDirectory;
    private final int scanScope;
    private final boolean recursiveScan;
    private final int cloudScanType;

    /**
     * @param scanScope AntiVirus.SCAN_SCOPE
     * @param recursiveScan the sub-folders are scanned too
     * @param cloudScanType AntiVirus.CLOUD_SCAN_TYPE
     */
    public ListScanElement(String targetDirectory, int scanScope, boolean recursiveScan, int cloudScanType) {
        this.targetDirectory = targetDirectory;
        this.scanScope = scanScope;
        this.recursiveScan = recursiveScan;
        this.cloudScanType = cloudScanType;
    }

    public String getTargetDirectory() {
        return targetDirectory;
    }

    public int getScanScope() {
        return scanScope;
    }

    public boolean isRecursiveScanOn() {
        return recursiveScan;
    }

    public int getCloudScanType() {
        return cloudScanType;
    }

    @Override
    public String toString() {
        return "[dir:" + targetDirectory + "][scope:" + scanScope + "][recursive:" + recursiveScan + "][cloud:"
                + cloudScanType + "]";
    }
}
