// Stand-in for a helper of the app protector in front of the loader screen (lorvolin Recovery).
// The real class belongs to the protector and can't be had; this one does nothing, so the screen
// can open. Nothing of the original is decoded or reproduced.
package a2605fba28f8da6.a16b14cf8d764d7;

import android.app.Application;

public final class ada3ee2fe0736a2 {
    public static void ae4c10711687a8c(Application application) {
    }
}
