package com.telsarix.enginesdk.rc;

/** The result of a root check: the option bit of the rule that found root, 0 when none did. */
public class RootCheckInfo {

    private int ruleID;

    public int getRuleID() {
        return ruleID;
    }

    public void setRuleID(int ruleID) {
        this.ruleID = ruleID;
    }
}
