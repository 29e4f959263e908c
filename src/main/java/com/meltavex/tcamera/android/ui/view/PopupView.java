package com.meltavex.tcamera.android.ui.view;

import android.widget.PopupWindow;

/**
 * A popup shown over a screen; Back dismisses it first.
 */
public class PopupView extends PopupWindow {
}
