/*
 * Binds one sticker to the editor activity. A delete removes the sticker from the layout and from
 * the list, lowers the shared count, and drops the active sticker if it was this one. An edit
 * request takes edit mode from the previous active sticker and hands it to this one.
 */
package com.frames.editor;

import com.norberel.villagephotoframes.ImageEditorActivity;

/**
 * Carries out what a sticker asks of the editor: leaving the screen, or becoming the one in edit.
 */
public class StickerOperationHandler implements StickerView.OperationListener {
    private final ImageEditorActivity activity;
    private final StickerView stickerView;

    public StickerOperationHandler(ImageEditorActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
    }

    @Override
    public void onDeleteClick() {
        activity.rootLayout.removeView(stickerView);
        activity.stickerViews.remove(stickerView);
        StickerCounter.count--;
        // Cleared here so that a later onEdit does not call setInEdit on a removed view.
        if (activity.activeSticker == stickerView)
            activity.activeSticker = null;
    }

    @Override
    public void onEdit() {
        // Only one sticker is edited at a time.
        if (activity.activeSticker != null)
            activity.activeSticker.setInEdit(false);
        activity.activeSticker = stickerView;
        stickerView.setInEdit(true);
    }
}
