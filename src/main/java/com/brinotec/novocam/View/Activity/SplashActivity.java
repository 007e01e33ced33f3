/*
 * Starts MainActivity and finishes at once in onCreate, so this screen leaves the back stack and
 * Back from the camera screen does not return to it.
 */
package com.brinotec.novocam.View.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: opens the camera screen and closes itself.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
