package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * One section of the home card ("HeaderSection", "CardsCarouselSection", "HowToSection",
 * "ChipsCarouselSection", "FeaturedSection") and its components.
 */
public class Section {
    /**
     * Holds one of the section names listed above; the components are read according to it.
     */
    private String type;
    private List<SectionComponent> components;

    public String getType() {
        return type;
    }

    public List<SectionComponent> getComponents() {
        return components;
    }

    @Override
    public String toString() {
        return "Section{" +
                "type='" + type + '\'' +
                ", components=" + components +
                '}';
    }
}
