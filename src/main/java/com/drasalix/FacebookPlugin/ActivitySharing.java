/*
 * Builds a form in code with the address to share, a message field and a Share button. Pressing
 * the button reads the message, calls FacebookAuthorizationActivity.share with the address and
 * message on a new thread, and on success sets RESULT_OK and closes the screen.
 */
package com.drasalix.FacebookPlugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbuilder.sdk.android.authorization.FacebookAuthorizationActivity;

/**
 * Shares a post's address ("EXTRA_URL"), with a message, on the signed-in user's wall.
 */
public class ActivitySharing extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and captured by the click handler; getStringExtra gives null when the
        // extra is absent.
        final String url = getIntent().getStringExtra("EXTRA_URL");
        TextView address = new TextView(this);
        address.setText(url);
        final EditText message = new EditText(this);
        message.setHint("Say something about this");
        Button share = new Button(this);
        share.setText("Share");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(address);
        layout.addView(message);
        layout.addView(share);
        setContentView(layout);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read on the UI thread before the worker starts, because views may
                // only be touched on that thread.
                final String text = message.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // If share throws, no result is set and the screen stays open, so the user
                        // can press Share again; the error is only printed.
                        try {
                            FacebookAuthorizationActivity.share(url, text);
                            setResult(RESULT_OK);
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
