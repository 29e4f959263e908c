package com.meltavex.tcamera.android.publisher.camera;

import com.meltavex.tcamera.android.cache.CacheHelper;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;

import java.util.ArrayList;

/**
 * Loads the stickers kept on this device into the camera: groupStamps (the local group, shown
 * when not empty) and selectedStamps (those whose package is there, which server items match).
 * In the foreground it also makes the local group the shown sticker list: the "none" item, then
 * the kept stickers. In the background (at start) it runs on its own thread.
 */
public class DystickerLoadTask {

    private final CameraActivity activity;
    private final boolean background;

    public DystickerLoadTask(CameraActivity activity, boolean background) {
        this.activity = activity;
        this.background = background;
    }

    public void start(Void... params) {
        if (background) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }, "DystickerLoadTask").start();
        } else {
            load();
        }
    }

    private void load() {
        CacheHelper cacheHelper = new CacheHelper(activity.getApplicationContext());
        ArrayList kept = cacheHelper.loadStickers();
        ArrayList local = new ArrayList();
        for (Object o : kept) {
            if (((DystickerChirdInfo) o).state == 3) {
                local.add(o);
            }
        }
        activity.cacheHelper = cacheHelper;
        activity.selectedStamps = local;
        activity.groupStamps = kept;
        if (!background) {
            ArrayList childInfos = new ArrayList();
            DystickerChirdInfo emptyItem = new DystickerChirdInfo();
            emptyItem.isEmptyItem = true;
            childInfos.add(emptyItem);
            childInfos.addAll(kept);
            activity.childInfos = childInfos;
        }
    }
}
