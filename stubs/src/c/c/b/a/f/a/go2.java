// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.f.a;

import android.content.Context;

import c.c.b.a.a.w.c_2;

import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;

public class go2 {
    private static go2 instance;

    public final Object b = new Object();
    public boolean d;
    public boolean e;
    public final ArrayList<c_2> a_4 = new ArrayList<>();
    public zm2 c_4;
    public Object g = new Object();
    public ho2 h;

    public static synchronized go2 e() {
        if (instance == null) {
            instance = new go2();
        }
        return instance;
    }

    public InitializationStatus a() {
        return new InitializationStatus() {
        };
    }

    public String b() {
        return "";
    }

    public void d(Context context) {
        c_4 = new zm2();
    }

    public class a {
        public a(Object unused) {
        }
    }
}
