// Stand-in for the Ogury ad SDK's reward (not served by any registry): its name and value.
package io.presage.common.network.models;

public class RewardItem {

    private final String name;
    private final String value;

    public RewardItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
