// Stand-in for the Enhance host's overlay ad adapter base: the adapters only read its metadata helper.
package com.sysafen.enhance.sdks.implementation;

public abstract class OverlayAdSdk extends CommonSdk {
}
