/*
 * A debug screen for the shared share manager. onCreate must run first, since it stores the
 * manager in a field that every other method uses. It also attaches a listener that only logs
 * share outcomes, shows the manager's config as pretty-printed JSON, and fills one status label
 * per platform. Each share handler captures the current window into a fixed JPEG file in the
 * external cache and passes that file's path, with fixed test text and a link, to the manager.
 * Activity results are passed on to the manager as well.
 */
package com.velsavan.social.global.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.social.SocialConstant;
import com.velsavan.social.SocialManager;
import com.velsavan.social.global.R;
import com.velsavan.social.share.ShareListener;
import com.velsavan.social.share.ShareManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GlobalShareDebugActivity extends AppCompatActivity {

    /**
     * Taken from the SocialManager singleton in onCreate; it is null until then.
     */
    private ShareManager shareManager;

    /**
     * Combines two separate queries into one label: the install state, a slash, then the support
     * state. A platform can therefore read as installed yet unsupported, or the other way round.
     */
    private void updatePlatformStatus(int viewId, int platform) {

        boolean isInstalled = shareManager.isInstall(platform);
        boolean isSupport = shareManager.isSupport(platform);

        String text = (isInstalled ? "已安装" : "未安装") + "/" + (isSupport ? "支持" : "不支持");

        TextView statusView = findViewById(viewId);
        statusView.setText(text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The framework's handling runs first, then the same request code, result code and data go
        // to the share manager, so it receives every result this activity gets.
        this.shareManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onClose(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_social_global_debug);
        shareManager = SocialManager.getInstance().getShareManager();
        // Both outcomes are only logged, at error level, with no change to the screen.
        shareManager.setShareListener(new ShareListener() {
            @Override
            public void shareSuccessCallback() {
                Log.e("ZSOCIAL:", "Share success");
            }

            @Override
            public void shareFailedCallback() {
                Log.e("ZSOCIAL:", "Share failed");
            }
        });

        TextView configDesc = findViewById(R.id.social_config);
        // The config is fetched again from the singleton rather than through the field. A null
        // object and an empty object both show the "no config" text.
        JsonObject config = SocialManager.getInstance().getShareManager().getConfig();
        if (config != null && config.size() > 0) {
            configDesc.setText(new GsonBuilder().setPrettyPrinting().create().toJson(config));
        } else {
            configDesc.setText("no config");
        }

        // Lets the label scroll, so long pretty-printed JSON stays readable inside a fixed-size
        // view.
        configDesc.setMovementMethod(new ScrollingMovementMethod());

        updatePlatformStatus(R.id.fb_desc, SocialConstant.SHARE_PLATFORM_FACEBOOK);
        updatePlatformStatus(R.id.twitter_desc, SocialConstant.SHARE_PLATFORM_TWITTER);
        updatePlatformStatus(R.id.instagram_desc, SocialConstant.SHARE_PLATFORM_INSTAGRAM);
        updatePlatformStatus(R.id.whatsapp_desc, SocialConstant.SHARE_PLATFORM_WHATSAPP);
        updatePlatformStatus(R.id.discord_desc, SocialConstant.SHARE_PLATFORM_DISCORD);
        // The all-platforms constant is queried the same way as a single platform.
        updatePlatformStatus(R.id.all_desc, SocialConstant.SHARE_PLATFORM_ALL);

    }

    public void shareToAll(View v) {
        // The screenshot is taken at click time. If capturing fails, a null path is passed on to
        // the share call.
        shareManager.shareToAll("#测试分享#", "测试内容", "http://www.google.com", captureScreenshot());
    }

    public void shareToDiscord(View v) {
        shareManager.shareToPlatform(SocialConstant.SHARE_PLATFORM_DISCORD, "#测试分享# ", "分享内容", captureScreenshot());
    }

    public void shareToFacebook(View v) {
        shareManager.shareToPlatform(SocialConstant.SHARE_PLATFORM_FACEBOOK, "#测试分享# ", "分享内容", captureScreenshot());
    }

    public void shareToInstagram(View v) {
        shareManager.shareToPlatform(SocialConstant.SHARE_PLATFORM_INSTAGRAM, "#测试分享# ", "分享内容", captureScreenshot());
    }

    public void shareToTwitter(View v) {
        shareManager.shareToPlatform(SocialConstant.SHARE_PLATFORM_TWITTER, "#测试分享# ", "分享内容", captureScreenshot());
    }

    public void shareToWhatsapp(View v) {
        shareManager.shareToPlatform(SocialConstant.SHARE_PLATFORM_WHATSAPP, "#测试分享# ", "分享内容", captureScreenshot());
    }

    /**
     * 截取屏幕图片
     *
     * @return String 图片路径
     */
    private String captureScreenshot() {

        // Every capture uses the same file name, so each new screenshot replaces the previous one.
        String test_dir = getExternalCacheDir().getAbsolutePath();
        String screen_shot_name = "zen_social_test.jpg";
        File file = new File(test_dir, screen_shot_name);
        FileOutputStream fos = null;
        try {
            // Any old file is deleted and a new empty one is created before writing, so the JPEG
            // is written into a fresh file.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // The root view's drawing cache is switched on just long enough to read a bitmap of
            // the whole window. createBitmap copies it before the cache is switched off, because
            // the cached bitmap belongs to the view.
            View cv = getWindow().getDecorView().getRootView();
            cv.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(cv.getDrawingCache());
            cv.setDrawingCacheEnabled(false);
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            LogTool.e("ZSOCIAL:", "Cache dir : " + test_dir);
            return file.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both the success and the failure path. A failure while
            // closing is only printed and does not change the path already returned.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
