// Stand-in for the Pollfish survey SDK's PollfishUserRejectedSurveyListener (not served by any registry).
package com.pollfish.interfaces;

public interface PollfishUserRejectedSurveyListener {
    void onUserRejectedSurvey();
}
