package com.meltavex.tcamera.android.publisher.photo.stamp;

/** Stamp manager that the card page holds; the page calls nothing on it. */
public class StampManager {
}
