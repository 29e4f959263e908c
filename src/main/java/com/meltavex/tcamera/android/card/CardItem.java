package com.meltavex.tcamera.android.card;

import com.meltavex.tcamera.android.publisher.data.StickerPackage;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerParser;
import com.meltavex.tcamera.utils.json.JsonApiResponse;
import com.meltavex.tcamera.utils.json.JsonArray;

/**
 * A card the user has won, as card/list gives it. Its stickers are its sticker package; the
 * first of them is its sticker info (null when it has none).
 */
public class CardItem {
    public String cardId;
    public String title;
    public String imageUrl;
    public boolean hasStickers;
    public DystickerChirdInfo stickerInfo;
    public StickerPackage stickerPackage = new StickerPackage();

    /** A card object of card/list: card_id, title, image_url, group_id, stickers. */
    public static CardItem parse(JsonApiResponse json) {
        CardItem card = new CardItem();
        card.cardId = json.getString("card_id");
        card.title = json.getString("title");
        card.imageUrl = json.getString("image_url");
        card.stickerPackage.groupId = json.getNum("group_id");
        JsonArray stickers = json.getJsonArray("stickers");
        for (int i = 0; stickers != null && i < stickers.size(); i++) {
            DystickerChirdInfo sticker = DystickerParser.parseSticker((JsonApiResponse) stickers.get(i));
            sticker.groupId = card.stickerPackage.groupId;
            card.stickerPackage.stickers.add(sticker);
        }
        card.stickerPackage.stickerCount = card.stickerPackage.stickers.size();
        card.hasStickers = card.stickerPackage.stickerCount > 0;
        card.stickerInfo = card.hasStickers ? (DystickerChirdInfo) card.stickerPackage.stickers.get(0) : null;
        return card;
    }
}
