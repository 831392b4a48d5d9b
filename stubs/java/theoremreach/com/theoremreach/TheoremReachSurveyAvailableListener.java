// Stand-in for the TheoremReach survey SDK's survey availability callback (not served by any registry).
package theoremreach.com.theoremreach;

public interface TheoremReachSurveyAvailableListener {
    void theoremreachSurveyAvailable(boolean available);
}
