package com.meltavex.tcamera.android.card;

/**
 * Told when a card of the card list is tapped.
 */
public interface CardSelectListener {
    void onSelectCard(CardItem cardItem, int position);
}
