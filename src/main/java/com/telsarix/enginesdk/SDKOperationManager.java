package com.telsarix.enginesdk;

/**
 * The scan features that the product allows: 1 PUA scan, 2 targets other than installed apps,
 * 4 recursive scan, 8 cloud scan. None is allowed until the Updater, once the licence is valid,
 * sets the flag that the product code gives.
 */
final class SDKOperationManager {

    private static final SDKOperationManager INSTANCE = new SDKOperationManager();

    private volatile int operationFlag = 0;

    static SDKOperationManager getInstance() {
        return INSTANCE;
    }

    boolean isAllowedOperation(int operation) {
        return (operationFlag & operation) == operation;
    }

    void setOperationFlag(int operationFlag) {
        this.operationFlag = operationFlag;
    }
}
