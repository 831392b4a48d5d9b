// Stand-in for the Pollfish survey SDK's PollfishReceivedSurveyListener (not served by any registry).
package com.pollfish.interfaces;

import com.pollfish.classes.SurveyInfo;

public interface PollfishReceivedSurveyListener {
    void onPollfishSurveyReceived(SurveyInfo surveyInfo);
}
