/*
 * Serializable child node of an in-app layout, held in IAdContent's children list. It carries a
 * type, a tag, an action, a style and an asset block. All of these are plain get/set fields with
 * no checks and are null when unset.
 */
package com.syrira.syriraSDK.loyalty.model.iad;

import java.io.Serializable;

public class IAdChild implements Serializable {
    private String type;
    private String tag;
    private IAdAction action;
    private IAdStyle style;
    private IAdAsset assets;

    public IAdAction getAction() {
        return action;
    }

    public IAdAsset getAssets() {
        return assets;
    }

    public IAdStyle getStyle() {
        return style;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public void setAction(IAdAction action) {
        this.action = action;
    }

    public void setAssets(IAdAsset assets) {
        this.assets = assets;
    }

    public void setStyle(IAdStyle style) {
        this.style = style;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints type, tag, style, assets and action in that order, using each part's own toString.
     */
    @Override
    public String toString() {
        return "IAdChild{" +
                "type='" + type + '\'' +
                ", tag='" + tag + '\'' +
                ", style=" + style +
                ", assets=" + assets +
                ", action=" + action +
                '}';
    }
}
