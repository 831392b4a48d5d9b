// Stand-in for the Pollfish survey SDK's PollfishOpenedListener (not served by any registry).
package com.pollfish.interfaces;

public interface PollfishOpenedListener {
    void onPollfishOpened();
}
