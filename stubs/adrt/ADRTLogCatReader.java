/*
 * Stand-in for the on-device IDE's log hook, a host tool that is not part of this app and can't be
 * had here. The activities call onContext when they start; this stand-in takes the call and does
 * nothing with it.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String ideId) {
    }
}
