/*
 * Launches the app as a user would, prints the visible view tree of the screen it reaches, then
 * checks that the camera fragment shows its placeholder with its controls disabled and no camera
 * attached. It also checks that the app's handlers exist, that the width setting is 1920 and that
 * the service is bound exactly once.
 */
package com.brinotec.novocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotec.novocam.Util.MainSettings;
import com.brinotec.novocam.View.Activity.MainActivity;
import com.brinotec.novocam.View.Fragment.CameraFragment;

import org.junit.Test;

/** The start, as the README's start command runs it; it prints the screen it reaches. */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheCameraScreenWithTheServiceBound() {
        MainActivity activity = startApp();
        View root = activity.findViewById(android.R.id.content);
        System.out.println("Screen reached: " + activity.getClass().getSimpleName());
        print(root, "  ");

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CameraFragment);
        assertEquals(View.VISIBLE, root.findViewById(R.id.camera_placeholder).getVisibility());
        // With no camera attached, the settings, record, photo and microphone buttons are all
        // disabled.
        for (int id : new int[]{R.id.btn_pref, R.id.btn_rec, R.id.btn_photo, R.id.btn_mic}) {
            assertFalse(root.findViewById(id).isEnabled());
        }
        assertNotNull(App.getFileHandler());
        assertNotNull(App.getResHandler());
        assertEquals(1920, MainSettings.get().getWidth());
        assertTrue(shadowOf(app).getBoundServiceConnections().size() == 1);
    }

    /**
     * Walks the tree depth first and skips any view that isn't VISIBLE, along with its children.
     * Each line adds two spaces of indent per level and shows the class, the resource name, quoted
     * text for TextViews and "(disabled)" where it applies.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id (View.NO_ID is -1) get an empty name, because getResourceEntryName
        // throws for ids it can't resolve.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + (view.isEnabled() ? "" : " (disabled)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
