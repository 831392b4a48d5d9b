package com.syrira.syriraSDK.loyalty.model.iad;

import java.io.Serializable;

/**
 * What a button of an IAd layout does; nothing reads its values yet.
 */
public class IAdAction implements Serializable {
}
