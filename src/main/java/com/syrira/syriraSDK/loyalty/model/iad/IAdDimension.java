package com.syrira.syriraSDK.loyalty.model.iad;

import java.io.Serializable;

/**
 * Padding or margin of an IAd layout node; nothing reads its values yet.
 */
public class IAdDimension implements Serializable {
}
