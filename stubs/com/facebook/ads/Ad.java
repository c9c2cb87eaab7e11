// Stand-in for the Facebook Audience Network SDK interface Ad: no ad ever loads.
package com.facebook.ads;

public interface Ad {
}
