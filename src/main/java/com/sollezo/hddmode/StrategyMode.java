/*
 * Two strategy modes; unlike ForceMode it has no AUTO value.
 */
package com.sollezo.hddmode;

public enum StrategyMode {
    CONSERVATIVE, AGGRESSIVE
}
