package com.netease.messiah;

import android.content.Context;
import android.widget.EditText;

/** The positioned input box MessiahEditText places over the game for the engine's text entry. */
public class MessiahEditBox extends EditText {
    public MessiahEditBox(Context context) {
        super(context);
    }
}
