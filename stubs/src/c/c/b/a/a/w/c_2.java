// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.a.w;

import com.google.android.gms.ads.initialization.InitializationStatus;

public interface c_2 {
    void a(InitializationStatus status);
}
