package com.meltavex.tcamera.android.data;

/** Upload helper that the card page holds; the page calls nothing on it. */
public class CardUploadHelper {
}
