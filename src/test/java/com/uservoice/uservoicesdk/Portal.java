package com.uservoice.uservoicesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.teltario.rcamera.component.UserFeedback;
import com.teltario.rcamera.server.PortalServer;
import com.uservoice.uservoicesdk.activity.PortalActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the portal as the settings row opens it, against the server stand-in. */
final class Portal {
    private Portal() {
    }

    static PortalServer server() throws Exception {
        return PortalServer.shared();
    }

    /** Opens the portal as "Feedback and help" does. */
    static ActivityController<PortalActivity> open() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        new UserFeedback(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PortalActivity.class, intent).setup().visible();
    }

    /** Runs the main looper until the condition holds, while the server answers. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
