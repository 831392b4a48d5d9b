// Stand-in for the Pollfish survey SDK's PollfishClosedListener (not served by any registry).
package com.pollfish.interfaces;

public interface PollfishClosedListener {
    void onPollfishClosed();
}
