/*
 * Lets the user send a free-text message to the Parse backend as a "contactUs" object, tagged with
 * the beach title and subtitle kept in the "userInfo" preferences. Afterwards it returns to the
 * beach screen of the stored user type. The click handler trims the text and hands it to send.
 * send refuses an empty message with a toast and otherwise saves in the background. Only a
 * successful save opens the next screen and finishes this one; a failed save shows the error and
 * keeps the screen open.
 */
package com.elsarex.seau;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

public class ContactUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        final EditText message = (EditText) findViewById(R.id.contact_us_message);
        findViewById(R.id.contact_us_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(message.getText().toString().trim());
            }
        });
    }

    private void send(String message) {
        if (message.isEmpty()) {
            Toast.makeText(this, "נא לכתוב הודעה", Toast.LENGTH_SHORT).show();
            return;
        }
        final SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ParseObject contact = new ParseObject("contactUs");
        contact.put("message", message);
        // A user with no remembered beach sends empty strings in both beach columns rather than
        // leaving them out.
        contact.put("beachTitle", sp.getString("beachTitle", ""));
        contact.put("beachSubtitle", sp.getString("beachSubtitle", ""));
        contact.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e != null) {
                    Toast.makeText(ContactUs.this, "השליחה נכשלה: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(ContactUs.this, "ההודעה נשלחה, תודה", Toast.LENGTH_SHORT).show();
                // A missing or unknown user type falls through screenOf to the vacationer screen.
                startActivity(new Intent(ContactUs.this, UserType.screenOf(sp.getString("userType", null))));
                finish();
            }
        });
    }
}
