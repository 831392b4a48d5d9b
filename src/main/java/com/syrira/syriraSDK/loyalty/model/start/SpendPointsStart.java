package com.syrira.syriraSDK.loyalty.model.start;

/**
 * The theme's spend points part; nothing reads its values.
 */
public class SpendPointsStart {
}
