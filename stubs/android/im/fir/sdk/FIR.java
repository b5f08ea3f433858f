// Stand-in for the FIR crash-report SDK: reports nothing.
package im.fir.sdk;

import android.app.Application;

public class FIR {

    public static void init(Application application) {
    }
}
