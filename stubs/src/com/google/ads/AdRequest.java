// Stand-in for the legacy AdMob SDK's com.google.ads.AdRequest (not served by any registry).
package com.google.ads;

public class AdRequest {
}
