package com.syrira.syriraSDK.loyalty.model.base;

import java.io.Serializable;

/**
 * Margin part of a WPStyle; nothing reads its values.
 */
public class WPMargin implements Serializable {
}
