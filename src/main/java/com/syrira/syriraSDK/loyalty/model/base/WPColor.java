package com.syrira.syriraSDK.loyalty.model.base;

import java.io.Serializable;

/**
 * Colour asset; the colours themselves sit in its style (getStyle().getColor()).
 */
public class WPColor extends WPAsset implements Serializable {
}
