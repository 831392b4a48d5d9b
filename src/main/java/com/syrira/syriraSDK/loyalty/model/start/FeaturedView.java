/*
 * Combines a Bubble, a Container and a type string into one featured view description.
 */
package com.syrira.syriraSDK.loyalty.model.start;

public class FeaturedView {

    private Bubble bubble;
    private Container container;
    private String type;


    public Bubble getBubble() {
        return bubble;
    }

    public Container getContainer() {
        return container;
    }

    public String getType() {
        return type;
    }

    public void setBubble(Bubble bubble) {
        this.bubble = bubble;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Nests the Bubble's and Container's own toString output inside its braces, quoting only the
     * type; a null bubble or container prints as null.
     */
    @Override
    public String toString() {
        return "FeaturedView{" +
                "type='" + type + '\'' +
                ", bubble=" + bubble +
                ", container=" + container +
                '}';
    }
}
