/*
 * Hosts the camera fragment in the activity's content area, opens the settings and info screens on
 * request, and passes the hardware camera and record keys to that fragment's togglePicture and
 * toggleRecording.
 */
package com.brinotec.novocam.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.brinotec.novocam.View.Fragment.CameraFragment;

/**
 * Camera screen: hosts CameraFragment and hands it the camera and record keys.
 */
public class MainActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, CameraFragment.newInstance())
                    .commit();
        }
    }

    public void startSettingActivity() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void startInfoActivity() {
        startActivity(new Intent(this, InfoActivity.class));
    }

    @Override
    public View getViewForMessage() {
        return findViewById(android.R.id.content);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment is looked up on every key press, so the key reaches the instance restored
        // after recreation.
        CameraFragment fragment = (CameraFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                fragment.togglePicture();
                // Returning true consumes the key so the system does not also act on it. Every
                // other key goes to the default handling.
                return true;
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                fragment.toggleRecording();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
