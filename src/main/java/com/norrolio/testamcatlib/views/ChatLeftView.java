/*
 * Fills the inflated left bubble's text view either at once, parsing the message as HTML, or word
 * by word through one runnable that reposts itself on a main-looper handler. Each step appends the
 * next word as plain text, and the step after the last word replaces that text with the
 * HTML-parsed message and calls the listener. Detaching removes every pending step, so an
 * interrupted message is never finished and its listener is never called.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norrolio.testamcatlib.R;

/**
 * Chat bubble on the left side, for the client's messages. A message can be shown at once or
 * typed out word by word.
 */
public class ChatLeftView extends FrameLayout {

    /**
     * Told when a typed-out message is complete.
     */
    public interface TaskComplete {
        void onTaskCompleted();
    }

    private CustomTextView txtMessage;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ChatLeftView(Context context) {
        this(context, null);
    }

    public ChatLeftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_chat_left, this);
        txtMessage = findViewById(R.id.text_chat_left_message);
    }

    public void setViewMessage(String message) {
        txtMessage.setText(Html.fromHtml(message));
    }

    /**
     * Shows the message one word more every speed milliseconds, then tells the listener. The
     * listener may be null.
     */
    public void setViewMessageWithTypingEffect(final String message, final int speed, final TaskComplete taskComplete) {
        // A null message gives no words, so the first step goes straight to completion with empty
        // text; runs of spaces split into empty words and come back when the words are rejoined.
        final String[] words = message == null ? new String[0] : message.split(" ");
        txtMessage.setText("");
        // For "a b c" at speed 100: "a" appears when the looper runs this post, "a b" 100 ms
        // later, "a b c" at 200 ms, and the HTML text and listener call at 300 ms.
        handler.post(new Runnable() {
            private int shownWords = 0;
            private final StringBuilder typedText = new StringBuilder();

            @Override
            public void run() {
                if (shownWords < words.length) {
                    if (shownWords > 0) {
                        typedText.append(" ");
                    }
                    typedText.append(words[shownWords]);
                    shownWords++;
                    txtMessage.setText(typedText.toString());
                    handler.postDelayed(this, speed);
                } else {
                    // The finished bubble shows the message as HTML, as setViewMessage does.
                    setViewMessage(message == null ? "" : message);
                    if (taskComplete != null) {
                        taskComplete.onTaskCompleted();
                    }
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }
}
