package com.sannee.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class IntentUtil {

    /**
     * Opens cls. With reuse, a running instance of cls is brought back (the screens above it
     * close) and gets the new intent through onNewIntent; otherwise a new instance opens.
     */
    public static void redirect(Context context, Class<?> cls, boolean reuse, Bundle bundle) {
        redirect(context, cls, reuse, bundle, false);
    }

    /**
     * As above; finish closes the calling activity too.
     */
    public static void redirect(Context context, Class<?> cls, boolean reuse, Bundle bundle,
                                boolean finish) {
        Intent intent = new Intent(context, cls);
        if (reuse) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * context must be an Activity; the result comes back to its onActivityResult.
     */
    public static void startActivityForResut(Context context, Class<?> cls, Bundle bundle,
                                             int requestCode) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
