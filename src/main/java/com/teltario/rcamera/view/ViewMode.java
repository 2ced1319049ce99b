/*
 * The two capture modes, photo and video, that the views switch between.
 */
package com.teltario.rcamera.view;

public enum ViewMode {
    CAMERA,
    VIDEO
}
