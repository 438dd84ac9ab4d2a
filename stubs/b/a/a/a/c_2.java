// Stand-in for the crash-reporting SDK's entry point (not served by any registry here).
// It starts each kit it is given with the application context.
package b.a.a.a;

import android.content.Context;

public final class c_2 {

    /**
     * A part of the SDK that runs once started.
     */
    public interface Kit {
        void start(Context context);
    }

    private c_2() {
    }

    public static void a(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.start(context.getApplicationContext());
        }
    }
}
