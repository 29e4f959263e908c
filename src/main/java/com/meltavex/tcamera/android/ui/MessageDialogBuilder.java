/*
 * Accumulates a dialog's title, message, icon, choice list and buttons through chained setters,
 * then build() turns them into a MessageDialog. Unset parts stay null or zero and are skipped, so
 * a dialog shows only what was set. The builder keeps its values after build(), so building again
 * gives an equal but separate dialog.
 */
package com.meltavex.tcamera.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Collects a message dialog's parts; each build() makes a new dialog from them.
 */
public class MessageDialogBuilder {

	private final Context context;
	private String title;
	private String message;
	/**
	 * Zero means no icon; build() skips setIcon for it.
	 */
	private int iconId;
	private String[] items;
	private DialogInterface.OnClickListener itemListener;
	private String positiveText;
	private DialogInterface.OnClickListener positiveListener;
	private String negativeText;
	private DialogInterface.OnClickListener negativeListener;
	/**
	 * When true, build() ignores the positive and negative buttons even if they were set.
	 */
	private boolean singleButton;
	private String centerText;
	private DialogInterface.OnClickListener centerListener;

	public MessageDialogBuilder(Context context) {
		this.context = context;
	}

	public MessageDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public MessageDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public MessageDialogBuilder setIcon(int iconId) {
		this.iconId = iconId;
		return this;
	}

	public MessageDialogBuilder setItems(String[] items, DialogInterface.OnClickListener listener) {
		this.items = items;
		this.itemListener = listener;
		return this;
	}

	public MessageDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public MessageDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		// The string is resolved from the context now, not when the dialog is shown.
		return setPositiveButton(context.getString(textId), listener);
	}

	public MessageDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	public MessageDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(context.getString(textId), listener);
	}

	/** The dialog gets only the center button instead of the positive and negative ones. */
	public MessageDialogBuilder setSingleButtonMode() {
		singleButton = true;
		return this;
	}

	public MessageDialogBuilder setCenterButton(String text, DialogInterface.OnClickListener listener) {
		centerText = text;
		centerListener = listener;
		return this;
	}

	/** The plain dialog draws its buttons in one style, whatever the style asked for. */
	public MessageDialogBuilder setButtonStyle(int style) {
		return this;
	}

	public MessageDialog build() {
		final MessageDialog dialog = new MessageDialog(context);
		if (title != null) {
			dialog.setTitle(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
		if (iconId != 0) {
			dialog.setIcon(iconId);
		}
		// The choices go into a plain list with one line per item, set as the dialog's custom
		// view.
		if (items != null) {
			ListView list = new ListView(context);
			list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The dialog closes before the listener runs, and the tapped row's position is
					// passed as the which argument; for example, tapping the third item passes 2.
					dialog.dismiss();
					itemListener.onClick(dialog, position);
				}
			});
			dialog.setView(list);
		}
		if (singleButton) {
			// The center button uses the neutral slot and is set even when no center text was
			// given.
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, centerText, centerListener);
		} else {
			// Each side button appears only when its text was set; a listener given without text
			// adds nothing.
			if (positiveText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
			}
		}
		return dialog;
	}
}
