package com.telsarix.enginesdk.up;

public class UpdateResult {

    private int lastStep;

    /** The last Updater.UPDATE_STEP that the update reached, 0 for none. */
    public int getLastStep() {
        return lastStep;
    }

    void setLastStep(int lastStep) {
        this.lastStep = lastStep;
    }
}
