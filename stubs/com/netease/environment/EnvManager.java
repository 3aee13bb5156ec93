package com.netease.environment;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the maker's content review service, which is not rebuilt: it checks a text against
 * the words in {@link #sensitiveWords} (none unless a test put some there) and answers
 * {"code":0} when none is in it, or {"code":1,"word":the first one found}.
 */
public class EnvManager {
    public static final Set<String> sensitiveWords = Collections.synchronizedSet(new HashSet<String>());
    private static boolean logEnabled;

    public static void initSDK(Context context, String s, String s1, String s2) {
        log("initSDK " + s + " " + s1 + " " + s2);
    }

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public static String reviewNicknameV2(String nickname) {
        return review(nickname);
    }

    /** The text to review comes last. */
    public static String reviewWordsV2(String channel, String level, String content) {
        return review(content);
    }

    private static String review(String text) {
        JSONObject verdict = new JSONObject();
        try {
            verdict.put("code", 0);
            synchronized (sensitiveWords) {
                for (String word : sensitiveWords) {
                    if (text != null && text.contains(word)) {
                        verdict.put("code", 1).put("word", word);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("review " + text + " -> " + verdict);
        return verdict.toString();
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.d("EnvManager", msg);
        }
    }
}
