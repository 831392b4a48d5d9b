package com.syrira.syriraSDK.loyalty.base.wrappers.flowLayout;

/**
 * Where FlowLayoutManager puts a line's items: DEFAULT fills each line from the start side.
 */
public enum FlowAlignment {
    /**
     * The only alignment. The start side follows the layout's RTL direction.
     */
    DEFAULT
}
