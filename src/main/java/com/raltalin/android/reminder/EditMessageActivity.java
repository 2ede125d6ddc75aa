/*
 * Shows the text it was handed in an edit box with the cursor at the end. The done button sends
 * the current text back with RESULT_OK and closes the screen.
 */
package com.raltalin.android.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Edits the reminder text handed in as extra "Message" and returns it under the same key.
 */
public class EditMessageActivity extends AppCompatActivity {

    private EditText messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_message);

        messageEditText = (EditText) findViewById(R.id.messageEditText);
        String message = getIntent().getStringExtra("Message");
        // With no extra, the box starts empty.
        if (message != null) {
            messageEditText.setText(message);
            // Puts the cursor after the last character, so typing continues the existing text.
            messageEditText.setSelection(message.length());
        }

        Button doneButton = (Button) findViewById(R.id.messageDoneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // Read when the button is clicked, so whatever is typed at that moment is
                // returned. Leaving with back skips this, and the caller gets RESULT_CANCELED with
                // no text.
                result.putExtra("Message", messageEditText.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
