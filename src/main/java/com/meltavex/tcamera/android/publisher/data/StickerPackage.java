package com.meltavex.tcamera.android.publisher.data;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A card's sticker package: the stickers of its group, and how many of them are downloaded.
 */
public class StickerPackage {

	public final AtomicInteger downloadedCount = new AtomicInteger();
	public int stickerCount;
	public long groupId;
	public final ArrayList stickers = new ArrayList();
}
