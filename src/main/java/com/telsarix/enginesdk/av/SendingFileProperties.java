package com.telsarix.enginesdk.av;

/** Whether the files in which malware is found may be kept and sent to the sample server. */
public class SendingFileProperties {

    private final boolean allowed;

    public SendingFileProperties(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isAllowed() {
        return allowed;
    }
}
