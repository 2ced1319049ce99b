/*
 * Turns camera and settings activity into Google Analytics event hits: each add method fills a
 * category, action and label triple and appends it to sendList, and send() builds one EventBuilder
 * hit per queued triple on mTracker. Besides creating the tracker, start() sends an app-view hit
 * under the screen name "RemoteCamera" and reports activity start, while stop() reports the
 * matching activity stop. addDatail() with no arguments reads the CameraModel at call time, so it
 * records the camera state as of that moment, not as of send().
 */
package com.teltario.rcamera.util;

import android.hardware.Camera;
import android.util.Log;

import com.teltario.rcamera.RCameraActivity;
import com.teltario.rcamera.model.CameraModel;
import com.teltario.rcamera.settings.SettingsItem;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues analytics events in memory and sends them in one batch from send(), which empties the
 * queue. start() must run first, because it creates mTracker, which send() uses.
 */
public class GATracker {

    private static final String TAG = "RCamera-" + "GATracker";

    /**
     * Passed to GoogleAnalytics as the Context and reported as the activity in start() and stop().
     */
    private RCameraActivity mApp;
    /**
     * Read only by the no-argument addDatail(), through getCameraTypeText() and
     * getCameraSizeText().
     */
    private CameraModel mModel;

    public GATracker(RCameraActivity App, CameraModel mCameraModel) {
        this.mModel = mCameraModel;
        this.mApp = App;
    }

    public void start() {
        // Replaces any earlier tracker, so calling start() twice leaves send() using the newer
        // one.
        mTracker = GoogleAnalytics.getInstance(mApp).newTracker("UA-00000000-0");
        mTracker.setScreenName("RemoteCamera");
        // Sent at once rather than queued, and after the screen name is set so that this view hit
        // carries it.
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        GoogleAnalytics.getInstance(mApp).reportActivityStart(mApp);
    }

    public void stop() {
        GoogleAnalytics.getInstance(mApp).reportActivityStop(mApp);
    }

    /**
     * The parameter names differ from the fields they fill: device becomes category, category
     * becomes action and watch becomes label.
     */
    public void addDatailDevice(String device, String category, String watch) {
        GADetail detail = new GADetail();
        detail.category = device;
        detail.action = category;
        detail.label = watch;
        Log.v(TAG, String.format("GATracker::addDatail(): %s - %s - %s", detail.category,
                detail.action, detail.label));
        this.sendList.add(detail);
    }

    public void addDatail() {

        GADetail detail = new GADetail();
        // e.g. a front camera in AUTO mode with a 1920x1080 picture size queues "Front_Camera" and
        // "1920x1080".
        detail.category = getCameraTypeText();
        detail.action = "Catpure";
        detail.label = getCameraSizeText();
        Log.v(TAG, String.format("GATracker::addDatail(): %s - %s - %s", detail.category,
                detail.action, detail.label));
        this.sendList.add(detail);
    }

    public void addDatail(SettingsItem item, boolean isEnable) {
        String action = null;
        String label = null;

        // The three toggles map isEnable to "On" or "Off"; tutorial, user feedback and about carry
        // an empty label; any other type is queued as "Unknown"/"Unknown" rather than dropped.
        switch (item.getType()) {
        case LOCATION:
            action = "Location services";
            if (isEnable) {
                label = "On";
            }
            else {
                label = "Off";
            }
            break;

        case TWIST_WATCH_TO_SHOT:
            action = "Twist wrist to capture";
            if (isEnable) {
                label = "On";
            }
            else {
                label = "Off";
            }
            break;

        case MUTE_SOUND:
            action = "Camera Sound";
            if (isEnable) {
                label = "On";
            }
            else {
                label = "Off";
            }
            break;

        case TUTORIAL:
            action = "Tutorial";
            label = "";
            break;

        case USER_FEEDBACK:
            action = "User feedback";
            label = "";
            break;

        case ABOUT:
            action = "About";
            label = "";
            break;

        default:
            action = "Unknown";
            label = "Unknown";
            break;
        }

        GADetail detail = new GADetail();
        // Every item passed here is queued under the "Setting" category, whatever its type.
        detail.category = "Setting";
        detail.action = action;
        detail.label = label;
        Log.v(TAG, String.format("GATracker::addDatail(): %s - %s - %s", detail.category,
                detail.action, detail.label));
        this.sendList.add(detail);
    }

    public void addDatail(String category, String action, String label) {
        GADetail detail = new GADetail();
        detail.category = category;
        detail.action = action;
        detail.label = label;
        Log.v(TAG, String.format("GATracker::addDatail(): %s - %s - %s", detail.category,
                detail.action, detail.label));
        this.sendList.add(detail);
    }

    /**
     * Same as addDatail(String, String, String) with the category fixed to "Setting".
     */
    public void addDatailCountDown(String action, String label) {
        GADetail detail = new GADetail();
        detail.category = "Setting";
        detail.action = action;
        detail.label = label;
        Log.v(TAG, String.format("GATracker::addDatail(): %s - %s - %s", detail.category,
                detail.action, detail.label));
        this.sendList.add(detail);
    }

    public void send() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // One event hit per queued detail in the order they were added; an empty queue
                // sends nothing and only logs a count of 0.
                for (int i = 0; i < sendList.size(); i++) {
                    mTracker.send(
                            new HitBuilders.EventBuilder().setCategory(sendList.get(i).category)
                                    .setAction(sendList.get(i).action)
                                    .setLabel(sendList.get(i).label)
                                    .build()
                            );
                }
                Log.v(TAG, String.format("GATracker::send() %d details", sendList.size()));
                // Sent events leave the queue, so the next send() carries only newer ones.
                sendList.clear();
            }

        }, "thread-GATracker-send");
        thread.run();
        // Clears the tracker's screen name after the batch, so later hits from mTracker carry no
        // screen name until one is set again.
        mTracker.setScreenName(null);
    }

    /**
     * Grows with every add call until send() clears it; there is no size cap.
     */
    private List<GADetail> sendList = new ArrayList<GADetail>();
    public Tracker mTracker;

    /**
     * Plain holder for one event's three strings, filled right after construction by each add
     * method.
     */
    class GADetail {
        public String category;
        public String action;
        public String label;
    }

    /**
     * Any mode other than AUTO is reported as "Video", so e.g. a back camera in a non-AUTO mode
     * gives "Back_Video".
     */
    private String getCameraTypeText() {

        String cameraTypeText;
        if (mModel.isFrontCamera()) {
            cameraTypeText = "Front_";
        }
        else {
            cameraTypeText = "Back_";
        }
        if (mModel.getCurrentMode() == CameraModel.Mode.AUTO) {
            cameraTypeText += "Camera";
        }
        else {
            cameraTypeText += "Video";
        }
        return cameraTypeText;
    }

    /**
     * Uses the model's current picture size, e.g. width 4000 and height 3000 give "4000x3000".
     */
    private String getCameraSizeText() {
        Camera.Size size = mModel.getPictureSize();

        return String.format("%dx%d", size.width, size.height);
    }

}
