// Stand-in for AdMob (com.google.ads.AdRequest): carries nothing.
package com.google.ads;

public class AdRequest
{
}
