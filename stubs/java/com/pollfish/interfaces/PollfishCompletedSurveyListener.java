// Stand-in for the Pollfish survey SDK's PollfishCompletedSurveyListener (not served by any registry).
package com.pollfish.interfaces;

import com.pollfish.classes.SurveyInfo;

public interface PollfishCompletedSurveyListener {
    void onPollfishSurveyCompleted(SurveyInfo surveyInfo);
}
