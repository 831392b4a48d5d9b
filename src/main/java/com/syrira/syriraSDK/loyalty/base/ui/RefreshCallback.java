package com.syrira.syriraSDK.loyalty.base.ui;

import com.syrira.syriraSDK.loyalty.base.listener.RefreshAction;

/**
 * What a BaseActivity screen does once its layout is up: the RefreshAction of the loyalty screens.
 */
public interface RefreshCallback extends RefreshAction {
}
