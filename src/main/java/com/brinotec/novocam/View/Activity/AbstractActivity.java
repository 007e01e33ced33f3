/*
 * Base for the app's screens: it wraps the base context with ViewPump, turns on vector drawables
 * from resources, keeps the screen on and holds the window in sticky immersive full screen. It
 * also checks the storage, audio and camera permissions and requests only those still missing. The
 * class is abstract and leaves getViewForMessage from InfoMessage.MessageViewHolder to its
 * subclasses.
 */
package com.brinotec.novocam.View.Activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brinotec.novocam.App;
import com.brinotec.novocam.Util.InfoMessage;
import com.brinotec.novocam.Util.PermissionChecker;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Базовый класс, предоставляет основной функционал и шаблоны методов
 */
public abstract class AbstractActivity extends AppCompatActivity implements InfoMessage.MessageViewHolder, PermissionChecker {
    protected static final boolean DEBUG = App.DEBUG;

    /**
     * The four permissions that isPermissionGranted checks; all of them must be granted for it to
     * return true.
     */
    private final List<String> LIST_OF_PERMISSIONS = new ArrayList<String>(
            Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA)
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Полноэкранный режим ImmersiveMode
     */
    protected void hideSystemUI_STICKY(){
        // Sticky mode lets a swipe show the bars for a while, after which they hide again without
        // the app having to react.
        getWindow().getDecorView().setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide nav bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // Sticky immersive mode
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again each time the screen comes back to the front. onWindowFocusChanged also
        // reapplies it when focus returns, for example after a dialog or the permission prompt
        // closes.
        hideSystemUI_STICKY();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added in onStart so the screen doesn't dim or lock while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void runOnUI(Runnable runnable){
        // Hands the runnable to the app-wide handler with a delay of zero.
        App.getHandlerApp().doTask(runnable, 0L);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI_STICKY();
        }
    }

    @Override
    public boolean isPermissionGranted() {
        // Example: with storage already granted but audio and camera not, only RECORD_AUDIO and
        // CAMERA are requested and false is returned.
        ArrayList<String> needPermission = new ArrayList<>();
        for (String permissions: LIST_OF_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permissions)
                    != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(permissions);
            }
        }
        if (needPermission.isEmpty()){
            return true;
        }
        // запрашиваем разрешение
        ActivityCompat.requestPermissions(this,
                needPermission.toArray(new String[]{}),
                1);
        // The answer arrives later through onRequestPermissionsResult, which only forwards it to
        // super here, so a caller learns the outcome by calling this method again.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so its interceptors can act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
