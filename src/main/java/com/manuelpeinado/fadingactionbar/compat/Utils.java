/*
 * Returns the pixel height of the default display, obtained through the window manager system
 * service of the given context.
 */
package com.manuelpeinado.fadingactionbar.compat;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class Utils {
    public static int getDisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height;
        height = display.getHeight();
        return height;
    }

}
