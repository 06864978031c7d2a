/*
 * Stand-in for the Tingyun (NBS) APM agent's BitmapFactory instrumentation: the agent can't be
 * had. Its calls only hand on to the platform's BitmapFactory.
 */
package com.networkbench.agent.impl.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NBSBitmapFactoryInstrumentation {
    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
