// Stand-in for the TapResearch survey SDK's survey wall callback (not served by any registry).
package com.tapr.sdk;

public interface SurveyListener {
    void onSurveyWallOpened();
    void onSurveyWallDismissed();
}
