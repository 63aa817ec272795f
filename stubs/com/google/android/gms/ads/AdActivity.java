// Stands in for the Google Mobile Ads SDK.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
