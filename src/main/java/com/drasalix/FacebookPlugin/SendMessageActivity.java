/*
 * Builds a text field and a Send button in code. On Send, the trimmed text is posted with
 * FacebookAuthorizationActivity.comment on a worker thread. On success the screen finishes with
 * RESULT_OK and the text as "message", which FacebookPlugin then adds to the current post as a
 * comment by the signed-in user.
 */
package com.drasalix.FacebookPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.appbuilder.sdk.android.authorization.FacebookAuthorizationActivity;

/**
 * Writes a comment on the post "id" as the "user" it is handed, and hands the sent comment back
 * as "message". An empty comment is not sent.
 */
public class SendMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText text = new EditText(this);
        text.setHint("Write a comment");
        Button send = new Button(this);
        send.setText("Send");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(send);
        setContentView(layout);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming comes first, so a field holding only spaces counts as empty and sends
                // nothing. The text that is sent and returned is the trimmed one: "  hi " goes out
                // as "hi".
                final String message = text.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The post id and the user are read from this activity's own intent at
                            // the moment of sending.
                            FacebookAuthorizationActivity.comment(getIntent().getStringExtra("id"), getIntent().getStringExtra("user"), message);
                            setResult(RESULT_OK, new Intent().putExtra("message", message));
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }
}
