package com.tortanix.core;

/**
 * Callbacks from Utils to the game: the GDPR dialog's buttons and the results of a native share
 * and of saving media to the gallery.
 */
public interface UtilsListener {
    void onGdprAgree();
    void onOpenGdprUrl();
    void onGdprCancel();

    /**
     * succeed is true once the share sheet is opened; message tells why it was not.
     */
    void onNativeShareResult(boolean succeed, String message);

    /**
     * On success message is the gallery uri of the saved media, else why it was not saved.
     */
    void onSaveMediaResult(boolean succeed, String message);
}
