/*
 * Shows one beach's conditions to a beachgoer. It reads the beach's identity from the launch
 * extras, or from the userInfo preferences when there are none. A Parse query on the "beaches"
 * class then enables or disables the amenity buttons, fills and animates the crowd and jellyfish
 * bars, and wires those bars to UpdateInformation. In parallel, getBeachInfo maps the beach index
 * to a spot id and runs JSONTask. For two spot ids that task downloads two XML feeds, and for
 * every other id it downloads a JSON forecast. Both paths reduce the data to the same nine-field
 * '@'-separated string, which onPostExecute turns into animated water and air temperatures and a
 * flag colour. The options menu leaves for other screens and clears some or all of the stored
 * preferences.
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
import android.widget.ImageView;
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

public class Vacationer extends AppCompatActivity {

    private static String MCW_URL = "magicseaweed";

    /**
     * Spot ids of the two beaches whose data comes from the XML feeds instead of the JSON
     * forecast. getSpotIdByBeachId returns them for indices 2 and 3, and getXMLBeachDetails uses
     * them to choose which location and beach names to search for.
     */
    private static int EILAT_BAY = 3679;
    private static int KINERET = 3680;

    /**
     * Animation counters shared between the background threads that increment them and the
     * main-thread runnables that display them. They start at zero and nothing here resets them, so
     * each animation runs once per activity instance.
     */
    private  int count_vacationers = 0;
    private  int count_jellyfish = 0;
    private  int running_water_temp_counter = 0;
    private  int running_weather_temp_counter = 0;
    /**
     * Targets for the temperature count-up animations, taken from fields 4 and 8 of the task
     * result.
     */
    private int numbers_of_water_temp_counter;
    private int numbers_of_windChill_temp_counter;

    private TextView waterTempBig;
    private TextView weatherTempBig;
    private Intent intent;
    private Bundle bd;
    /**
     * Index of the chosen beach. It is -1 until read from the extras or the preferences, and
     * getSpotIdByBeachId maps it to a forecast spot id.
     */
    private int dataIndex = -1;
    /**
     * Crowd report totals read from the Parse row. The jellyfish level is computed as sum divided
     * by voters, while the vacationer level is read directly from the stored beachCrowd field.
     */
    private double sum_jellyfish_crowed;
    private double sum_vacationers_crowed;
    private int voter_jellyfish_crowed;
    private int voters_vacationers_crowed;
    private double vaca_crowd;
    private double jelly_crowd;
    /**
     * Created during construction on the main thread, so runnables posted to it from the animation
     * threads run where views may be changed.
     */
    private Handler progressBarbHandler = new Handler();
    private RoundCornerProgressBar vacationers_crowed;
    private RoundCornerProgressBar jellyfish_crowed;
    private String nameString;
    private String subtitleString;
    private String userType;
    private TextView flagText;
    private ImageView flagImage;
    /**
     * Set by the first back press and cleared two seconds later; a second press while it is set
     * leaves the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacationer);
        TextView vacBeachName = (TextView) findViewById(R.id.vaca_beach_name);
        final TextView vacBeachLocation = (TextView) findViewById(R.id.vaca_beach_location);
        final ImageButton beachCameraImageButton = (ImageButton) findViewById(R.id.vaca_beach_cam_ib);
        final ImageButton attractionImageButton = (ImageButton) findViewById(R.id.vaca_attraction_ib);
        final ImageButton foodImageButton = (ImageButton) findViewById(R.id.vaca_food_ib);
        final ImageButton parkingImageButton = (ImageButton) findViewById(R.id.vaca_parking_ib);

        final LinearLayout lr_vaca_attraction = (LinearLayout) findViewById(R.id.lr_attraction);
        final LinearLayout lr_vaca_food = (LinearLayout) findViewById(R.id.lr_food);
        final LinearLayout lr_vaca_parking = (LinearLayout) findViewById(R.id.lr_parking);
        final LinearLayout lr_vaca_cam = (LinearLayout) findViewById(R.id.lr_camera);


        flagText = (TextView) findViewById(R.id.textViewFlagColor);
        jellyfish_crowed = (RoundCornerProgressBar) findViewById(R.id.jellyfish_pb);
        vacationers_crowed = (RoundCornerProgressBar) findViewById(R.id.crowd_pb);
        waterTempBig = (TextView) findViewById(R.id.water_temp_big);
        weatherTempBig = (TextView) findViewById(R.id.weather_temp_big);
        flagImage = (ImageView) findViewById(R.id.imageViewFlag);

        // beach details come from the bundle, or from the shared preferences when there is none
        intent = getIntent();
        bd = intent.getExtras();
        // Extras carry the beach from the previous screen. When the activity starts without
        // extras, userInfo must already hold these keys as strings, and dataIndex must be a number
        // that parseInt accepts.
        if(bd != null) {
            nameString = (String) bd.get("title");
            subtitleString = (String) bd.get("subtitle");
            dataIndex = bd.getInt("dataIndex");
            userType = (String) bd.get("userType");

        } else {
            nameString = getInfoFromSharedPrefByName("beachTitle");
            subtitleString = getInfoFromSharedPrefByName("beachSubtitle");
            dataIndex = Integer.parseInt(getInfoFromSharedPrefByName("dataIndex"));
            userType = getInfoFromSharedPrefByName("userType");
        }
        vacBeachName.setText(nameString);
        vacBeachLocation.setText(subtitleString);

       // Finds the beach row by exact title and subtitle. The callback reads only the first
       // matching row and overwrites the location text with its subtitle.
       final ParseQuery<ParseObject> query = ParseQuery.getQuery("beaches");
       query.whereEqualTo("title", nameString);
       query.whereEqualTo("subtitle", subtitleString);

       query.findInBackground(new FindCallback<ParseObject>() {

           public void done(final List<ParseObject> objects, ParseException e) {
               if(e == null) {
                   // The stored stream name is used unchanged as the video URI for the camera
                   // button.
                   final String cameraUrl = objects.get(0).getString("streamName");
                   vacBeachLocation.setText(objects.get(0).getString("subtitle"));
                   final ArrayList<String> arr = (ArrayList<String>)objects.get(0).get("attractions");
                   // Attractions count as present only when the list is non-empty and its first
                   // entry is not an empty string. Otherwise the button is disabled and its row
                   // gets the crossed-out x_shape background.
                   if(arr.size() > 0 && !arr.get(0).equals("")) {
                       attractionImageButton.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                               showAlert(arr);
                           }
                       });
                   } else {
                       attractionImageButton.setEnabled(false);
                       lr_vaca_attraction.setBackground(getDrawable(R.drawable.x_shape));
                   }
                   // Each amenity flag that is false disables its button and marks its row with
                   // the same x_shape background.
                   if(!objects.get(0).getBoolean("food")) {
                       foodImageButton.setEnabled(false);
                       lr_vaca_food.setBackground(getDrawable(R.drawable.x_shape));
                   }
                   if(!objects.get(0).getBoolean("parking")) {
                       parkingImageButton.setEnabled(false);
                       lr_vaca_parking.setBackground(getDrawable(R.drawable.x_shape));
                   }
                   if(!objects.get(0).getBoolean("Cameras")) {
                       lr_vaca_cam.setBackground(getDrawable(R.drawable.x_shape));
                       beachCameraImageButton.setEnabled(false);
                   }
                   // The listener is attached even when the camera flag is false, but a disabled
                   // button receives no clicks. The intent asks any app that handles mp4 video to
                   // open the stream URI.
                   beachCameraImageButton.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           Intent myIntent = new Intent(Intent.ACTION_VIEW);
                           myIntent.setDataAndType(Uri.parse(cameraUrl),"video/mp4");
                           startActivity(myIntent);
                       }
                   });
                   // VACATIONER CROWD BAR
                   sum_vacationers_crowed = objects.get(0).getNumber("beachCrowdSum").doubleValue();
                   voters_vacationers_crowed = objects.get(0).getNumber("beachCrowdVoter").intValue();
                   vaca_crowd = objects.get(0).getNumber("beachCrowd").doubleValue();
                   // Rotating the bar by 180 degrees makes it fill from the opposite end. With a
                   // max of 100, a crowd value of 100 fills the bar completely.
                   vacationers_crowed.setRotation(180);
                   // The listener keeps its own copies of the values read here, so the update
                   // screen starts from the current totals.
                   vacationers_crowed.setOnClickListener(new ScrollBarClickListener("vacationer", sum_vacationers_crowed,voters_vacationers_crowed,vaca_crowd));
                   vacationers_crowed.setMax(100);

                   // JELLYFISH BAR
                   sum_jellyfish_crowed = objects.get(0).getNumber("jellyfishesCrowdSum").doubleValue();
                   voter_jellyfish_crowed = objects.get(0).getNumber("jellyfishesCrowdVoter").intValue();
                   // Average jellyfish level; for example, a sum of 150 from 4 voters gives 37.5.
                   jelly_crowd = sum_jellyfish_crowed / voter_jellyfish_crowed;
                   jellyfish_crowed.setRotation(180);
                   jellyfish_crowed.setOnClickListener(new ScrollBarClickListener("Jellyfishes", sum_jellyfish_crowed, voter_jellyfish_crowed, jelly_crowd));
                   jellyfish_crowed.setMax(100);

                    // animation for vacationer bar and jellyfish
                   new Thread(new Runnable() {
                       @Override
                       public void run() {
                           while (count_vacationers < vaca_crowd) {
                               count_vacationers++;
                               try {
                                   Thread.sleep(40);
                               } catch (InterruptedException e) {
                                   e.printStackTrace();
                               }
                               progressBarbHandler.post(new Runnable() {
                                   public void run() {
                                       vacationers_crowed.setProgress(count_vacationers);
                                   }
                               });
                           }
                       }
                   }).start();
                   new Thread(new Runnable() {
                       @Override
                       public void run() {
                           while (count_jellyfish < jelly_crowd) {
                               count_jellyfish++;
                               try {
                                   Thread.sleep(40);
                               } catch (InterruptedException e) {
                                   e.printStackTrace();
                               }
                               progressBarbHandler.post(new Runnable() {
                                   public void run() {
                                       jellyfish_crowed.setProgress(count_jellyfish);
                                   }
                               });
                           }
                       }
                   }).start();

                }
               else {
                   // On a failed query only a log line is written, so the buttons stay enabled and
                   // the bars keep their layout state.
                   Log.d("yadin", "Error: " + e.getMessage());
               }

           }
       });



        // Starts the forecast download alongside the Parse query. The two fill separate views, so
        // it does not matter which one finishes first.
        getBeachInfo(dataIndex);


    }

    /**
     * Returns null when the key is absent, so callers that parse the result need the key to be
     * stored.
     */
    String getInfoFromSharedPrefByName (String valueName) {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return sp.getString(valueName, null);
    }

    /**
     * Puts each attraction on its own line, with a newline after the last one as well. The
     * dialog's Hebrew title reads "attractions" and its button "OK".
     */
    private void showAlert(ArrayList<String> arr) {
        String allAttraction = "";
        if(arr.size() > 0) {
            for (int i = 0; i < arr.size(); i++) {
                allAttraction += arr.get(i);
                allAttraction += "\n";
            }
        }
        AlertDialog.Builder myAlert = new AlertDialog.Builder(this);
        myAlert.setMessage(allAttraction).create();
        myAlert.setTitle("אטרקציות");
        myAlert.setPositiveButton("אישור", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create();
        myAlert.show();
    }

    /**
     * The spot id travels as a string and is parsed back in doInBackground, which uses it to
     * choose between the XML and JSON sources.
     */
    private void getBeachInfo(int beachId) {
        final String spotId = String.valueOf(getSpotIdByBeachId(beachId));
        new JSONTask().execute(spotId);
    }


    /**
     * Indices 2 and 3 map to the two XML-backed constants. Indices 0, 1 and 4 map to forecast spot
     * ids, and any other index, including -1, gets the same id as 4.
     */
    private int getSpotIdByBeachId(int beachId) {
        int spotId;
        switch(beachId) {
            case 0:
                spotId = 3811;
                break;
            case 1:
                spotId = 3671;
                break;
            case 2:
                spotId = EILAT_BAY;
                break;
            case 3:
                spotId = KINERET;
                break;
            case 4:
                spotId = 3658;
                break;
            default:
                spotId = 3658;
        }
        return spotId;
    }


    /**
     * Scans every forecast entry and returns the index whose localTimestamp is closest to the
     * current time shifted forward by 7200 seconds (two hours). Both instants pass through
     * convertDate and are parsed back with the same pattern. They are therefore read in the
     * device's time zone and lose their milliseconds before the subtraction. When two entries tie,
     * the earlier index is kept.
     */
    public int findBestOption(JSONArray parentArray) throws JSONException {
        int myBestOption = 0;
        // Starting bound: 1,000,000,000 ms is 16,666 minutes. An entry further away than that is
        // never chosen, so index 0 is returned; an empty array also returns 0.
        long smallestDifference = TimeUnit.MILLISECONDS.toMinutes(1000000000);
        for (int i=0; i < parentArray.length();i++) {
            Log.d("yadin", "START " + i);
            JSONObject finalObject = parentArray.getJSONObject(i);
            String timeStamp = finalObject.getString("timestamp");
            String localTimeStamp = finalObject.getString("localTimestamp");
            Log.d("yadin", "timeStamp: " + timeStamp);

            long israelCurrentTime = (System.currentTimeMillis() + 7200 * 1000);
            // localTimestamp is in seconds and is multiplied by 1000 to match the millisecond
            // clock.
            long localTimeStampMilliSec = Long.parseLong(localTimeStamp) * 1000;
            String israelCurrentTimeDateStr = convertDate(israelCurrentTime + "", "dd/MM/yyyy HH:mm:ss");
            String localTimeStampDateStr = convertDate(localTimeStampMilliSec + "", "dd/MM/yyyy HH:mm:ss");
            Log.d("yadin", "current is " + israelCurrentTime + " and localTimeStamp of object is " + localTimeStampMilliSec);
            Log.d("yadin", "current is " + israelCurrentTimeDateStr + " and localTimeStamp of object is " + localTimeStampDateStr);
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date d1 = null;
            Date d2 = null;
            try {
                d1 = format.parse(israelCurrentTimeDateStr);
                d2 = format.parse(localTimeStampDateStr);
                Log.d("yadin","DATE1: " + d1.toString());
                Log.d("yadin","DATE2: " + d2.toString());
                //in milliseconds
                long diff = d1.getTime() - d2.getTime();
                long diffInMin = Math.abs(TimeUnit.MILLISECONDS.toMinutes(diff));

                Log.d("yadin","NUMBER OF MINUTES DIFFERENCE: " + diffInMin);
                // For example, if the shifted clock reads 12:10 and the entries are at 12:00 and
                // 15:00, the differences are 10 and 170 minutes, so the 12:00 entry wins.
                if(diffInMin < smallestDifference) {
                    smallestDifference = diffInMin;
                    myBestOption = i;
                }

            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            Log.d("yadin", "END " + i);

        }
        Log.d("yadin","best option in method: " + myBestOption);
        return myBestOption;
    }

    /**
     * Builds the nine-field string also produced by getXMLBeachDetails, joined by '@'. The fields
     * are: min breaking height, max breaking height, swell period, swell direction, temperature,
     * weather, wind speed, wind direction and wind chill. Every missing value becomes '#'. A
     * missing parent object adds one placeholder for each child it would have held, so
     * onPostExecute can always index fields 0 to 8.
     */
    public String getJSONBeachDetails(JSONObject finalObject) throws JSONException {
        String beachDetails = "";
        JSONObject swellJSONobject;
        JSONObject JSONCondtion;
        JSONObject windJSONobject;
        if(finalObject.has("swell")) {
            swellJSONobject = finalObject.getJSONObject("swell");
            if(swellJSONobject.has("minBreakingHeight")) {

                double minBreakingHeight = swellJSONobject.getDouble("minBreakingHeight");
                beachDetails += minBreakingHeight + "";
                Log.d("yadin", "from swellJSONobject: minBreakingHeight: " + minBreakingHeight);
            } else {
                // The min field has no leading '@' because it opens the string; every later field
                // is prefixed with one.
                beachDetails += "#";
            }
            if(swellJSONobject.has("maxBreakingHeight")) {
                double maxBreakingHeight = swellJSONobject.getDouble("maxBreakingHeight");
                beachDetails += "@" + maxBreakingHeight;
                Log.d("yadin", "from swellJSONobject: maxBreakingHeight: " + maxBreakingHeight);
            } else {
                beachDetails += "@#";
            }
            if(swellJSONobject.has("component")) {
                JSONObject JSONSwellComponent = swellJSONobject.getJSONObject("component");
                if(JSONSwellComponent.has("combined")) {
                    JSONObject JSONSwellCombinedComponent = JSONSwellComponent.getJSONObject("combined");
                    if(JSONSwellCombinedComponent.has("period")){
                        int swellPeriod = JSONSwellCombinedComponent.getInt("period");
                        beachDetails += "@" + swellPeriod;
                        Log.d("yadin", "from JSONSwellCombinedComponent: period: " + swellPeriod);
                    } else {
                        beachDetails += "@#";
                    }
                    if(JSONSwellCombinedComponent.has("direction")){
                        double swellDirection = JSONSwellCombinedComponent.getDouble("direction");
                        beachDetails += "@" + swellDirection;
                        Log.d("yadin", "from JSONSwellCombinedComponent: period: " + swellDirection);
                    } else {
                        beachDetails += "@#";
                    }
                } else {
                    Log.d("yadin", "combined missing");
                    // Without the combined block, both period and direction are written as
                    // placeholders, keeping the count at four swell fields.
                    beachDetails += "@#@#";
                }

            } else {
                Log.d("yadin", "swell component missing");
                beachDetails += "@#@#";
            }
        } else {
            Log.d("yadin", "swell missing");
            // A missing swell object supplies all four swell fields at once, the first of them
            // without a leading '@'.
            beachDetails += "#@#@#@#";
        }
        if(finalObject.has("condition")) {
            JSONCondtion = finalObject.getJSONObject("condition");
            if(JSONCondtion.has("temperature")) {
                int temperature = JSONCondtion.getInt("temperature");
                String unit = JSONCondtion.getString("unit");
                // Only the temperature value enters the string; the unit is read just for the log
                // line.
                beachDetails += "@" + temperature;
                Log.d("yadin", "from JSONContotion: temperature: " + temperature + " UNIT: " + unit);
            } else {
                beachDetails += "@#";
            }
            if(JSONCondtion.has("weather")) {
                int weather = JSONCondtion.getInt("weather");
                Log.d("yadin", "from JSONCondition: weather: " + weather);
                beachDetails += "@" + weather;
                Log.d("yadin", "from JSONCondition: weather: " + weather);
            } else {
                beachDetails += "@#";
            }
        } else {
            Log.d("yadin", "condition missing");
            beachDetails += "@#@#";
        }
        // Wind chill becomes field 8, which onPostExecute shows as the air temperature.
        if(finalObject.has("wind")) {
            windJSONobject = finalObject.getJSONObject("wind");
            if(windJSONobject.has("speed")) {

                int windSpeed = windJSONobject.getInt("speed");
                beachDetails += "@" + windSpeed;
                Log.d("yadin", "from windJSONobject: windSpeed: " + windSpeed);
            } else {
                beachDetails += "@#";
            }
            if(windJSONobject.has("direction")) {

                int windDirection = windJSONobject.getInt("direction");
                beachDetails += "@" + windDirection;
                Log.d("yadin", "from windJSONobject: windDirection: " + windDirection);
            } else {
                beachDetails += "@#";
            }
            if(windJSONobject.has("chill")) {
                int windChill = windJSONobject.getInt("chill");
                String unit = windJSONobject.getString("unit");
                beachDetails += "@" + windChill;
                Log.d("yadin", "from windJSONobject: windChill: " + windChill + " unit: " + unit);
            } else {
                beachDetails += "@#";
            }
        } else {
            Log.d("yadin", "wind missing");
            beachDetails += "@#@#@#";
        }




        return beachDetails;
    }

    /**
     * Produces the same nine-field layout from two XML documents. From the first it takes air
     * temperature, wind speed and wind direction for the current hour at a named location. From
     * the second it takes the min and max wave heights and the sea temperature for a named beach.
     * Fields 2, 3 and 5 are always '#', and any value without a matching node stays '#'.
     */
    public String getXMLBeachDetails(String xml_sea ,String xml_beach ,int beach_id) throws ParserConfigurationException , IOException , SAXException {
        String temp = "#" , windSpeed = "#",windDirection = "#",max_waveHeight =  "#",min_waveHeight = "#", seaTemp = "#";
        String location_name,beach_name;
        // The EILAT_BAY id selects one location and beach name pair; any other id selects the
        // second pair.
        if(beach_id == EILAT_BAY) {
            location_name = "AVDAT";
            beach_name = "Gulf of Elat";
        }else {
            location_name = "HAKFAR HAYAROK";
            beach_name = "Sea of Galilee";
        }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            // The first document is turned into bytes as ISO-8859-1 before parsing, and the second
            // as UTF-8.
            InputStream is = new ByteArrayInputStream(xml_sea.getBytes("ISO-8859-1"));
            Document doc = db.parse(is);
            NodeList locationList = doc.getDocumentElement().getChildNodes();
            Node location;
            // Stepping by two from an odd start visits every other child, which expects elements
            // to alternate with text nodes. Inside each element, child 1 holds the location's name
            // block and child 3 its list of forecasts.
            for(int i = 3 ; i < locationList.getLength(); i += 2) {
                location = locationList.item(i).getChildNodes().item(1);
                String location_name_temp = location.getChildNodes().item(1).getTextContent();
                if(location_name_temp.equals(location_name)) {
                    NodeList location_data_list = locationList.item(i).getChildNodes().item(3).getChildNodes();
                    Calendar calendar = Calendar.getInstance();
                    int currant_hour = calendar.get(Calendar.HOUR_OF_DAY);
                    for(int z = 1 ; z < location_data_list.getLength(); z += 2) {
                        // Takes the hour from the forecast's time text: a date, a space and
                        // "14:00" yield "14", which matches when the device's hour of day is 14. A
                        // later matching forecast overwrites an earlier one.
                        String forecast_hour = location_data_list.item(z).getChildNodes().item(1).getTextContent().split(" ")[1].split(":")[0];
                        if(String.valueOf(currant_hour).equals(forecast_hour)) {
                            NodeList data_list = location_data_list.item(z).getChildNodes();
                            // Children 3, 7 and 9 of the matching forecast are read as
                            // temperature, wind speed and wind direction.
                            temp = data_list.item(3).getTextContent();
                            windSpeed = data_list.item(7).getTextContent();
                            windDirection = data_list.item(9).getTextContent();
                        }
                    }
                }
            }

            is = new ByteArrayInputStream(xml_beach.getBytes("UTF-8"));
            doc = db.parse(is);
            NodeList nodeList_loc = doc.getDocumentElement().getChildNodes();
           // This loop steps by one from index 2 and reads children 0 and 1 directly, so it
           // expects this document without alternating text nodes.
           for(int i = 2 ; i < nodeList_loc.getLength(); i++) {
               String beach_name_temp = nodeList_loc.item(i).getChildNodes().item(0).getChildNodes().item(1).getTextContent();
               if(beach_name_temp.equals(beach_name)) {
                   NodeList beach_data = nodeList_loc.item(i).getChildNodes().item(1).getChildNodes().item(1).getChildNodes();
                   String date = beach_data.item(2).getChildNodes().item(1).getTextContent().split("/")[0].replace(" ","");
                   // The wave text is split on '/' and then on '-'. For "X / 0.5-1", the part
                   // after the slash is " 0.5-1", which gives min " 0.5" and max "1".
                   min_waveHeight = beach_data.item(2).getChildNodes().item(1).getTextContent().split("/")[1].split("-")[0];
                   max_waveHeight = beach_data.item(2).getChildNodes().item(1).getTextContent().split("/")[1].split("-")[1];
                   seaTemp = beach_data.item(3).getChildNodes().item(1).getTextContent();
               }
           }

        // The order matches getJSONBeachDetails: sea temperature lands in field 4, which is shown
        // as water temperature, and air temperature lands in field 8.
        String beachDetails = min_waveHeight + "@" + max_waveHeight + "@#@#@" + seaTemp + "@#@" + windSpeed + "@" + windDirection  + "@" + temp;
        return beachDetails;
    }



    @Override
    public void onBackPressed() {
        // The first press shows a toast and sets the flag; a second press within 2000 ms performs
        // the normal back action.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.back_massage), Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vacationer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items handled here return true; unknown ids fall through to the superclass.
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.action_vacationer_in_menu_vac:
                break;
            case R.id.action_surfer_in_menu_vac:
                intent = new Intent(this, Surfer.class);
               startActivity(intent);
                finish();
                break;
            // Clears only the stored beach title and subtitle before opening the map, so the rest
            // of userInfo is kept.
            case R.id.action_choose_beach_in_menu_vac:
                clearFromSharedByValue("beachTitle");
                clearFromSharedByValue("beachSubtitle");
                intent = new Intent(this, MapDisplay.class);
                startActivity(intent);
                finish();
                break;
            case R.id.action_connect_us_in_menu_vac:
                intent = new Intent(this, ContactUs.class);
                startActivity(intent);
                finish();
                break;
            case R.id.navigateWithGpsVac:

                // Both stored coordinates must be numeric strings, since parseDouble runs on them
                // directly.
                String latitude = getInfoFromSharedPrefByName("lat");
                String longitude = getInfoFromSharedPrefByName("lng");
                LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                navigateWithWaze(latLng);
                break;
            case R.id.action_change_user_in_menu_vac:
                showAlertAndMove("החלפת משתמש", "לעבור לבחירת סוג משתמש מחדש?");
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }


    /**
     * Yes wipes all of userInfo, opens UserType and finishes this activity; No only closes the
     * dialog.
     */
    public void showAlertAndMove(String title, String message) {
        AlertDialog.Builder myAlert = new AlertDialog.Builder(Vacationer.this);
        myAlert.setMessage(message).create();
        myAlert.setPositiveButton("כן", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                clearSharedPref();
                intent = new Intent(Vacationer.this, UserType.class);
                startActivity(intent);
                finish();
            }
        }).create();
        myAlert.setNegativeButton("לא", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create();
        myAlert.show();
    }

    private void clearSharedPref() {
        SharedPreferences sp = getSharedPreferences("userInfo" , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Tries the waze scheme first. If no app handles it, the ActivityNotFoundException branch
     * opens the store page for that package instead.
     */
    private void navigateWithWaze(LatLng latLng) {
        if(latLng != null) {

            try
            {
                String url = "waze://?ll=" + latLng.latitude + "," + latLng.longitude + "&navigate=yes";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            catch ( ActivityNotFoundException ex  )
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                startActivity(intent);
            }

        }
        else {
            Log.d("yadin", "the coordinates are null");

        }
    }
    private void clearFromSharedByValue (String s) {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(s);
        editor.apply();
    }
    /**
     * Formats a millisecond count, given as a decimal string, in the device's default time zone.
     * findBestOption relies on both of its instants going through this same path.
     */
    public static String convertDate(String dateInMilliseconds,String dateFormat) {
        return DateFormat.format(dateFormat, Long.parseLong(dateInMilliseconds)).toString();
    }
    /**
     * Opens UpdateInformation with the totals captured when the bar was set up, plus the report
     * kind and this activity's name, then finishes this screen. Only the three listed names start
     * anything; any other name makes the click do nothing.
     */
    public class ScrollBarClickListener implements View.OnClickListener {

        private String Name;
        private double Sum;
        private int Voters;
        private double Crowd;

        public ScrollBarClickListener(String pName, double pSum, int pVoters, double pCrowd){
            Name = pName;
            Sum = pSum;
            Voters = pVoters;
            Crowd = pCrowd;
        }

        public void onClick(View v) {

            Intent i = new Intent(v.getContext(),UpdateInformation.class);
            i.putExtra("sum",Sum);
            i.putExtra("voters",Voters);
            i.putExtra("crowd",Crowd);
            i.putExtra("activityName", "Vacationer");
            switch(Name){
                case "Jellyfishes":
                    i.putExtra("reportValue", "Jellyfishes");
                    startActivity(i);
                    finish();
                    break;
                case "surfers":
                    i.putExtra("reportValue", "surfers");
                    startActivity(i);
                    finish();
                    break;
                case "vacationer":
                    i.putExtra("reportValue", "vacationer");
                    startActivity(i);
                    finish();
                    break;
            }

        }
    }


    /**
     * Downloads off the main thread and returns the nine-field '@' string, or null on any failure.
     * onPostExecute then updates the temperature views and the flag on the UI thread.
     */
    public class JSONTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... spot_ids) {

            // The two XML-backed spot ids download both feeds in order; the first feed's text
            // becomes the first argument of getXMLBeachDetails.
            if(Integer.valueOf(spot_ids[0]) == EILAT_BAY || Integer.valueOf(spot_ids[0]) == KINERET) {
                String url_list[] = {"http://www.ims.gov.il/ims/PublicXML/IMS_001.xml","http://www.ims.gov.il/ims/PublicXML/isr_sea.xml"};
                String xml_data[] = new String[2];

                for(int i = 0 ; i < url_list.length; i++) {
                    HttpURLConnection connection = null;
                    BufferedReader reader = null;
                    try {
                        URL url = new URL(url_list[i]);
                        connection = (HttpURLConnection) url.openConnection();

                        InputStream stream = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(stream));

                        StringBuffer buffer = new StringBuffer();

                        String line = "";

                        // readLine drops line breaks, so each document is rebuilt as a single
                        // line.
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        xml_data[i] = buffer.toString();

                    } catch (IOException e) {
                        // A failure on either feed ends the whole task with null, so a partial
                        // pair of documents never reaches the parser.
                        e.printStackTrace();
                        return null;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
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
                // Parser failures are only logged and fall through to the final null return.
                try {
                    return getXMLBeachDetails(xml_data[0],xml_data[1],Integer.valueOf(spot_ids[0]));
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }

            } else {

                HttpURLConnection connection = null;
                BufferedReader reader = null;

                try {
                    URL url = new URL("http://" + MCW_URL + ".com/api/YOUR_MSW_API_KEY/forecast/?spot_id=" + spot_ids[0]);
                    connection = (HttpURLConnection) url.openConnection();

                    InputStream stream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(stream));

                    StringBuffer buffer = new StringBuffer();

                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }

                    String finalJson = buffer.toString();
                    Log.d("yadin", "START " + finalJson);
                    // The response is parsed as a top-level JSON array of time-stamped forecast
                    // entries.
                    JSONArray parentArray = new JSONArray(finalJson);
                    // pick the forecast entry closest to the current time
                    int bestOption = findBestOption(parentArray);
                    Log.d("yadin", "BEST OPTION IS " + bestOption);
                    JSONObject js = parentArray.getJSONObject(bestOption);
                    return getJSONBeachDetails(js);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result leaves every view in its layout state.
            if (result == null) {
                return;
            }

           String data[] = result.split("@");

            // Field 8 is parsed as a double and truncated, so "21.7" shows as 21. A placeholder,
            // or a value of 5 or less, shows a dash instead of the count-up.
            numbers_of_windChill_temp_counter = data[8].equals("#") ? 0 : (int)Double.parseDouble(data[8]);
            if(numbers_of_windChill_temp_counter > 5) {
                // Counts the displayed value up from zero in 50 ms steps, so a target of 24 takes
                // about 1.2 seconds.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (running_weather_temp_counter < numbers_of_windChill_temp_counter) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            progressBarbHandler.post(new Runnable() {
                                public void run() {
                                    weatherTempBig.setText(running_weather_temp_counter + "");
                                }
                            });
                            running_weather_temp_counter++;
                        }
                    }
                }).start();
            }else {
                weatherTempBig.setText("-   ");
            }

            // Field 4 goes through parseInt, so it must be a whole number or '#'.
            numbers_of_water_temp_counter = data[4].equals("#") ? 0 : Integer.parseInt(data[4]);
            if(numbers_of_water_temp_counter > 5) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (running_water_temp_counter < numbers_of_water_temp_counter) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            progressBarbHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    waterTempBig.setText(running_water_temp_counter + "");
                                }
                            });
                            running_water_temp_counter++;
                        }
                    }
                }).start();
            } else {
                waterTempBig.setText("-");
            }

            // Without a max breaking height, the flag keeps its layout state.
            if(data[1].equals("#")) {
                return;
            }
            // Red is the text set first. Below 0.5 it becomes white and 1.2 or more makes it
            // black, while values in between keep the red text with no image change; for example,
            // 0.9 shows red.
            flagText.setText("צבע הדגל כרגע: אדום");

            if(Double.parseDouble(data[1]) < 0.5) {
                flagText.setText("צבע הדגל כרגע: לבן");
                flagImage.setImageResource(R.drawable.white_flag_icon_final);
            }
            else if(Double.parseDouble(data[1]) < 1.2) {

            }
            else {
                flagText.setText("צבע הדגל כרגע: שחור");
                flagImage.setImageResource(R.drawable.black_flag_icon_final);
            }


        }

    }

}
