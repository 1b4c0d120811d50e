// Stand-in for the ad library's request type: no ad service exists here.
package com.google.android.gms.a;

public class d {
}
