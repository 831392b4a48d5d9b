package com.syrira.syriraSDK.loyalty.model.localization;

import java.util.HashMap;

/**
 * A value per language code ("en", "de", ...), as the server sends it: {"en": "Rewards"}.
 */
public class Localized<T> extends HashMap<String, T> {
}
