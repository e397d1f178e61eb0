// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad ever loads
// and no listener is ever called.
package com.facebook.ads;

public class AdError {
}
