// Stand-in for the ad network SDK's Ad type (no ad service can be reached here).
package com.google.ads;

public interface Ad {
}
