// Stand-in for the Pollfish survey SDK's PollfishUserNotEligibleListener (not served by any registry).
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener {
    void onUserNotEligible();
}
