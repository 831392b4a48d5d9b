// Stand-in for the TapResearch survey SDK's placement callback (not served by any registry).
package com.tapr.sdk;

public interface PlacementListener {
    void onPlacementReady(TRPlacement placement);
}
