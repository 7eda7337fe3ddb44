/*
 * Shows one beach's surf screen: the beach's name and location, camera and night-light markers,
 * animated crowd bars for surfers and jellyfish, and a forecast of waves, water temperature and
 * wind. onCreate takes the beach from the launching Intent or from the "userInfo" preferences. It
 * then starts two independent loads, a Parse query on "beaches" and a background JSONTask.
 * JSONTask fetches either two XML feeds or one JSON forecast. It packs the values into one
 * "@"-separated string, which onPostExecute splits to fill the text views. The options menu moves
 * to other screens, navigates to the saved coordinates, or resets the user type.
 */
package com.elsarex.seau;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Activity for the surfer view of a chosen beach; every network result ends up in the TextView and
 * progress bar fields below.
 */
public class Surfer extends AppCompatActivity {
    private Intent myIntent;
    private TextView waveHeight, waveFreq, waterTemp, waveDirection, windPower,windDirectionTv;
    /**
     * Animation counters: worker threads raise them one step at a time, and posted runnables read
     * them to set bar progress.
     */
    private int count_surfers = 0 ;
    private int count_jellyfish = 0;
    private String userType;
    /**
     * Created while the activity is constructed, so runnables posted to it from worker threads run
     * on the thread that created the activity.
     */
    private Handler progressBarbHandler = new Handler();
    private RoundCornerProgressBar surfers_crowed,jellyfish_crowed;
    /**
     * Crowd figures from the Parse row: a running sum, the value to animate to, and (below) the
     * voter counts passed on to the update screen.
     */
    private double sum_surfers_crowed, crowed_surfers, sum_jellyfish_crowed, crowed_jellyfish;
    private int voter_surfers_crowed,voter_jellyfish_crowed;
    private String nameString, subtitleString;
    /**
     * -1 is the "not set" value; getSpotIdByBeachId turns any index outside 0..4, including -1,
     * into the last spot id.
     */
    private int dataIndex = -1;

    // constant values:
    private static int EILAT_BAY = 3679;
    /**
     * EILAT_BAY and KINERET are spot ids that JSONTask compares against to choose the XML feeds
     * instead of the JSON forecast.
     */
    private static int KINERET = 3680;


    // back button:
    private boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        // The first press only arms the flag and shows a toast; a second press within 2000 ms
        // reaches super.onBackPressed and leaves the screen.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.back_massage), Toast.LENGTH_SHORT).show();
            // Disarms the flag after 2000 ms, so two presses further apart each count as a first
            // press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        }
    }
    String getInfoFromSharedPrefByName(String valueName) {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Returns null when the key was never stored in "userInfo".
        return sp.getString(valueName, null);
    }


    // location:
    private Bundle myBundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {




        // Views are looked up before the data source is chosen, because both the Intent path and
        // the preferences path fill beachName and beachLocation right after.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surfer);
        TextView beachName= (TextView)findViewById(R.id.surfer_beach_title);
        final TextView beachLocation= (TextView)findViewById(R.id.text_view_beach_location);
        final ImageButton beachCameraButton= (ImageButton) findViewById(R.id.beach_camera_button);
        final LinearLayout lr_surfer1 = (LinearLayout)findViewById(R.id.lr_surfer1);
        final LinearLayout lr_surfer2 = (LinearLayout)findViewById(R.id.lr_surfer2);
        surfers_crowed = (RoundCornerProgressBar) findViewById(R.id.surfers_crowd_progres_bar);
        jellyfish_crowed = (RoundCornerProgressBar) findViewById(R.id.jellyfish_crowd_progress_bar);
        waveHeight = (TextView) findViewById(R.id.wave_height_tv);
        waveFreq = (TextView) findViewById(R.id.wave_freq_tv);
        waterTemp = (TextView) findViewById(R.id.water_temp_tv);
        waveDirection = (TextView) findViewById(R.id.wave_direction);
        windPower = (TextView) findViewById(R.id.wind_power);
        windDirectionTv = (TextView) findViewById(R.id.wind_direction);
        myBundle = getIntent().getExtras();



        // A launching Intent with extras wins; without extras the same four values are read back
        // from the "userInfo" preferences, so the screen can be rebuilt without its Intent.
        if(myBundle!=null) {
            userType = (String) myBundle.get("userType");
            nameString = (String) myBundle.get("title");
            subtitleString = (String) myBundle.get("subtitle");
            dataIndex = myBundle.getInt("dataIndex");
            if(dataIndex == -1){
                Log.d("yadin", "Error beach SubTitle is -1");
            }
        }else{
            // Preference keys differ from the extras keys ("beachTitle" versus "title"), so both
            // must stay in step with the code that writes them.
            nameString = getInfoFromSharedPrefByName("beachTitle");
            subtitleString = getInfoFromSharedPrefByName("beachSubtitle");
            // dataIndex is stored as a string in preferences and parsed back to the int that picks
            // the forecast spot.
            dataIndex = Integer.parseInt(getInfoFromSharedPrefByName("dataIndex"));
            userType = getInfoFromSharedPrefByName("userType");
        }

        beachName.setText(nameString);
        beachLocation.setText(subtitleString);

        // The beach row is matched on both title and subtitle, and only the first match is read.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("beaches");
        query.whereEqualTo("title", nameString);
        query.whereEqualTo("subtitle", subtitleString);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // cameraUrl is final so the click listener created below can capture it.
                    final String cameraUrl = objects.get(0).getString("streamName");
                    beachLocation.setText(objects.get(0).getString("subtitle"));
                    // When "Cameras" is false, the first tile is crossed out and the button is
                    // disabled; the listener is still attached but cannot fire while disabled.
                    if(!objects.get(0).getBoolean("Cameras")){
                       lr_surfer1.setBackground(getDrawable(R.drawable.x_shape));
                        beachCameraButton.setEnabled(false);
                    }
                    beachCameraButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stream address from the row is handed to any app that can play
                            // "video/mp4" from that URI.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(cameraUrl), "video/mp4");
                            startActivity(intent);
                        }
                    });
                    if(!objects.get(0).getBoolean("nightLight")){
                        lr_surfer2.setBackground(getDrawable(R.drawable.x_shape));
                    }
                    // The surfer target comes straight from the stored "SurfersCrowd" value, while
                    // the jellyfish target below is computed as sum divided by voters.
                    sum_surfers_crowed = objects.get(0).getNumber("SurfersCrowdSum").doubleValue();
                    voter_surfers_crowed = objects.get(0).getNumber("SurfersCrowdVoter").intValue();
                    crowed_surfers = objects.get(0).getNumber("SurfersCrowd").doubleValue();
                    // Rotating by 180 degrees makes the bar fill from the opposite side; max 100
                    // matches the 0..100 crowd scale the animation counts to.
                    surfers_crowed.setRotation(180f);
                    surfers_crowed.setMax(100);

                    sum_jellyfish_crowed = objects.get(0).getNumber("jellyfishesCrowdSum").doubleValue();
                    voter_jellyfish_crowed  = objects.get(0).getNumber("jellyfishesCrowdVoter").intValue();
                    // Worked example: a sum of 150 from 3 voters gives a crowd of 50.0.
                    crowed_jellyfish  = sum_jellyfish_crowed/voter_jellyfish_crowed ;
                    jellyfish_crowed.setRotation(180f);
                    jellyfish_crowed.setMax(100);

                    // Each bar carries its own listener holding that bar's sum, voters and crowd,
                    // so a tap opens the update screen with the right figures.
                    surfers_crowed.setOnClickListener(
                            new ScrollBarClickListener("surfers", sum_surfers_crowed, voter_surfers_crowed,crowed_surfers));

                    jellyfish_crowed.setOnClickListener(
                            new ScrollBarClickListener("Jellyfishes", sum_jellyfish_crowed, voter_jellyfish_crowed,crowed_jellyfish));

                    // Animates the surfer bar. For a target of 37.5 the loop runs while the count
                    // is below it and stops at 38, taking about 38 × 40 ms ≈ 1.5 s.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (count_surfers < crowed_surfers) {
                                count_surfers++;
                                try {
                                    Thread.sleep(40);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // setProgress reads count_surfers when the runnable runs, not when
                                // it is posted, so an update may skip a value; the last runnable
                                // still shows the final count.
                                progressBarbHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        surfers_crowed.setProgress(count_surfers);
                                    }
                                });
                            }
                        }
                    }).start();

                    // Same animation for the jellyfish bar, using its own counter so the two bars
                    // advance independently.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (count_jellyfish < crowed_jellyfish) {
                                count_jellyfish++;
                                try {
                                    Thread.sleep(40);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                progressBarbHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        jellyfish_crowed.setProgress(count_jellyfish);
                                    }
                                });
                            }
                        }
                    }).start();


                } else {
                    Log.d("yadin", "Error: " + e.getMessage());
                }
            }
        });
        // Runs right after the query is started rather than in its callback, so the forecast loads
        // in parallel with the Parse data.
        getBeachInfo(dataIndex);

    }


    // Data Info Using API
    private  void getBeachInfo(int beachId) {
        // The spot id travels to the task as a string; doInBackground parses it back with
        // Integer.valueOf to pick a branch.
        String spotId = String.valueOf(getSpotIdByBeachId(beachId));
        new JSONTask().execute(spotId);
    }

    /**
     * Maps the beach index 0..4 to a forecast spot id; indexes 2 and 3 give the two ids that
     * JSONTask reads from the XML feeds.
     */
    private int getSpotIdByBeachId(int beachId) {
        int[] spot_id_List = new int[]  {3811   , 3671      , EILAT_BAY,
                                         KINERET, 3658                  };

        switch (beachId) {
            case 0:
                return spot_id_List[0];
            case 1:
                return spot_id_List[1];
            case 2:
                return spot_id_List[2]; // Eilat
            case 3:
                return spot_id_List[3]; // Kineret
            case 4:
                return spot_id_List[4];
            // Any other index, such as the unset -1, falls back to the same spot as index 4.
            default:
                return spot_id_List[4];
        }
    }

    /**
     * Background fetch. doInBackground returns nine "@"-separated fields, with "#" marking a
     * missing one, or null on failure; onPostExecute splits that string and fills the views.
     */
    private class JSONTask extends AsyncTask<String, String, String> {

        /**
         * params[0] is the spot id from getBeachInfo. For the two XML spot ids both feeds are
         * downloaded; for any other id a JSON forecast array is downloaded and one entry is chosen
         * by time.
         */
        @Override
        protected String doInBackground(String... params) {
            /**
             best item ->
             smallest LocalTimestamp - current time
             **/

            if( (Integer.valueOf(params[0]) == EILAT_BAY) || (Integer.valueOf(params[0]) == KINERET) ){
                // Index 0 feeds temperature and wind, index 1 feeds wave height and sea
                // temperature; getXMLBeachDetails takes them in that order.
                String[] url_list = {"http://www.ims.gov.il/ims/PublicXML/IMS_001.xml", "http://www.ims.gov.il/ims/PublicXML/isr_sea.xml"};
                String[] xml_data = new String[2];
                // Both documents must arrive; an IOException on either returns null at once, and
                // onPostExecute then leaves the views as they are.
                for(int i=0 ; i<url_list.length ; i++) {
                    HttpURLConnection urlConnection = null;
                    BufferedReader reader = null;
                    try {
                        URL url = new URL(url_list[i]);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        InputStream stream = urlConnection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(stream));

                        StringBuffer buffer = new StringBuffer();
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        // Lines are joined with no separator, which is enough for the XML parser
                        // but drops the original line breaks.
                        xml_data[i] = buffer.toString();

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Returning from the catch still runs the finally block, so the connection
                        // and reader are closed first.
                        return null;
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // If parsing throws, the exception is only logged and control falls through to the
                // final return null.
                try {
                    return getXMLBeachDetails(xml_data[0], xml_data[1], Integer.valueOf(params[0]));
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }

            }else{
                // Forecast branch: downloads the whole JSON array for the spot, picks the entry
                // closest in time, and flattens that entry into the field string.
                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL("http://magicseaweed.com/api/YOUR_MAGICSEAWEED_API_KEY/forecast/?spot_id=" + params[0]);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream stream = urlConnection.getInputStream();

                    reader = new BufferedReader(new InputStreamReader(stream));

                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    final String finalJson = buffer.toString();
                        /*
                        now finalJson has all of the data from the url
                        parsing the gotten data into readable string parts
                         */

                    Log.d("yadin","START " + finalJson);
                    JSONArray parentArray = new JSONArray(finalJson);
                    // findBestOption returns an index into the same parentArray, so
                    // getJSONObject(bestOption) is always within range; it is 0 when no entry
                    // comes close enough.
                    int bestOption = findBestOption(parentArray);
                    Log.d("yadin","BEST OPTION IS " + bestOption);
                    JSONObject js = parentArray.getJSONObject(bestOption);
                    return getJSONBeachDetails(js);

                } catch (final MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result means a fetch or parse failed; the views keep their layout text.
            if (s == null) {
                return;
            }
            // The field order is min height, max height, swell period, swell direction,
            // temperature, weather, wind speed, wind direction and chill, as built by
            // getJSONBeachDetails and getXMLBeachDetails.
            String[] arr = s.split("@");
            // The weather and wind-chill getters are called but their values are not shown on this
            // screen.
            JSONDeatailsObject details = new JSONDeatailsObject(arr);
            String minBreakingHeight = details.getMinBreakingHeight();
            String maxBreakingHeight = details.getMaxBreakingHeight();
            String swellPeriod = details.getSwellPeriod();
            String swellDirection = details.getSwellDirection();
            String temperature = details.getTemperature();
            details.getWeather();
            String windSpeed = details.getWindSpeed();
            String windDirection = details.getWindDirection();
            details.getWindChill();

            for(int i=0 ; i<arr.length ; i++)
                Log.d("yadin", "arr[" +i+ "] " +arr[i]);

            // Wave height is shown unchecked, so a missing side appears as "#" or as an empty
            // string from the XML path.
            waveHeight.setText(minBreakingHeight + " - " + maxBreakingHeight + " מ׳");
            // Each other field is written only when it is not the "#" placeholder; otherwise the
            // view keeps its previous text.
            if(!swellPeriod.equals("#"))
                waveFreq.setText(swellPeriod + " שניות");
            if(!temperature.equals("#"))
                waterTemp.setText(temperature + " מעלות");
            if(!swellDirection.equals("#"))
                waveDirection.setText(swellDirection + "°");
            if(!windSpeed.equals("#"))
                windPower.setText(round(Double.parseDouble(windSpeed)*0.53 ,2) + " קשר");
            if(!windDirection.equals("#"))
                windDirectionTv.setText(windDirection +" מעלות");

        }
    }

    /**
     * Returns the index of the entry whose localTimestamp (seconds) is nearest to the current time
     * plus two hours, measured in whole minutes. Ties keep the earlier index.
     */
    private int findBestOption(JSONArray parentArray) throws JSONException {
        int myBestOption = 0;
        // The starting limit is 1,000,000,000 ms in minutes, which truncates to 16666. An entry
        // 16666 minutes or more away can never win, and index 0 is returned.
        long smallestDifference = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(1000000000);
        for (int i = 0; i < parentArray.length(); i++) {
            Log.d("yadin","START "+i);
            JSONObject finalObject = parentArray.getJSONObject(i);
            Log.d("yadin","FULL OBJECT "+finalObject);
            String timeStamp = finalObject.getString("timestamp");
            String localTimeStamp = finalObject.getString("localTimestamp");
            Log.d("yadin","timeStamp: "+timeStamp);

            // Assume current time:
            long israelCurrentTime = System.currentTimeMillis()+7200*1000;
            // localTimestamp is in seconds, so it is scaled to milliseconds to compare with
            // System.currentTimeMillis.
            long localTimeStampMilliSec = (Long.parseLong(localTimeStamp)*1000);

            // Both instants are formatted to second precision and parsed back with the same
            // pattern and default time zone. Their difference is therefore the difference of the
            // millisecond values with sub-second parts dropped.
            String israelCurrentTimeDateStr = convertDate(israelCurrentTime+"","dd/MM/yyyy HH:mm:ss");
            String localTimeStampDateStr = convertDate(localTimeStampMilliSec+"","dd/MM/yyyy HH:mm:ss");

            Log.d("yadin","current is " + israelCurrentTime + " and localTimeStamp of object is " + localTimeStampMilliSec );
            Log.d("yadin","current is " + israelCurrentTimeDateStr + " and localTimeStamp of object is " + localTimeStampDateStr );

            // The local SimpleDateFormat is created on each pass, so the method shares no parser
            // state between calls.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date d1,d2;
            try {
                d1 = format.parse(israelCurrentTimeDateStr);
                d2 = format.parse(localTimeStampDateStr);


                Log.d("yadin","DATE1: " + d1.toString());
                Log.d("yadin","DATE2: " + d2.toString());
                // Example: an entry 90 minutes after the adjusted now gives -5,400,000 ms, which
                // is -90 minutes before the absolute value.
                long diffInMs = d1.getTime() - d2.getTime();
                long diffInMin = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(diffInMs) ;
                // Taking the absolute value lets past and future entries compete equally.
                diffInMin = Math.abs(diffInMin);
                Log.d("yadin","NUMBER OF MINUTES DIFFERENCE: " + diffInMin);
                // The strict comparison keeps the first of several entries that are equally close.
                if( diffInMin < smallestDifference){
                    smallestDifference = diffInMin;
                    myBestOption = i;
                }
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            Log.d("yadin","END "+i);
        }
        Log.d("yadin","best option in method: " +myBestOption);
        return myBestOption;
    }

    /**
     * Flattens one forecast entry into nine fields in a fixed order. Each missing value adds "#",
     * and a missing parent object adds the right number of "#" fields, so later fields always keep
     * their positions.
     */
    private String getJSONBeachDetails(JSONObject finalObject) throws JSONException {
        String minBreakingHeight, maxBreakingHeight, swellPeriod, swellDirection, temperature, weather, windSpeed, windDirection, windChill;
        // Only the very first field has no leading "@"; every later field is appended as "@" plus
        // its value.
        String res = "";
        // With "swell" present, four fields are added: min height, max height, period and
        // direction.
        if (finalObject.has("swell")) {
            JSONObject swellJSONobject = finalObject.getJSONObject("swell");
            if(swellJSONobject.has("minBreakingHeight")){
                // Heights are read as doubles, so an integer 1 prints as "1.0"; period,
                // temperature, wind speed, direction and chill below are read as ints.
                minBreakingHeight = finalObject.getJSONObject("swell").getDouble("minBreakingHeight") + "";
                res += minBreakingHeight + "";
                Log.d("yadin", "from swellJSONobject: minBreakingHeight: " + minBreakingHeight);
            }else {
                res += "#";
            }
            if(swellJSONobject.has("maxBreakingHeight")){
                maxBreakingHeight = finalObject.getJSONObject("swell").getDouble("maxBreakingHeight") + "";
                res += "@" + maxBreakingHeight;
                Log.d("yadin", "from swellJSONobject: maxBreakingHeight: " + maxBreakingHeight);
            }else{
                res += "@#";
            }
            // Period and direction sit two levels deeper, under components and then combined;
            // either missing level adds two "#" fields.
            if(swellJSONobject.has("components")){
                JSONObject JSONSwellComponent = finalObject.getJSONObject("swell").getJSONObject("components");
                if(JSONSwellComponent.has("combined")){
                    JSONObject JSONSwellCombinedComponent = finalObject.getJSONObject("swell").getJSONObject("components")
                            .getJSONObject("combined");
                    if (JSONSwellCombinedComponent.has("period")) {
                        swellPeriod = finalObject.getJSONObject("swell").getJSONObject("components")
                                .getJSONObject("combined").getInt("period") + "";
                        res += "@" + swellPeriod;
                        Log.d("yadin", "from JSONSwellCombinedComponent: period: " + swellPeriod);
                    }else {
                        res += "@#";
                    }

                    if(JSONSwellCombinedComponent.has("direction")){
                        swellDirection = finalObject.getJSONObject("swell").getJSONObject("components")
                                .getJSONObject("combined").getDouble("direction") + "";
                        res += "@" + swellDirection;
                        Log.d("yadin", "from JSONSwellCombinedComponent: period: " + swellDirection);
                    }else {
                        res += "@#";
                    }
                }else {
                    Log.d("yadin", "combined missing");
                    res += "@#@#";
                }
            }else {
                Log.d("yadin", "swell component missing");
                res += "@#@#";
            }
        } else {
            Log.d("yadin", "swell missing");
            // No leading "@" here because this is the start of the string; "#@#@#@#" is four
            // fields.
            res += "#@#@#@#";
        }
        // Condition adds two fields, temperature then weather. The unit is read only for logging
        // and requires "unit" to exist whenever "temperature" does.
        if (finalObject.has("condition")) {
            JSONObject JSONCondtion = finalObject.getJSONObject("condition");
            if(JSONCondtion.has("temperature")) {
                temperature = finalObject.getJSONObject("condition").getInt("temperature") + "";
                String unit = finalObject.getJSONObject("condition").getString("unit");
                res += "@" + temperature;
                Log.d("yadin", "from JSONContotion: temperature: " + temperature + " UNIT: " + unit);
            } else {
                res += "@#";
            }
            if(JSONCondtion.has("weather")) {
                weather = finalObject.getJSONObject("condition").getInt("weather") + "";
                Log.d("yadin", "from JSONCondition: weather: " + weather);
                res += "@" + weather;
                Log.d("yadin", "from JSONCondition: weather: " + weather);
            } else {
                res += "@#";
            }
        } else {
            Log.d("yadin", "condition missing");
            // Two placeholders keep temperature and weather in fields five and six.
            res += "@#@#";
        }
        // Wind adds the last three fields: speed, direction and chill.
        if (finalObject.has("wind")) {
            JSONObject windJSONobject = finalObject.getJSONObject("wind");
            if(windJSONobject.has("speed")) {
                windSpeed = finalObject.getJSONObject("wind").getInt("speed") + "";
                res += "@" + windSpeed;
                Log.d("yadin", "from windJSONobject: windSpeed: " + windSpeed);
            } else {
                res += "@#";
            }
            if(windJSONobject.has("direction")) {
                windDirection = finalObject.getJSONObject("wind").getInt("direction") + "";
                res += "@" + windDirection;
                Log.d("yadin", "from windJSONobject: windDirection: " + windDirection);
            } else {
                res += "@#";
            }
            if(windJSONobject.has("chill")) {
                windChill = finalObject.getJSONObject("wind").getInt("chill") + "";
                String unit = finalObject.getJSONObject("wind").getString("unit");
                res += "@" + windChill;
                Log.d("yadin", "from windJSONobject: windChill: " + windChill + " unit: " + unit);
            } else {
                res += "@#";
            }
        } else {
            Log.d("yadin", "wind missing");
            // Three placeholders fill fields seven to nine when there is no wind object.
            res += "@#@#@#";
        }
        return res;
    }

    /**
     * Builds the same nine-field string from the two XML documents. It scans the first for the
     * named location's entry matching the current hour, and the second for the named sea's wave
     * range and sea temperature.
     */
    public String getXMLBeachDetails(String xml_sea, String xml_beach, int beach_id) throws ParserConfigurationException, IOException, SAXException {
        String location_name, beach_name;
        String temp="#", windSpeed="#", windDirection="#";
        String max_waveHeight="", min_waveHeight="", seaTemp="";

        // Only two spot ids reach this method; anything that is not EILAT_BAY is treated as the
        // other location.
        if(beach_id == EILAT_BAY){
            location_name = "AVDAT";
            beach_name = "Gulf of Elat";
        }else {
            location_name = "HAKFAR HAYAROK";
            beach_name = "Sea of Galilee";
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();

        // get temperature, wind speed & wind direction:
        InputStream is = new ByteArrayInputStream(xml_sea.getBytes("ISO-8859-1"));
        // The string is re-encoded to bytes before parsing; the two documents use different
        // charsets for this step.
        Document doc = db.parse(is);
        NodeList locationList = doc.getDocumentElement().getChildNodes();
        // Starting at 3 and stepping by 2 visits the odd child positions. The code reads element
        // children at odd indices throughout (item(1), item(3)) and skips the even-index nodes
        // between them.
        for (int i = 3; i < locationList.getLength(); i+=2) {
            Node metadata = locationList.item(i).getChildNodes().item(1);
            String location = metadata.getChildNodes().item(1).getTextContent();
            if(location.equals(location_name)){
                NodeList location_data_list = locationList.item(i).getChildNodes().item(3).getChildNodes();
                // HOUR_OF_DAY runs 0..23 in the device's time zone.
                int currant_hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                for(int z=1 ; z<location_data_list.getLength(); z+=2){
                    // The forecast time text is split on a space, and the hour is taken before the
                    // colon. A token of "15:00" yields "15", matching when the current hour is 15.
                    String forecast_hour = location_data_list.item(z).getChildNodes().item(1).getTextContent().split(" ")[1].split(":")[0];
                    // Compares as strings; if several entries match the hour, the last one wins.
                    if(String.valueOf(currant_hour).equals(forecast_hour)){
                        NodeList data_list = location_data_list.item(z).getChildNodes();
                        temp = data_list.item(3).getTextContent();
                        windSpeed = data_list.item(7).getTextContent();
                        windDirection = data_list.item(9).getTextContent();
                    }
                }
            }
        }

        // get Wave height & sea temperature:
        InputStream is1 = new ByteArrayInputStream(xml_beach.getBytes("UTF-8"));
        // The same DocumentBuilder is reused for the second document once the first parse has
        // finished.
        Document doc1 = db.parse(is1);
        NodeList locationList1 = doc1.getDocumentElement().getChildNodes();
        // This list is walked one node at a time from index 2, unlike the stride-2 walk of the
        // first document.
        for (int i = 2; i < locationList1.getLength(); i++) {
            String name_sea = locationList1.item(i).getChildNodes().item(0).getChildNodes().item(1).getTextContent();
            if( name_sea.equals(beach_name)){
                // The wave entry's text has the form "<date>/<min>-<max>"; the part after "/" is
                // split on "-" to get the two heights.
                NodeList beach_data = locationList1.item(i).getChildNodes().item(1).getChildNodes().item(1).getChildNodes();
                String date = beach_data.item(2).getChildNodes().item(1).getTextContent().split("/")[0].replace(" ", "");
                // Example: a text ending in "/30-60" gives min "30" and max "60".
                min_waveHeight = beach_data.item(2).getChildNodes().item(1).getTextContent().split("/")[1].split("-")[0];
                max_waveHeight = beach_data.item(2).getChildNodes().item(1).getTextContent().split("/")[1].split("-")[1];
                seaTemp = beach_data.item(3).getChildNodes().item(1).getTextContent();
            }
        }

        // If no sea matched, the wave heights and sea temperature stay empty strings, while the
        // wind and temperature fields start as "#".
        String res = min_waveHeight + "@" + max_waveHeight + "@#"   // wave height, swell period
                + "@#@" + seaTemp                                   // swell direction, water temperature
                + "@#@" + windSpeed + "@" + windDirection + "@" +  temp;  // weather, wind speed, wind direction, temperature

        return  res;
    }

    /**
     * Formats epoch milliseconds, given as a decimal string, with the platform DateFormat in the
     * device's default time zone.
     */
    public static String convertDate(String dateInMilliseconds,String dateFormat) {
        return DateFormat.format(dateFormat, Long.parseLong(dateInMilliseconds)).toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_surfer, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_vacationer_in_menu_surf) {
            // Each screen switch finishes this activity, so Back from the new screen does not
            // return here.
            myIntent = new Intent(this, Vacationer.class);
            startActivity(myIntent);
            finish();
            return true;
        }

        // already on this screen
        if(id == R.id.action_surfer_in_menu_surf){
            // This screen is already showing, so the item is consumed with no action.
            return true;
        }

        // Only the two beach-name keys are removed; the user type and dataIndex stay in
        // "userInfo".
        if(id == R.id.action_choose_beach_in_menu_surf){
            clearFromSharedByValue("beachTitle");
            clearFromSharedByValue("beachSubtitle");
            myIntent = new Intent(this, MapDisplay.class);
            startActivity(myIntent);
            finish();
            return true;
        }
        if(id == R.id.action_connect_us_in_menu_surf){
            myIntent = new Intent(this, ContactUs.class);
            startActivity(myIntent);
            finish();
            return true;

        }


        // The switch happens only after the user confirms in the dialog.
        if(id == R.id.action_change_user_in_menu_surf){
            showAlertAndMove("החלפת משתמש", "לעבור לבחירת סוג משתמש מחדש?");
            return true;
        }

        // Coordinates come from "lat" and "lng" in "userInfo" as strings and are parsed to
        // doubles.
        if(id == R.id.navigateWithGps){
            String latitude = getInfoFromSharedPrefByName("lat");
            String longitude = getInfoFromSharedPrefByName("lng");
            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            navigateWithWaze(latLng);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog shows only the message. Confirming wipes every "userInfo" preference before
     * opening UserType, so that screen starts with no saved choice.
     */
    public void showAlertAndMove(String title, String message){
        AlertDialog.Builder myAlert=new AlertDialog.Builder(this);
        myAlert.setMessage(message).create();
        // Each create() call builds a dialog that is dropped; the dialog the user sees is the one
        // made by show() at the end.
        myAlert.setPositiveButton("כן", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearSharedPref();
                myIntent = new Intent(Surfer.this, UserType.class);
                startActivity(myIntent);
                finish();
            }
        }).create();
        // The negative button only closes the dialog and keeps the current screen and preferences.
        myAlert.setNegativeButton("לא", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();

        // show() creates the dialog from the builder's current state and displays it.
        myAlert.show();
    }

    /**
     * Removes all keys from "userInfo"; apply() writes in the background without blocking the UI
     * thread.
     */
    private  void clearSharedPref(){
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    // navigate with Waze:
    private void navigateWithWaze(LatLng latLng){
        // With null coordinates nothing opens and only a log line is written.
        if(latLng != null){
            try
            {
                String url = "waze://?ll="+latLng.latitude+","+latLng.longitude+"&navigate=yes";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            catch ( ActivityNotFoundException ex  )
            {
                // When no app handles that scheme, the store page for the navigation app is opened
                // instead.
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
                startActivity(intent);
            }
        }else{
            Log.d("yadin","the coordinates are null");
        }
    }

    /**
     * Holds the figures of one crowd bar and, on tap, opens UpdateInformation with them; it is an
     * inner class so it can call startActivity and finish.
     */
    public class ScrollBarClickListener implements View.OnClickListener {
        private String Name;
        private int Voters;
        private double Sum, Crowd;
        /**
         * Values are copied at creation time, so later changes to the activity's crowd fields do
         * not reach an existing listener.
         */
        public ScrollBarClickListener(String name, double sum, int voters, double crowd) {
            Name = name;
            Sum = sum;
            Voters = voters;
            Crowd = crowd;
        }
        /**
         * "activityName" tells the update screen which screen launched it.
         */
        public void onClick(View view) {
            Intent i = new Intent(view.getContext(), UpdateInformation.class);
            i.putExtra("sum", Sum);
            i.putExtra("voters", Voters);
            i.putExtra("crowd", Crowd);
            // Only the three listed names start the update screen, each passing itself as
            // "reportValue"; any other name does nothing on tap.
            i.putExtra("activityName", "Surfer");
            /*
            1) "vacationer"
            2) "surfers"
            3) "Jellyfishes"
             */
            switch (Name){
                case "vacationer":
                    i.putExtra("reportValue","vacationer");
                    startActivity(i);
                    finish();
                    break;
                case "surfers":
                    i.putExtra("reportValue","surfers");
                    startActivity(i);
                    finish();
                    break;
                case "Jellyfishes":
                    i.putExtra("reportValue","Jellyfishes");
                    startActivity(i);
                    finish();
                    break;
            }
        }
    }

    /**
     * Joins the strings one per line, each followed by "\n", and shows them in a dialog with a
     * single dismiss button.
     */
    private void showAlert(ArrayList<String> arr){
        String s = "";
        // An empty list leaves the message as the empty string.
        if(arr.size()>0){
            for (int i = 0; i < arr.size(); i++) {
                s+=arr.get(i)+"\n";
            }
        }
        // As in showAlertAndMove, the intermediate create() calls are dropped and show() builds
        // the visible dialog.
        AlertDialog.Builder myAlert=new AlertDialog.Builder(this);
        myAlert.setMessage(s).create();
        myAlert.setTitle("אטרקציות");
        myAlert.setPositiveButton("אישור", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();

        myAlert.show();
    }

    /**
     * Removes a single key from "userInfo" and leaves the rest untouched.
     */
    private void clearFromSharedByValue(String s) {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(s);
        editor.apply();
    }

    /**
     * Rounds half-up to the given number of decimal places.
     */
    public static double round(double value, int places) {
        // A negative number of places is rejected before any rounding.
        if (places < 0) throw new IllegalArgumentException();

        // new BigDecimal(double) keeps the exact binary value, so 2.675, stored as slightly below
        // 2.675, rounds to 2.67 and not 2.68.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

}
