// Stand-in for AdMob (com.google.ads.AdActivity): declared in the manifest, shows nothing.
package com.google.ads;

import android.app.Activity;

public class AdActivity extends Activity
{
}
