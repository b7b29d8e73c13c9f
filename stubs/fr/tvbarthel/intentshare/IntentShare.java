// Replacement for the intent-share library, which the app calls by obfuscated names and no registry
// serves; written from GlobalShareProvider's calls. It builds one send intent (d: the text, c: the
// subject, b(String): the body for mail apps, e: the text for Twitter, b(Uri): an image), offers it
// through the system chooser without the apps that its disabled extra providers name, and tells the
// listener which app the user chose.
package fr.tvbarthel.intentshare;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import share.intent.listener.ShareResultListener;

public class IntentShare {
    private static final String ACTION_CHOSEN = "fr.tvbarthel.intentshare.CHOSEN";

    private final Context context;
    private String text;
    private String subject;
    private String mailBody;
    private String twitterBody;
    private Uri image;
    private final List<ExtraProvider> extraProviders = new ArrayList<>();
    private ShareResultListener listener;

    private IntentShare(Context context) {
        this.context = context;
    }

    public static IntentShare a(Context context) {
        return new IntentShare(context);
    }

    public IntentShare d(String text) {
        this.text = text;
        return this;
    }

    public IntentShare c(String subject) {
        this.subject = subject;
        return this;
    }

    public IntentShare b(String mailBody) {
        this.mailBody = mailBody;
        return this;
    }

    public IntentShare e(String twitterBody) {
        this.twitterBody = twitterBody;
        return this;
    }

    public IntentShare b(Uri image) {
        this.image = image;
        return this;
    }

    public IntentShare a(ExtraProvider extraProvider) {
        extraProviders.add(extraProvider);
        return this;
    }

    public IntentShare a(ShareResultListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Opens the chooser.
     */
    public void b() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(image != null ? "image/*" : "text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_SUBJECT, subject);
        if (image != null) {
            send.putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chosen = new Intent(ACTION_CHOSEN).setPackage(context.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        PendingIntent callback = PendingIntent.getBroadcast(context, 0, chosen, flags);
        Intent chooser = Intent.createChooser(send, null, callback.getIntentSender());

        Bundle replacements = new Bundle();
        replacements.putBundle("com.google.android.gm", textExtras(mailBody));
        replacements.putBundle("com.twitter.android", textExtras(twitterBody));
        chooser.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, replacements);

        List<ComponentName> excluded = new ArrayList<>();
        for (ResolveInfo target : context.getPackageManager().queryIntentActivities(send, 0)) {
            for (ExtraProvider provider : extraProviders) {
                if (provider.disabled && provider.packageName.equals(target.activityInfo.packageName)) {
                    excluded.add(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
                }
            }
        }
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new ComponentName[0]));

        Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                appContext.unregisterReceiver(this);
                ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
                if (listener != null) {
                    listener.onShareCompleted(component != null ? component.getPackageName() : "");
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, new IntentFilter(ACTION_CHOSEN), Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, new IntentFilter(ACTION_CHOSEN));
        }
        try {
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            appContext.unregisterReceiver(receiver);
            if (listener != null) {
                listener.onShareCanceled();
            }
        }
    }

    private Bundle textExtras(String body) {
        Bundle extras = new Bundle();
        extras.putString(Intent.EXTRA_TEXT, body != null ? body : text);
        return extras;
    }

    /**
     * The extras for one app; b() leaves that app out of the chooser.
     */
    public static class ExtraProvider {
        final String packageName;
        boolean disabled;

        public ExtraProvider(String packageName) {
            this.packageName = packageName;
        }

        public ExtraProvider b() {
            disabled = true;
            return this;
        }
    }
}
