package com.syrira.syriraSDK.loyalty.model.iad;

import java.io.Serializable;

/**
 * Size of an IAd layout node; nothing reads its values yet.
 */
public class IAdSize implements Serializable {
}
