package com.meltavex.tcamera.android.card;

/**
 * A won card that the user has not seen yet, as the card store keeps it.
 */
public class CardInfo {
    public String id;
}
