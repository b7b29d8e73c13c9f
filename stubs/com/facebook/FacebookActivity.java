// Part of the Facebook SDK stand-in (a sign-in and share service, not rebuilt): see login/LoginManager.java.
// The SDK's screen, for both of its actions. Login asks the user for the account (name, e-mail and
// friends' names, comma-separated) and returns it with "Log in" as the extras LoginManager reads,
// each id made from the e-mail or the friend's name; without an e-mail it returns an "error". Share
// shows the shared photo and its link, and "Post" returns OK. "Cancel" cancels either.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FacebookActivity extends Activity {
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
        if (LoginManager.LOGIN_ACTION.equals(getIntent().getAction())) {
            setTitle("Log in with Facebook");
            EditText name = field("Name");
            EditText email = field("E-mail");
            EditText friends = field("Friends' names, comma-separated");
            buttons("Log in", () -> logIn(name.getText().toString(), email.getText().toString(), friends.getText().toString()));
        } else {
            setTitle("Share to Facebook");
            Uri shared = getIntent().getData();
            ImageView photo = new ImageView(this);
            try (InputStream in = getContentResolver().openInputStream(shared)) {
                photo.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                // Nothing to read: the link alone shows.
            }
            content.addView(photo);
            TextView link = new TextView(this);
            link.setText(shared != null ? shared.toString() : "");
            content.addView(link);
            buttons("Post", () -> answer(RESULT_OK, null));
        }
    }

    private EditText field(String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        content.addView(field);
        return field;
    }

    private void buttons(String confirm, Runnable onConfirm) {
        LinearLayout row = new LinearLayout(this);
        for (String text : new String[] {confirm, "Cancel"}) {
            Button button = new Button(this);
            button.setText(text);
            button.setOnClickListener(v -> {
                if (text.equals(confirm)) {
                    onConfirm.run();
                } else {
                    answer(RESULT_CANCELED, null);
                }
            });
            row.addView(button);
        }
        content.addView(row);
    }

    private void logIn(String name, String email, String friendNames) {
        if (TextUtils.isEmpty(email.trim())) {
            answer(RESULT_CANCELED, new Intent().putExtra("error", "no account e-mail entered"));
            return;
        }
        try {
            JSONArray friends = new JSONArray();
            for (String friend : friendNames.split(",")) {
                if (!friend.trim().isEmpty()) {
                    friends.put(new JSONObject().put("id", id(friend.trim())).put("name", friend.trim()));
                }
            }
            Intent account = new Intent().putExtra("id", id(email.trim())).putExtra("email", email.trim())
                    .putExtra("friends", friends.toString());
            if (!name.trim().isEmpty()) {
                account.putExtra("name", name.trim());
            }
            answer(RESULT_OK, account);
        } catch (JSONException e) {
            answer(RESULT_CANCELED, new Intent().putExtra("error", e.getMessage()));
        }
    }

    /**
     * A numeric id that is the same each time for the same account.
     */
    private static String id(String account) {
        return String.valueOf(UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
    }

    private void answer(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
