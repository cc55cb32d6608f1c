/*
 * Shows one padded line of text asking the player to bind a phone to the account, kept in the
 * game's current orientation. A tap on the text closes the screen.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldevex.jdsdk.utils.OrientationHelper;

/**
 * Asks a player whose account has no bound phone to bind one; a tap closes it.
 */
public class BandPhoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked before the content is set, so the screen stays in the game's
        // orientation.
        OrientationHelper.setOrientation(this);
        TextView text = new TextView(this);
        text.setPadding(40, 40, 40, 40);
        text.setText("您的账号尚未绑定手机，绑定后可用手机找回密码。");
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(text);
    }
}
