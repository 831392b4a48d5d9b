package com.syrira.syriraSDK.loyalty.model.start;

import java.util.HashMap;

/**
 * Which main menu sections to show, by section name ("WP_EARN_POINTS", "WP_LOY_POINTS",
 * "WP_SPENT_POINTS"); empty shows them all.
 */
public class UISections extends HashMap<String, Boolean> {
}
