package lorvolin.mod.faeb8f;

import a2605fba28f8da6.a16b14cf8d764d7.a05bc8a48e8405d;
import a2605fba28f8da6.a16b14cf8d764d7.ada3ee2fe0736a2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class Recovery extends Activity {
    final int flags;

    public static float screenRefreshRate;
    public static int screenHeight;
    public static int screenWidth;

    public Recovery() {
        flags = 7943;
    }

    private void afterRecovery() {
        Intent intent = new Intent(getPackageName() + ".StartApp");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a05bc8a48e8405d.ae134c859e4d60f(this);
        ada3ee2fe0736a2.ae4c10711687a8c(getApplication());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setTheme(android.R.style.Theme_Material_NoActionBar);
        else
            setTheme(android.R.style.Theme_Holo_NoActionBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenRefreshRate = getWindowManager().getDefaultDisplay().getRefreshRate();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        System.loadLibrary("LORVOLIN");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            Display display = getWindowManager().getDefaultDisplay();
            screenRefreshRate = display.getRefreshRate();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }
}
