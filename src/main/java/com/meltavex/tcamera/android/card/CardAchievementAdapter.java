/*
 * Adapts a list of rows, each a List of CardItem, to a list view whose rows hold two cells side by
 * side. setCards replaces the rows and addCards appends to them, getCardCount totals the cards for
 * paging, and getView fills both cells of a row through bindCell. bindCell hides a cell past the
 * end of its row and passes a tap, with the card's flat position, to the optional
 * CardSelectListener.
 */
package com.meltavex.tcamera.android.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.img.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The card list. Each row is a List of up to two CardItem, shown side by side with image and
 * title; a tap on a card selects it.
 */
public class CardAchievementAdapter extends BaseAdapter {
    private final Context context;
    private final List rows = new ArrayList();
    private CardSelectListener cardSelectListener;

    public CardAchievementAdapter(Context context) {
        this.context = context;
    }

    public void setOnCardSelectListener(CardSelectListener listener) {
        this.cardSelectListener = listener;
    }

    /** Shows these rows in place of the ones shown. */
    public void setCards(List cardRows) {
        this.rows.clear();
        this.rows.addAll(cardRows);
    }

    /** Shows these rows after the ones shown. */
    public void addCards(List cardRows) {
        this.rows.addAll(cardRows);
    }

    /** How many cards the rows hold: where the next page starts. */
    public int getCardCount() {
        int count = 0;
        // A row may hold fewer than two cards, so the row sizes are summed rather than the row
        // count doubled.
        for (Object row : this.rows) {
            count += ((List) row).size();
        }
        return count;
    }

    @Override
    public int getCount() {
        return this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is fully rebound below, so each cell's visibility, title, image and
        // listener are set again every time.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.card_achievement_row, parent, false);
        }
        List row = (List) this.rows.get(position);
        bindCell(convertView.findViewById(R.id.card_cell_1), row, 0, position);
        bindCell(convertView.findViewById(R.id.card_cell_2), row, 1, position);
        return convertView;
    }

    private void bindCell(View cell, List row, int index, int position) {
        // A row with one card makes the second cell invisible and drops its listener, so a
        // recycled view neither shows nor selects the card it held before.
        if (index >= row.size()) {
            cell.setVisibility(View.INVISIBLE);
            cell.setOnClickListener(null);
            return;
        }
        final CardItem card = (CardItem) row.get(index);
        // Flat index that counts two cards per row: row 3, cell 1 gives 3 * 2 + 1 = 7.
        final int cardPosition = position * 2 + index;
        cell.setVisibility(View.VISIBLE);
        ((TextView) cell.findViewById(R.id.card_cell_title)).setText(card.title);
        ImageFetcher.loadInto(cell.findViewById(R.id.card_cell_image), card.imageUrl, R.drawable.card_cell_default);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing.
                if (CardAchievementAdapter.this.cardSelectListener != null) {
                    CardAchievementAdapter.this.cardSelectListener.onSelectCard(card, cardPosition);
                }
            }
        });
    }
}
