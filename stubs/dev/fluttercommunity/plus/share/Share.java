// Stand-in for the Flutter share plugin's Share (not served here): it only holds what the host hands it.
package dev.fluttercommunity.plus.share;

import android.app.Activity;
import android.content.Context;

public class Share {
    public final Context context;
    public Activity activity;

    public Share(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}
