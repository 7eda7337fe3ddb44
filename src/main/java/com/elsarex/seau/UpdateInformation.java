/*
 * Lets the user report a level for one of three beach values (beach crowd, surfers crowd or
 * jellyfish) and folds it into the running average stored on the beach's Parse row. onCreate reads
 * the current sum, voter count, level and calling screen from the intent extras and picks the
 * title and column names from reportValue. The seek bar only mirrors its progress in a label.
 * report looks up the beach by the title and subtitle remembered in "userInfo". It writes the new
 * sum and count and, where a level column exists, their quotient, then returns to the calling
 * screen once the save succeeds.
 */
package com.elsarex.seau;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

public class UpdateInformation extends AppCompatActivity {
    /**
     * The sum and voters come from the launching screen, not from the row fetched in report, so
     * the new values build on what the caller saw.
     */
    private double sum;
    private int voters;
    /**
     * Compared with "Surfer" to choose the screen to return to; any other value returns to
     * Vacationer.
     */
    private String activityName;
    // the beach's columns of the reported value: its sum, its voters and, where the screens read it, its level
    private String sumColumn, voterColumn, crowdColumn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_information);
        Bundle bd = getIntent().getExtras();
        sum = bd.getDouble("sum");
        voters = bd.getInt("voters");
        activityName = bd.getString("activityName");
        TextView title = (TextView) findViewById(R.id.update_information_title);
        // For "Jellyfishes" crowdColumn stays null, so report updates only the sum and voter
        // count.
        switch (bd.getString("reportValue")) {
            case "vacationer":
                title.setText("צפיפות בחוף");
                sumColumn = "beachCrowdSum";
                voterColumn = "beachCrowdVoter";
                crowdColumn = "beachCrowd";
                break;
            case "surfers":
                title.setText("צפיפות גולשים");
                sumColumn = "SurfersCrowdSum";
                voterColumn = "SurfersCrowdVoter";
                crowdColumn = "SurfersCrowd";
                break;
            case "Jellyfishes":
                title.setText("מדוזות");
                sumColumn = "jellyfishesCrowdSum";
                voterColumn = "jellyfishesCrowdVoter";
                break;
        }
        ((TextView) findViewById(R.id.update_information_current))
                .setText("הרמה כרגע: " + Math.round(bd.getDouble("crowd")));
        final SeekBar level = (SeekBar) findViewById(R.id.update_information_level);
        final TextView levelText = (TextView) findViewById(R.id.update_information_level_text);
        levelText.setText("הדיווח שלך: " + level.getProgress());
        level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                levelText.setText("הדיווח שלך: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.update_information_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(level.getProgress());
            }
        });
    }

    private void report(final int level) {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("beaches");
        // If several rows share both title and subtitle, getFirst takes whichever one matches
        // first.
        query.whereEqualTo("title", sp.getString("beachTitle", null));
        query.whereEqualTo("subtitle", sp.getString("beachSubtitle", null));
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject beach, ParseException e) {
                if (e != null) {
                    Toast.makeText(UpdateInformation.this, "הדיווח נכשל: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Worked example: a sum of 12 from 3 voters plus a report of 6 stores sum 18,
                // voters 4 and level 18 / 4 = 4.5.
                double newSum = sum + level;
                int newVoters = voters + 1;
                beach.put(sumColumn, newSum);
                beach.put(voterColumn, newVoters);
                if (crowdColumn != null) {
                    beach.put(crowdColumn, newSum / newVoters);
                }
                beach.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e != null) {
                            Toast.makeText(UpdateInformation.this, "הדיווח נכשל: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Class<?> screen = "Surfer".equals(activityName) ? Surfer.class : Vacationer.class;
                        startActivity(new Intent(UpdateInformation.this, screen));
                        finish();
                    }
                });
            }
        });
    }
}
