// Stand-in for the Pollfish survey SDK's PollfishSurveyNotAvailableListener (not served by any registry).
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {
    void onPollfishSurveyNotAvailable();
}
