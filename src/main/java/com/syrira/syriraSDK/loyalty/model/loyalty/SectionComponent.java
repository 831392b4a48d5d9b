package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * One component of a section: its name (such as "TOTAL_POINTS") and the ids of the offers it
 * shows.
 */
public class SectionComponent {
    private String name;
    /**
     * Data is static, so a JSON parser can build it without a SectionComponent instance.
     */
    private Data data;

    public String getName() {
        return name;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SectionComponent{" +
                "name='" + name + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * The component's data: offer ids.
     */
    public static class Data {
        /**
         * Null unless the payload sets it.
         */
        private List<String> ids;

        public List<String> getIds() {
            return ids;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "ids=" + ids +
                    '}';
        }
    }
}
