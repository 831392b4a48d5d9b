package com.syrira.syriraSDK.utils.json.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that is reached by reflection and must keep its name.
 */
@Retention(RetentionPolicy.CLASS)
public @interface ReflectionKeep {
}
