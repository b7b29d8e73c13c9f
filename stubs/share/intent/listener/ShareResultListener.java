// Part of the intent-share replacement (not served): see fr/tvbarthel/intentshare/IntentShare.java.
package share.intent.listener;

public abstract class ShareResultListener {
    /**
     * The user chose the app with this package name.
     */
    public abstract void onShareCompleted(String packageName);

    public abstract void onShareCanceled();
}
