package com.syrira.syriraSDK.loyalty.model.iad;

import java.io.Serializable;

/**
 * Position of an IAd layout node; nothing reads its values yet.
 */
public class IAdPosition implements Serializable {
}
