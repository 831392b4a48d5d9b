// Stand-in for the Enhance host's rewarded ad placements: the ones the adapters use.
package com.sysafen.enhance.sdks.implementation.rewarded;

public enum Placement {
    ANY,
    NEUTRAL
}
