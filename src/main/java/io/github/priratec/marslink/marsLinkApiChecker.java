/*
 * Runs as a broadcast receiver that, on each broadcast, checks the NASA Mars photos API for newer
 * navcam images from the curiosity and perseverance rovers and saves them in app-private storage.
 * onReceive stores the Context in a field and starts autoApiPing. Its background step calls
 * getNavcamSols for candidate sols and latestSolPinged for the last saved sol, then scans each
 * sol's photo listing for image URLs. When a newer group is found it calls dlAndSaveImage and
 * createNotification. State passes between runs through the "marslinkData" SharedPreferences,
 * which also carry results to MarsHub, and onReceive must set the Context field before any
 * instance method reads it.
 */
package io.github.priratec.marslink;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class marsLinkApiChecker extends BroadcastReceiver
{
    /**
     * Set in onReceive and read by dlAndSaveImage, latestSolPinged, createNotification and the
     * inner task for preferences, storage and notifications; it is null until onReceive has run on
     * this instance.
     */
    private Context someContext;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Stored before the task starts because the task's onPreExecute reads it immediately.
        someContext = context;
        new autoApiPing().execute();
    }

    //Formats the current time shifted by a variable amount of hours -24 , -1, 12, etc.
    public static String getFormattedDate(Integer hours)
    {
        // Calendar.HOUR shifts by whole hours and rolls the date when needed; for example at 21:30
        // with hours 12 the result is the next day at 09:30, written as yyyy-MM-dd HH:mm.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, hours);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(cal.getTime());
    }

    //Gets the sols with navcam pictures among the latest 20 manifest entries
    public static String[] getNavcamSols(String rover)
    {
        HttpURLConnection apiConnection;
        String apiResult;
        try{
                // The rover name goes into the URL path as given, so it must match the API's rover
                // path, such as curiosity or perseverance.
                apiConnection = (HttpURLConnection) (new URL( "https://api.nasa.gov/mars-photos/api/v1/manifests/" + rover + "?api_key=YOUR_NASA_API_KEY")).openConnection();
                try{
                    // Reads the whole body line by line, re-adding newlines, into one string for
                    // the JSON parser.
                    BufferedReader apiRead = new BufferedReader(new InputStreamReader(apiConnection.getInputStream()));
                    StringBuilder apiRebuild = new StringBuilder();
                    String searchStr;
                    while ((searchStr = apiRead.readLine()) != null)
                    {
                        apiRebuild.append(searchStr);
                        apiRebuild.append("\n");
                    }
                    apiRead.close();
                    apiResult = apiRebuild.toString();
                    // Slot i holds the sol of the i-th newest manifest entry if that entry lists a
                    // navcam camera, else stays null; callers must skip null slots.
                    String[] navcamFoundSolList = new String[20];
                    JSONObject jsonResultObject = new JSONObject(apiResult);
                    // Index of the last manifest entry; entries are read backwards from here, so
                    // slot 0 is the newest. With fewer than 20 entries maxValue-iteration0 goes
                    // negative, getJSONObject throws, and the catch returns null for the whole
                    // result.
                    int maxValue = jsonResultObject.getJSONObject("photo_manifest").getJSONArray("photos").length()-1;
                    for (int iteration0 = 0;  iteration0 < 20; iteration0++)
                    {
                        jsonResultObject.getJSONObject("photo_manifest").getJSONArray("photos").getJSONObject(maxValue-iteration0).getJSONArray("cameras");
                        for (int iteration1 = 0; iteration1 < (jsonResultObject.getJSONObject("photo_manifest").getJSONArray("photos").getJSONObject(maxValue-iteration0).getJSONArray("cameras").length()); iteration1++)
                        {
                            // Either NAVCAM or NAVCAM_RIGHT marks the entry; a match on either
                            // writes the same sol, so a camera list holding both still yields one
                            // value.
                            if ("NAVCAM".compareTo(jsonResultObject.getJSONObject("photo_manifest").getJSONArray("photos").getJSONObject(maxValue-iteration0).getJSONArray("cameras").getString(iteration1))==0)
                            {
                                navcamFoundSolList[iteration0] = (String.valueOf(jsonResultObject.getJSONObject("photo_manifest").getJSONArray("photos").getJSONObject(maxValue-iteration0).getInt("sol")));
                            }
                            else if (("NAVCAM_RIGHT".compareTo(jsonResultObject.getJSONObject("photo_manifest").getJSONArray("photos").getJSONObject(maxValue-iteration0).getJSONArray("cameras").getString(iteration1))==0))
                            {
                                navcamFoundSolList[iteration0] = (String.valueOf(jsonResultObject.getJSONObject("photo_manifest").getJSONArray("photos").getJSONObject(maxValue-iteration0).getInt("sol")));
                            }
                        }

                    }

                    return navcamFoundSolList;
                }
                finally
                {
                    // Runs on both the return and any exception, so the connection is released
                    // before the outer catch logs.
                    apiConnection.disconnect();
                }
        }
        catch (Exception caughtException)
        {
            // Any failure, whether network, an HTTP error status from getInputStream, or an
            // unexpected JSON shape, yields null instead of an array.
            Log.e("ERROR", caughtException.getMessage(), caughtException);
            return null;
        }
    }

    public void dlAndSaveImage (String strimgURL, String imgDisplayName)
    {
        try
        {
            URL imgURL = new URL(strimgURL);
            InputStream imgStream = imgURL.openConnection().getInputStream();
            // decodeStream returns null for data it cannot decode; createBitmap then throws and
            // the outer catch logs it, so no file is written for this name.
            Bitmap imgBit = BitmapFactory.decodeStream(imgStream);
            imgStream.close();
            // The default trim removes a one-pixel border on every side. For a 1280-wide mars2020
            // image, trimPx 161 keeps columns 161 to 1118, a width of 1280 - 322 = 958.
            int trimPx = 1;
            if (strimgURL.contains("mars2020"))
            {
                trimPx = 161;
            }
            //only the horizontal trim widens for mars2020 images, the vertical trim stays at 1px
            Bitmap croppedBitmap = Bitmap.createBitmap(imgBit,trimPx,1,imgBit.getWidth()-(trimPx*2),imgBit.getHeight()-2);
            // Writes into the app-private directory imageDir, created by getDir if absent, under
            // the display name as given with no extension added, so a later call with the same
            // name overwrites the file.
            ContextWrapper contextWrapper = new ContextWrapper(someContext);
            File imageDirectory = contextWrapper.getDir("imageDir",Context.MODE_PRIVATE);
            File myImageLoc = new File(imageDirectory, imgDisplayName);
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(myImageLoc);
                // Re-encodes the cropped bitmap as PNG whatever the format of the downloaded
                // image.
                croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            catch (Exception caughtException)
            {
                caughtException.printStackTrace();
            }
            finally
            {
                // fos stays null if the file could not be opened, so close is only tried on an
                // opened stream.
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException caughtCloseException)
                    {
                        caughtCloseException.printStackTrace();
                    }
                }
            }
        }
        catch (Exception caughtException)
        {
            // Network, decode or crop failures are logged and the method returns without saving.
            Log.e("ERROR", caughtException.getMessage(), caughtException);
        }
    }

    public String stringCutter (String roughString, Integer lengthToCut)
    {
        // Returns the suffix starting at lengthToCut. Example: "abcdef" with 2 gives "cdef"; with
        // 6 substring gives "", and with 7 or more the guard returns "" instead of throwing.
        int stringLength = roughString.length();
        if (stringLength < lengthToCut)
        {
            return "";
        }
        return roughString.substring(lengthToCut,stringLength);
    }

    public int latestSolPinged(String roverChecking)
    {
        // Maps curiosity to lastSolSaved and perseverance to lastM20SolSaved; any other name, or a
        // missing key, gives 0, which callers treat as nothing saved.
        int solPinged = 0;
        SharedPreferences sharedPreferences = someContext.getSharedPreferences("marslinkData",Context.MODE_PRIVATE);
        if (roverChecking.compareTo("curiosity")==0)
        {
            solPinged = sharedPreferences.getInt("lastSolSaved",0);
        }
        else if (roverChecking.compareTo("perseverance")==0)
        {
            solPinged = sharedPreferences.getInt("lastM20SolSaved",0);
        }
        return solPinged;
    }

    public void createNotification(Integer curiositySol, Integer m20Sol, String eDate)
    {
        // Channels exist only from API 26, the level above N_MR1, and the builder below posts to
        // this "default" channel id.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
        {
            NotificationManager notificationManager = (NotificationManager) someContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("default","MarsLink Auto-Update", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null)
            {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(someContext.getApplicationContext(),"default");
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        // A zero sol means no saved sol for that rover. Both nonzero gives the combined title;
        // otherwise the curiosity title if it is nonzero, and the M20 title in every remaining
        // case, including both zero, which reads sol 0.
        if (curiositySol != 0 && m20Sol != 0)
        {
            notificationBuilder.setContentTitle("New MarsLink images from MSL and M20");
        }
        else if (curiositySol != 0)
        {
            notificationBuilder.setContentTitle("New MarsLink images from MSL on sol " + curiositySol);
        }
        else
        {
            notificationBuilder.setContentTitle("New MarsLink images from M20 on sol " + m20Sol);
        }
        notificationBuilder.setContentText("Earth Date: " + eDate);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

        Intent openMarsHub = new Intent(someContext, MarsHub.class);
        // The stack puts MarsHub's declared parent activities under it for back navigation;
        // request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(someContext);
        stackBuilder.addParentStack(MarsHub.class);
        stackBuilder.addNextIntent(openMarsHub);
        PendingIntent resultIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultIntent);
        NotificationManager notificationManager = (NotificationManager) someContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            // Fixed id 0, so each new notification replaces the previous one instead of stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }



    /**
     * Runs the check off the main thread and returns a status: "Last Update: ..." when images were
     * saved, "No update" when nothing new was saved, or null after an exception; onPostExecute
     * maps these to preference values.
     */
    @SuppressLint("StaticFieldLeak")
    class autoApiPing extends AsyncTask<Void, Void, String>
    {
        protected void onPreExecute()
        {
            Integer twelveHrs = 12;
            SharedPreferences sharedPreferences = someContext.getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The next update time, now plus 12 hours, is committed before any network work, so it
            // changes even if the check later fails.
            editor.putString("nextUpdate",getFormattedDate(twelveHrs));
            editor.commit();
            // Updates the label only when MarsHub can be reached; any failure is swallowed so the
            // background step still runs.
            try {
                @SuppressLint("CutPasteId") TextView autoUpdate = MarsHub.getInstance().findViewById(R.id.autoUpdateText);
                autoUpdate.setText("Next Update: " + getFormattedDate(twelveHrs));
            }
            catch(Exception ignore){}

        }

        @Override
        protected String doInBackground(Void... params) {
            try
            {
                Boolean endLoop;
                // Collects URLs from both rovers, curiosity first; its size decides whether a
                // download happens and how many files image1..imageN are written.
                ArrayList imgDL = new ArrayList();
                HttpURLConnection apiConnection;
                String apiResult;
                // Sol accepted this run for each rover; 0 means none accepted.
                Integer curiosAutoSaved = 0;
                Integer perseverAutoSaved = 0;
                String[] roverArray = new String[]{"curiosity", "perseverance"};
                // Kept only if no photo entry is parsed; otherwise holds the last date parsed,
                // which can come from a rejected entry or from the other rover.
                String eDateAutoSave = "No Data - Showing Default";
                Integer latestAutoSolSaved;
                for (int iteration = 0; iteration < 2; iteration++)
                {
                    String rover = roverArray[iteration];
                    // A 20-slot array, newest first, or null when the manifest fetch failed; a
                    // null array ends the whole run through the outer catch.
                    String[] preSols = getNavcamSols(rover);
                    endLoop = false;
                    latestAutoSolSaved = latestSolPinged(rover);
                    // Walks slots from newest to oldest until a sol yields an accepted group or
                    // slot 19 is passed.
                    for (int iteration2 = 0; !endLoop; iteration2++)
                    {
                        //runs apiPing for each sol found until a usable image group is found
                        if (preSols[iteration2] != null)
                        {
                            Log.d("background_test",preSols[iteration2]);
                            // Uses >= so the already-saved sol is fetched again; whether files are
                            // rewritten is decided later by the strict > check after both rovers.
                            if (Integer.parseInt(preSols[iteration2]) >= latestAutoSolSaved)
                            {
                                String cameraSet = "navcam";
                                // Perseverance photos are requested with navcam_right, curiosity
                                // with navcam.
                                if (rover.compareTo("perseverance")==0)
                                {
                                    cameraSet = "navcam_right";
                                }
                                apiConnection = (HttpURLConnection) (new URL("https://api.nasa.gov/mars-photos/api/v1/rovers/" + rover + "/photos?sol=" + preSols[iteration2] + "&camera=" + cameraSet + "&api_key=YOUR_NASA_API_KEY")).openConnection();
                                try
                                {
                                    BufferedReader apiRead = new BufferedReader(new InputStreamReader(apiConnection.getInputStream()));
                                    StringBuilder apiRebuild = new StringBuilder();
                                    String searchStr;
                                    while ((searchStr = apiRead.readLine()) != null)
                                    {
                                        apiRebuild.append(searchStr);
                                        apiRebuild.append("\n");
                                    }
                                    apiRead.close();
                                    apiResult = apiRebuild.toString();
                                    Integer strLength = apiResult.length();
                                    //collect up to 10 matching image URLs from the response
                                    ArrayList firstGroupURLs = new ArrayList();
                                    int numFirstGrpImages = 0;
                                    // strLength counts what is left after earlier entries were cut
                                    // off; the scan stops after 10 accepted URLs or when five
                                    // characters or fewer remain.
                                    while (strLength > 5 && numFirstGrpImages < 10) //gets images until string has five chars or less.
                                    {
                                        // Adding 10 skips the characters img_src":" to reach the
                                        // first URL character; if img_src is absent, indexOf gives
                                        // -1 and iStart becomes 9.
                                        int iStart = apiResult.indexOf("img_src") + 10;
                                        int iEnd = apiResult.indexOf(".JPG") + 4;
                                        // iEnd of 3 means .JPG was not found (-1 + 4), so the
                                        // lowercase extension is tried; if neither is found iEnd
                                        // stays 3, below any iStart, and the break fires.
                                        if (iEnd == 3)
                                        {
                                            iEnd = apiResult.indexOf(".jpg") + 4;
                                        }
                                        if (iEnd <= iStart) break; //no link end after the link start, so this sol's scan ends
                                        String imgURLautoSave = apiResult.substring(iStart, iEnd);
                                        //only keep NRB/NRA images for curiosity, NRF images for perseverance
                                        Integer NRBintValue = imgURLautoSave.indexOf("NRB");
                                        // NRB at index 0 counts as not found, and only then is NRA
                                        // tried. Example: for curiosity a URL containing NRB and
                                        // EDR_F passes, while one with neither NRB nor NRA fails.
                                        if (NRBintValue <= 0)
                                        {
                                            NRBintValue = imgURLautoSave.indexOf("NRA");
                                        }
                                        Integer fileNameIntValue = imgURLautoSave.indexOf("EDR_F");
                                        // For perseverance both checks are replaced by the NRF
                                        // position, so an NRF after index 0 is all that is needed.
                                        if (rover.compareTo("perseverance") == 0)
                                        {
                                            NRBintValue = imgURLautoSave.indexOf("NRF");
                                            fileNameIntValue = imgURLautoSave.indexOf("NRF");
                                        }
                                        if (NRBintValue > 0 && fileNameIntValue > 0)
                                        {
                                            firstGroupURLs.add(imgURLautoSave);
                                            numFirstGrpImages++;
                                            // Adding 13 to the earth_date position skips the key
                                            // text earth_date":" to the date's first character.
                                            String marsDataString = stringCutter(apiResult, iEnd + 2); //to skip the closing quote and comma
                                            int cropToThisStartHere = 13 + marsDataString.indexOf("earth_date");
                                            // The first comma after the URL ends the date, so the
                                            // parse depends on earth_date being the field right
                                            // after img_src.
                                            int cropToThisEndHere = marsDataString.indexOf(",");
                                            eDateAutoSave = marsDataString.substring(cropToThisStartHere, cropToThisEndHere - 1); //to remove the closing quote
                                            // Drops a further 561 characters after that comma so
                                            // the next indexOf looks in the following entry;
                                            // stringCutter returns "" when fewer remain, which
                                            // ends the while loop.
                                            apiResult = stringCutter(marsDataString, cropToThisEndHere + 561); //skips past the rest of this photo entry
                                            strLength = apiResult.length(); //recalculates length
                                        }
                                        else
                                        {
                                            // Rejected entries advance through the text the same
                                            // way without adding the URL, so their earth date
                                            // still overwrites eDateAutoSave.
                                            String marsDataString = stringCutter(apiResult, iEnd + 2); //to skip the closing quote and comma
                                            int cropToThisStartHere = 13 + marsDataString.indexOf("earth_date");
                                            int cropToThisEndHere = marsDataString.indexOf(",");
                                            eDateAutoSave = marsDataString.substring(cropToThisStartHere, cropToThisEndHere - 1); //to remove the closing quote
                                            apiResult = stringCutter(marsDataString, cropToThisEndHere + 561); //skips past the rest of this photo entry
                                            strLength = apiResult.length(); //recalculates length
                                        }

                                    }
                                    // A sol needs at least four accepted URLs; groups of three or
                                    // fewer are dropped and the next older sol is tried.
                                    if (firstGroupURLs.size() <= 3)
                                    {
                                        firstGroupURLs.clear();
                                    }
                                    else
                                    {
                                        imgDL.addAll(firstGroupURLs);
                                        if (rover.compareTo("perseverance") == 0)
                                        {
                                            // Records the accepted sol for the final comparison
                                            // and the later preference write.
                                            perseverAutoSaved = Integer.parseInt(preSols[iteration2]);
                                        }
                                        else
                                        {
                                            curiosAutoSaved = Integer.parseInt(preSols[iteration2]);
                                        }
                                        SharedPreferences sharedPreferences = someContext.getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // The earth date is committed here already, even if no
                                        // download follows.
                                        editor.putString("lastEarthDateSaved", eDateAutoSave);
                                        editor.commit();
                                        endLoop = true;
                                    }
                                }
                                finally
                                {
                                    // Released even when parsing throws, before the outer catch
                                    // handles the error.
                                    apiConnection.disconnect();
                                }
                            }
                        }
                        // After slot 19 (preSols.length - 1) the search ends whether or not a
                        // group was found.
                        if (iteration2 >= preSols.length -1)
                        {
                            endLoop = true;
                        }
                    }
                }
                int arrLength = imgDL.size();
                // Downloads only when more than three URLs were collected and at least one rover's
                // accepted sol is above its saved sol. Example: saved curiosity sol 3000, sol 3000
                // found again with 6 URLs and no perseverance group: 3000 > 3000 fails and 0 >
                // saved fails, so nothing is rewritten. When only one rover is newer, the other
                // rover's URLs in imgDL are downloaded too.
                if (arrLength > 3 && (curiosAutoSaved > latestSolPinged("curiosity") || perseverAutoSaved > latestSolPinged("perseverance")))
                {
                    //-- START OF CODE TO DL AND SAVE IMAGES --\\

                    //sol check above needed to not overwrite images if there are no new images.

                    for (int ticker = 0; ticker < arrLength; ticker++)
                    {
                        // Files are named image1..imageN in collection order; files with higher
                        // numbers from an earlier, larger set are left in place, and imageQuantity
                        // records how many belong to this set.
                        String imgName = "image" + String.valueOf(ticker+1);
                        String imgURL = (String) imgDL.get(ticker);
                        dlAndSaveImage(imgURL,imgName);
                    }

                    //apply values to shared prefs.

                    SharedPreferences sharedPreferences = someContext.getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Only rovers with an accepted sol this run overwrite their saved sol.
                    if (curiosAutoSaved != 0)
                    {
                        editor.putInt("lastSolSaved", curiosAutoSaved);
                    }
                    if (perseverAutoSaved != 0)
                    {
                        editor.putInt("lastM20SolSaved", perseverAutoSaved);
                    }
                    editor.putInt("imageQuantity", arrLength);
                    editor.putBoolean("isManualActive", false);
                    editor.putInt("lastImageSetForBackground", 0);
                    editor.putString("lastEarthDateSaved", eDateAutoSave);
                    editor.commit();

                    // The sols are read back from preferences after the commit, so a rover not
                    // updated this run still passes its older saved sol and can make the title
                    // name both rovers.
                    createNotification(sharedPreferences.getInt("lastSolSaved",0),sharedPreferences.getInt("lastM20SolSaved",0),sharedPreferences.getString("lastEarthDateSaved"," - "));

                    return "Last Update: " + getFormattedDate(0);
                }
                // Reached when no download happened; a saved curiosity sol of 0 marks a first run,
                // and writing lastSolSaved 1 below keeps this branch from running again.
                if (latestSolPinged("curiosity")==0)
                {
                    //nothing saved yet, download a default image set
                    ArrayList defaultImages = new ArrayList<String>();
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549484636EDR_F0632086NCAM07753M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549484605EDR_F0632086NCAM07753M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549484490EDR_F0632086NCAM07753M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549478657EDR_F0632086NCAM00312M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549481419EDR_F0632086NCAM00375M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549478302EDR_F0632086NCAM00280M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549478333EDR_F0632086NCAM00280M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01711/opgs/edr/ncam/NLB_549391781EDR_F0632008NCAM00279M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01711/opgs/edr/ncam/NLB_549391757EDR_F0632008NCAM00279M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01711/opgs/edr/ncam/NLB_549391732EDR_F0632008NCAM00279M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01710/opgs/edr/ncam/NLB_549313355EDR_F0631840NCAM00207M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01707/opgs/edr/ncam/NLB_549040260EDR_F0631840NCAM00354M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01707/opgs/edr/ncam/NLB_549034525EDR_F0631840NCAM00278M_.jpg");

                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01705/opgs/edr/ncam/NLB_548858517EDR_F0631636NCAM00375M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01705/opgs/edr/ncam/NLB_548858694EDR_F0631636NCAM00277M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01705/opgs/edr/ncam/NLB_548864930EDR_F0631636NCAM07753M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01703/opgs/edr/ncam/NLB_548677538EDR_F0631450NCAM00277M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01703/opgs/edr/ncam/NLB_548683173EDR_F0631450NCAM07753M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01696/opgs/edr/ncam/NLB_548047620EDR_F0630346NCAM00320M_.jpg");
                    defaultImages.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01696/opgs/edr/ncam/NLB_548058260EDR_F0630766NCAM00375M_.jpg");

                    //-- BEGIN OUTPUT TO INTERNAL STORAGE --

                    for (int ticker = 0; ticker < 20; ticker++)
                    {
                        String imgName = "image" + String.valueOf(ticker+1);
                        String imgURL = (String) defaultImages.get(ticker);
                        dlAndSaveImage(imgURL,imgName);
                    }

                    SharedPreferences sharedPreferences = someContext.getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Unlike the normal path, this leaves lastM20SolSaved untouched and stores a
                    // placeholder earth date.
                    editor.putInt("imageQuantity",20);
                    editor.putInt("lastSolSaved",1);
                    editor.putString("lastEarthDateSaved","Default");
                    editor.commit();

                    return "Last Update: " + getFormattedDate(0);
                }
                // Nothing new was found and a curiosity sol is already saved.
                return "No update";
            }
            catch (Exception caughtException)
            {
                // Any exception in the run, including a null manifest result, makes the status
                // null, which onPostExecute records as No Connection.
                Log.e("ERROR", caughtException.getMessage(), caughtException);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String string) {
            // Runs on the main thread. Only a successful download sets refreshImageGrid; the other
            // outcomes just write a time or the No Connection text to lastUpdateTime.
            SharedPreferences sharedPreferences = someContext.getSharedPreferences("marslinkData",Context.MODE_PRIVATE);
            if (string == null)
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("lastUpdateTime", "No Connection");
                editor.commit();
            }
            else if (string.equals("No update"))
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("lastUpdateTime", getFormattedDate(0));
                editor.commit();
            }
            else
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("lastUpdateTime",getFormattedDate(0));
                editor.putBoolean("refreshImageGrid", true);
                editor.commit();
            }
            try{
                // Refreshes the label and image grid when MarsHub can be reached; failures are
                // ignored because the preferences are already committed.
                TextView updateTime = MarsHub.getInstance().findViewById(R.id.info);
                updateTime.setText("Last Update: " + sharedPreferences.getString("lastUpdateTime",""));
                MarsHub.getInstance().loadMarsLinkImages(sharedPreferences.getInt("imageQuantity",0));
            }
            catch(Exception ignore){}
        }
    }
}
