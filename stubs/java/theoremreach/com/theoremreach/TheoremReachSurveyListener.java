// Stand-in for the TheoremReach survey SDK's reward center callback (not served by any registry).
package theoremreach.com.theoremreach;

public interface TheoremReachSurveyListener {
    void onRewardCenterClosed();
    void onRewardCenterOpened();
}
