/*
 * Declares one callback that receives a Context and an Emojicon to record.
 */
package com.raltetor.view.im.base;

import android.content.Context;

import com.raltetor.view.im.base.emoji.Emojicon;

public interface EmojiconRecents {

  void addRecentEmoji(Context context, Emojicon emojicon);
}
