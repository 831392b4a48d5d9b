// Stand-in for the TheoremReach survey SDK's reward callback (not served by any registry).
package theoremreach.com.theoremreach;

public interface TheoremReachRewardListener {
    void onReward(int amount);
}
