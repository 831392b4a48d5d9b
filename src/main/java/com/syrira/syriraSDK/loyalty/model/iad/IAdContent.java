/*
 * Serializable top-level node of an in-app layout: type, tag, name, style, an asset block and a
 * list of IAdChild nodes. It only stores what it is given; no field is checked or defaulted.
 */
package com.syrira.syriraSDK.loyalty.model.iad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IAdContent implements Serializable {
    private String type;
    private String tag;
    private String name;
    private IAdStyle style;
    private IAdAsset assets;
    /**
     * Starts null and stays null until setChildren is called, so callers of getChildren must
     * handle null as well as an empty list.
     */
    private List<IAdChild> children = null;

    public IAdAsset getAssets() {
        return assets;
    }

    public List<IAdChild> getChildren() {
        return children;
    }

    public String getName() {
        return name;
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

    public void setAssets(IAdAsset assets) {
        this.assets = assets;
    }

    /**
     * Takes an ArrayList, while the field and getter use List. The list is stored by reference,
     * not copied, so later changes made by the caller show through getChildren.
     */
    public void setChildren(ArrayList<IAdChild> children) {
        this.children = children;
    }

    public void setName(String name) {
        this.name = name;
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

    @Override
    public String toString() {
        return "IAdContent{" +
                "type='" + type + '\'' +
                ", tag='" + tag + '\'' +
                ", name='" + name + '\'' +
                ", style=" + style +
                "', assets=" + assets +
                "', children=" + children +
                '}';
    }
}
