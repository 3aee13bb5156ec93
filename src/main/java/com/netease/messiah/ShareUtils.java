package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares through Android's own share sheet: an ACTION_SEND chooser. Images go out as content URIs
 * of the FileProvider "<package>.provider", readable by the app the player picks.
 */
public class ShareUtils {
    public static void shareMsg(Activity activity, String imagePath) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareMsgLink(Activity activity, String title, String content, String shareUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content + " " + shareUrl);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
