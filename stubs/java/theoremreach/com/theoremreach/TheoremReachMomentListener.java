// Stand-in for the TheoremReach survey SDK's moment survey callback (not served by any registry); the stand-in has no moment surveys.
package theoremreach.com.theoremreach;

public interface TheoremReachMomentListener {
}
