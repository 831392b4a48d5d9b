// Stand-in for the Enhance host's reward types: the one the adapters grant.
package com.sysafen.enhance.sdks.implementation.rewarded;

public enum RewardType {
    ITEM
}
