// Stand-in for the Enhance host's copy of the support annotations (not served by any registry): @Nullable.
package fgl.android.support.annotation;

public @interface Nullable {
}
