/*
 * Entry screen that routes by the "userType" and "beachTitle" preferences. With both set it goes
 * straight to the beach screen, and with only a type it opens the map. With no type it shows two
 * buttons that store "surfer" or "vacationer" and open the map. screenOf is shared with the other
 * screens to turn the stored type into a beach screen class.
 */
package com.elsarex.seau;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class UserType extends AppCompatActivity {

    // the beach screen of a user type: "surfer" or "vacationer"
    static Class<?> screenOf(String userType) {
        return "surfer".equals(userType) ? Surfer.class : Vacationer.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userType = sp.getString("userType", null);
        if (userType != null) {
            // "choose beach" forgets the beach, "change user" forgets everything
            if (sp.getString("beachTitle", null) != null) {
                startActivity(new Intent(this, screenOf(userType)));
            } else {
                startActivity(new Intent(this, MapDisplay.class));
            }
            // Finishing before setContentView means this screen is never drawn and stays off the
            // back stack.
            finish();
            return;
        }
        setContentView(R.layout.activity_user_type);
        findViewById(R.id.user_type_surfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("surfer");
            }
        });
        findViewById(R.id.user_type_vacationer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("vacationer");
            }
        });
    }

    private void choose(String userType) {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp.edit().putString("userType", userType).apply();
        startActivity(new Intent(this, MapDisplay.class));
        finish();
    }
}
