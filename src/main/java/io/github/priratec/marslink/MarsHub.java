package io.github.priratec.marslink;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarsHub extends AppCompatActivity
{
    class apiPing extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            TextView infoBar = findViewById(R.id.info);
            infoBar.setVisibility(TextView.GONE);
            ProgressBar loadingIcon = findViewById(R.id.progressBar);
            loadingIcon.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try
            {
                String[] roverArray = new String[]{"curiosity", "perseverance"}; //rovers to check for images
                Integer latestSolSet = 0; //used to store latest sol pinged from api
                Integer roverLatestSolSet = 0; //used to store latest M20 sol pinged from api
                String latestEarthDateSet = "No Data - Showing Default";
                ArrayList<String> marsAPIArrayList = new ArrayList<String>(); //dynamic array to store images that have been successfully
                //pinged by the API, before assigned to actual image files

                for (int m = 0; m < (roverArray.length); m++)
                //repeat once for each rover in roverArray
                {
                    String rover = roverArray[m];
                    String[] roverSols = getNavcamSols(rover); //array of sols indicating they have NavCam images, descending order
                    int roverLastSolSaved = latestSolPinged(rover); //used to compare to date of stored image data to ensure new images
                    //are only set if they are from a later sol than images currently stored for use. will be 0 if user hasn't used app before
                    Boolean indexStatus = false; //tracks whether the search through the sols of this rover is finished
                    int u = 0; //used as counter when iterating through sols of the array

                    do{ //loop sol structure
                        // getNavcamSols returns null on failure, and then roverSols[u] throws;
                        // that is caught by the outer catch and also ends the task with null.
                        if (roverSols[u] != null)
                        //a null entry means no NavCam sol was stored at this index, so it is skipped
                        {
                            Log.d("test", roverSols[u]);
                            //log current sol being checked
                            if (Integer.parseInt(roverSols[u]) >= roverLastSolSaved)
                            //only check sols that are at least as recent as the locally saved images
                            {
                                try {
                                    String roverCam = "navcam"; //used to set which NavCam to access for pulling images from, set to NavCam
                                    if (rover.compareTo("perseverance") == 0)
                                    //if this execution is for the perseverance rover, then access NavCam Right
                                    {
                                        roverCam = "navcam_right";
                                    }
                                    URL marsDataURL = new URL("https://api.nasa.gov/mars-photos/api/v1/rovers/" + rover + "/photos?sol=" + roverSols[u] + "&camera=" + roverCam + "&api_key=API_KEY_PLACEHOLDER"); //request JSON of data of images from indicated sol
                                    HttpURLConnection myConnection = (HttpURLConnection) marsDataURL.openConnection(); //open connection to requested URL (JSON document)
                                    try
                                    {
                                        BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(myConnection.getInputStream())); //new buffered reader object to access
                                        //JSON document
                                        StringBuilder stringBuilder = new StringBuilder(); //holds the JSON text
                                        String line;

                                        while ((line = responseBuffer.readLine()) != null)
                                        //read each line of JSON text
                                        {
                                            stringBuilder.append(line).append("\n");
                                        }

                                        responseBuffer.close(); //close reader

                                        String photoDataForImages = stringBuilder.toString(); //holds returns from document request
                                    /*
                                    scan through the JSON text for image links and the earth date
                                     */
                                        Integer stringLength = photoDataForImages.length();
                                        ArrayList<String> possibleImagesFromSol = new ArrayList<String>(); //image links from this sol that passed the filter below,
                                        //only added to the main image list if enough of them were found

                                        while (stringLength > 5 && possibleImagesFromSol.size() < 10)
                                        //two criteria are required for this loop to execute:
                                        //1) string is least six characters long
                                        //2) fewer than 10 images have been parsed previously
                                        {
                                            // indexOf returns -1 when "img_src" is absent, so
                                            // iStart becomes 9; the +10 skips the key, its closing
                                            // quote, the colon and the opening quote of the value.
                                            int iStart = photoDataForImages.indexOf("img_src") + 10; //starting index of the image link
                                            int iEnd = photoDataForImages.indexOf(".JPG") + 4; //ending index of the image link
                                            // indexOf returns -1 when not found, so an absent
                                            // ".JPG" gives -1 + 4 = 3; 3 is the only value that
                                            // signals a miss here.
                                            if (iEnd == 3)
                                            //if iEnd is 3, then ".JPG" wasn't found, so check for ".jpg" instead
                                            {
                                                iEnd = photoDataForImages.indexOf(".jpg") + 4;
                                            }
                                            // With no "img_src" left, iStart is 9, and a found
                                            // ".jpg" past index 9 would still pass this test, so
                                            // the check only guards against a missing or earlier
                                            // extension, not a missing link.
                                            if (iEnd > iStart) {
                                                //if image source link is found, then end index should always be greater than start,
                                                //so first check if this statement is true before proceeding further
                                                String marsAPIString = photoDataForImages.substring(iStart, iEnd); //retrieve url of image source
                                                Integer NRBintValue = marsAPIString.indexOf("NRB"); //check for NRB wildcard
                                                // A match at index 0 counts as not found here, so
                                                // "NRB" must appear after the first character of the
                                                // link to be accepted.
                                                if (NRBintValue <= 0) {
                                                    NRBintValue = marsAPIString.indexOf("NRA"); //check for NRA wildcard if NRB wasn't found
                                                }
                                                Integer fileNameIntValue = marsAPIString.indexOf("EDR_F"); //check for EDR wildcard
                                                // For Perseverance both checks are replaced by the
                                                // same "NRF" lookup, so the "NRB"/"NRA" and "EDR_F"
                                                // results are discarded for that rover.
                                                if (rover.compareTo("perseverance") == 0)
                                                //Perseverance uses different file naming, so check for NRF instead
                                                {
                                                    NRBintValue = marsAPIString.indexOf("NRF");
                                                    fileNameIntValue = marsAPIString.indexOf("NRF");
                                                }
                                                // Both indexes must be above 0; a link that only
                                                // starts with the pattern is rejected the same as
                                                // one that lacks it.
                                                if (NRBintValue > 0 && fileNameIntValue > 0) //if NavCam image file name is found and is of the proper format
                                                {
                                                    possibleImagesFromSol.add(marsAPIString); //add image source link to possible images list
                                                    // iEnd + 2 skips the extension end plus the closing
                                                    // quote and the following comma, so the cut string
                                                    // starts after this entry's link.
                                                    String marsDataString = stringCutter(photoDataForImages, (iEnd + 2)); //cut away string up to where the image
                                                    //file URL for the current entry ends, so that the next iteration in the while statement can proceed
                                                    iStart = marsDataString.indexOf("earth_date") + 13; //starting index for earth date
                                                    // This takes the first comma after the cut point,
                                                    // and the date ends one character before it,
                                                    // dropping the closing quote; the date must come
                                                    // before any other comma in the cut string or the
                                                    // substring is wrong or throws.
                                                    iEnd = marsDataString.indexOf(",");
                                                    latestEarthDateSet = marsDataString.substring(iStart, (iEnd - 1));
                                                    // The 561 is a fixed skip counted from the comma
                                                    // after the earth date, so it depends on the exact
                                                    // length of each JSON entry; if entries are shorter,
                                                    // the next "img_src" is cut away and missed, and if
                                                    // longer, the same entry may be read again.
                                                    photoDataForImages = stringCutter(marsDataString, (iEnd + 561));
                                                    //add 561 to the cut string to ensure the next value that is cut off is the next entry's
                                                    //"img_src"
                                                    stringLength = photoDataForImages.length();
                                                } else {
                                                    // This branch cuts the same way as the accepted
                                                    // branch so that a rejected link still moves the
                                                    // scan forward; without it the loop would find the
                                                    // same "img_src" again forever.
                                                    String marsDataString = stringCutter(photoDataForImages, (iEnd + 2)); //cut away string up to where the image
                                                    //file URL for the current entry ends, so that the next iteration in the while statement can proceed
                                                    iStart = marsDataString.indexOf("earth_date") + 13; //starting index for earth date
                                                    iEnd = marsDataString.indexOf(",");
                                                    // The Earth date is updated even for rejected links,
                                                    // so it can come from an entry whose image was not
                                                    // kept.
                                                    latestEarthDateSet = marsDataString.substring(iStart, (iEnd - 1));
                                                    photoDataForImages = stringCutter(marsDataString, (iEnd + 561));
                                                    //add 561 to the cut string to ensure the next value that is cut off is the next entry's
                                                    //"img_src"
                                                    stringLength = photoDataForImages.length();
                                                }
                                            } else break; //end if image ending location wasn't found after image source starting location was found
                                        }

                                        // A sol with 3 or fewer accepted links is dropped entirely
                                        // and the search moves to the next older sol.
                                        if (possibleImagesFromSol.size() > 3)
                                        //only use this sol if more than 3 images passed the filter
                                        {
                                            marsAPIArrayList.addAll(possibleImagesFromSol); //add filtered image links to the main list
                                            if (rover.compareTo("perseverance") == 0)
                                            //if this iteration was checking for images from Perseverance images, then set roverLatestSolSet
                                            {
                                                roverLatestSolSet = Integer.parseInt(roverSols[u]);
                                            } else {
                                                latestSolSet = Integer.parseInt(roverSols[u]);
                                            }
                                            // Stopping here means each rover contributes images
                                            // from only its newest sol that passed the filter.
                                            indexStatus = true; //images found for this rover, stop searching its sols
                                        } else {
                                            possibleImagesFromSol.clear(); //clear possible images array to allow next iteration to fill it from the beginning if needed
                                        }
                                    }
                                    finally
                                    {
                                        myConnection.disconnect(); //close connection once processing is completed
                                    }
                                }
                                catch (Exception e)
                                {
                                    Log.e("ERROR", e.getMessage(), e); //log error if image retrieval ever goes wrong for any reason
                                    // Any failure on one sol ends the whole task with null, which
                                    // onPostExecute shows as "No connection", even if the other
                                    // rover or earlier sols succeeded.
                                    return null;
                                }
                            }
                        }
                        u++;
                        // getNavcamSols always returns 20 entries, so at most 20 sols per rover
                        // are checked.
                        if (u >= roverSols.length) //stop once every stored sol has been checked
                        {
                            indexStatus = true;
                        }
                    } while(indexStatus == false);
                }
                Integer modAPIArrayListSize = marsAPIArrayList.size(); //quantity of images that are being used
                // Images are saved only if at least one rover found a strictly newer sol; the list
                // then holds images from both rovers, so the newer sol of one rover can bring in a
                // repeat set from the other.
                if (modAPIArrayListSize > 3 && (latestSolSet > latestSolPinged("curiosity") || roverLatestSolSet > latestSolPinged("perseverance")))
                //if there are more than 3 images and they are from a more recent sol than the stored images,
                //download them and store the sol values for future comparison
                {
                    // Files are named image1, image2 and so on; more than 20 links (for example 10
                    // per rover from two rovers) would fill all 20 grid slots, and any beyond 20
                    // would be saved but never shown by the 20 fixed buttons.
                    for (int i = 0; i < modAPIArrayListSize; i++)
                    {
                        int p = i + 1;
                        String fileNameString = "image" + p; //streamlined filename
                        dlAndSaveImage(marsAPIArrayList.get(i), fileNameString);
                    }
                    SharedPreferences marsData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor marsDataWriter = marsData.edit();
                    // A zero means that rover gave no usable sol this run, so its saved sol is
                    // left as it was rather than reset.
                    if (latestSolSet != 0) {
                        marsDataWriter.putInt("lastSolSaved", latestSolSet); //populate latest sol value for curiosity rover into SharedPreference file
                    }
                    if (roverLatestSolSet != 0) {
                        marsDataWriter.putInt("lastM20SolSaved", roverLatestSolSet); //populate latest sol value for perseverance rover into SharedPreference file
                    }
                    marsDataWriter.putInt("imageQuantity", modAPIArrayListSize); //put total images added into SharedPreference file
                    // New images change the image numbering, so earlier manual choices and the
                    // background position no longer apply and are reset.
                    marsDataWriter.putBoolean("isManualActive", false); //manual mode is disabled after new images are downloaded
                    marsDataWriter.putInt("lastImageSetForBackground", 0); //background rotation starts again from the first new image
                    marsDataWriter.putString("lastEarthDateSaved", latestEarthDateSet); //save Earth date of images into SharedPreferences
                    marsDataWriter.commit(); //commit changes
                } else if (latestSolPinged("curiosity") == 0)
                {
                    ArrayList<String> defaultImageArray = new ArrayList<String>(); //dynamic array used to store default images
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549484636EDR_F0632086NCAM07753M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549484605EDR_F0632086NCAM07753M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549484490EDR_F0632086NCAM07753M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549478657EDR_F0632086NCAM00312M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549481419EDR_F0632086NCAM00375M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549478302EDR_F0632086NCAM00280M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01712/opgs/edr/ncam/NLB_549478333EDR_F0632086NCAM00280M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01711/opgs/edr/ncam/NLB_549391781EDR_F0632008NCAM00279M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01711/opgs/edr/ncam/NLB_549391757EDR_F0632008NCAM00279M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01711/opgs/edr/ncam/NLB_549391732EDR_F0632008NCAM00279M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01710/opgs/edr/ncam/NLB_549313355EDR_F0631840NCAM00207M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01707/opgs/edr/ncam/NLB_549040260EDR_F0631840NCAM00354M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01707/opgs/edr/ncam/NLB_549034525EDR_F0631840NCAM00278M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01705/opgs/edr/ncam/NLB_548858517EDR_F0631636NCAM00375M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01705/opgs/edr/ncam/NLB_548858694EDR_F0631636NCAM00277M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01705/opgs/edr/ncam/NLB_548864930EDR_F0631636NCAM07753M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01703/opgs/edr/ncam/NLB_548677538EDR_F0631450NCAM00277M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01703/opgs/edr/ncam/NLB_548683173EDR_F0631450NCAM07753M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01696/opgs/edr/ncam/NLB_548047620EDR_F0630346NCAM00320M_.jpg");
                    defaultImageArray.add("https://mars.nasa.gov/msl-raw-images/proj/msl/redops/ods/surface/sol/01696/opgs/edr/ncam/NLB_548058260EDR_F0630766NCAM00375M_.jpg");

                    // This loop reads exactly 20 entries, so the default list must hold at least
                    // 20 links or get() throws.
                    for (int q = 0; q < 20; q++)
                    {
                        int p = q + 1;
                        String fileNameString = "image" + p; //streamlined filename
                        dlAndSaveImage(defaultImageArray.get(q), fileNameString);
                    }
                    SharedPreferences marsData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor marsDataWriter = marsData.edit();
                    marsDataWriter.putInt("imageQuantity", 20); //put total images into SharedPreference file
                    // Sol 1 is a marker for the default images; loadMarsLinkImages shows "Sol:
                    // Default" for it, and it is non-zero so the switches count the link as
                    // established.
                    marsDataWriter.putInt("lastSolSaved", 1);
                    marsDataWriter.putString("lastEarthDateSaved", "Default");
                    marsDataWriter.commit();
                } else {
                    return "No update";
                }
                return "Last Update: " + getFormattedDate(0);
            }
            catch (Exception e)
            {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        protected void onPostExecute(String update)
        {
            // null comes from any caught exception, not only a lost connection, and the saved
            // "lastUpdateTime" is left unchanged in that case.
            if (update == null) //if error was caught in doInBackground(), meaning a connection isn't available at this time,
            {
                TextView infoBar = findViewById(R.id.info);
                infoBar.setVisibility(TextView.VISIBLE);
                ProgressBar loadingIcon = findViewById(R.id.progressBar);
                loadingIcon.setVisibility(View.GONE);
                infoBar.setText("Last Update: No connection");
            } else if (update.equals("No update")) //if there was no update needed
            {
                SharedPreferences marsData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                SharedPreferences.Editor marsDataWriter = marsData.edit();
                marsDataWriter.putString("lastUpdateTime", getFormattedDate(0));
                marsDataWriter.commit();

                TextView infoBar = findViewById(R.id.info);
                infoBar.setVisibility(TextView.VISIBLE);
                ProgressBar loadingIcon = findViewById(R.id.progressBar);
                loadingIcon.setVisibility(View.GONE);
                infoBar.setText("Last Update: " + getFormattedDate(0));
            } else
            {
                SharedPreferences marsData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                Integer imageQuantity = marsData.getInt("imageQuantity", 0);
                SharedPreferences.Editor marsDataWriter = marsData.edit();
                marsDataWriter.putString("lastUpdateTime", getFormattedDate(0));
                marsDataWriter.commit();

                TextView infoBar = findViewById(R.id.info);
                infoBar.setVisibility(TextView.VISIBLE);
                ProgressBar loadingIcon = findViewById(R.id.progressBar);
                loadingIcon.setVisibility(View.GONE);
                infoBar.setText("Last Update: " + getFormattedDate(0));
                // Only this branch reloads the grid and turns manual mode off, because new image
                // files were written.
                loadMarsLinkImages(imageQuantity);
                ToggleButton manualSwitch = findViewById(R.id.manualSwitch);
                manualSwitch.setChecked(false);
                // All 20 "showImage" flags are set back to true and the boxes hidden, so a new
                // image set starts fully selected.
                updateCheckBoxes(20, false, true);
            }
        }
    }

    /**
     * Downloads one image, trims its border, and saves it as a PNG named nameOfFile in the app's
     * private "imageDir" folder, replacing any older file of that name. Failures are logged and
     * the old file, if any, stays.
     */
    public void dlAndSaveImage(String urlPath, String nameOfFile)
    {
        Bitmap myBitmap; //bitmap to store data of image while it's being manipulated
        try
        {
            URL someURL = new URL(urlPath); //site URL where image to download from is located
            URLConnection myConnection = someURL.openConnection();
            InputStream is = myConnection.getInputStream();
            // decodeStream gives null for data it cannot decode, and the next createBitmap call
            // then throws, which the outer catch logs.
            myBitmap = BitmapFactory.decodeStream(is); //writes data from download and decodes into a usable format
            is.close();

            // Links containing "mars2020" lose 161 px on the left and right (322 in total) and 1
            // px on top and bottom; an image narrower than 323 px makes createBitmap throw, which
            // is caught below.
            if (urlPath.contains("mars2020")) //crop M20 images with hardcoded values to adjust their aspect ratio
            {
                myBitmap = Bitmap.createBitmap(myBitmap, 161, 1, myBitmap.getWidth() - 322, myBitmap.getHeight() - 2);
            } else
            myBitmap = Bitmap.createBitmap(myBitmap, 1, 1, myBitmap.getWidth() - 2, myBitmap.getHeight() - 2);
            //crop 1px off of all borders of the image

            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            // app_imageDir directory inside the app's data folder
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            // Create a file to save the image
            File mypath = new File(directory, nameOfFile);

            // The stream is closed in finally so the file handle is released even when compress
            // fails.
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(mypath);

                // Use the compress method to save the image to specified path
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch(Exception e)
            {
                e.printStackTrace();
            } finally
            {
                try{
                    if(fos!=null){
                        fos.close();
                    }
                } catch(IOException e){
                    e.printStackTrace();
                }
            }

        } catch(Exception e)
        {
            Log.e("ERROR", e.getMessage(), e);
        }
    }

    /**
     * Returns, for the 20 newest sol entries in the rover's manifest, the sol number as text where
     * NAVCAM or NAVCAM_RIGHT was used and null otherwise; index 0 is the newest. Returns null on
     * any failure.
     */
    public static String[] getNavcamSols(String rover)
    {
        try
        {
            URL marsManifestURL = new URL("https://api.nasa.gov/mars-photos/api/v1/manifests/" + rover + "?api_key=API_KEY_PLACEHOLDER"); //start URL path
            //the manifest lists every sol under "photo_manifest" -> "photos", each with its "sol" and "cameras"

            HttpURLConnection myConnection = (HttpURLConnection) marsManifestURL.openConnection(); //make URL connection and open
            try
            {
                BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(myConnection.getInputStream())); //create new buffered reader for this connection
                StringBuilder stringBuilder = new StringBuilder(); //holds the JSON text
                String line;

                while ((line = responseBuffer.readLine()) != null) //read each line of JSON text
                {
                    stringBuilder.append(line).append("\n");
                }
                responseBuffer.close(); //close reader

                String photoDataForImages = stringBuilder.toString(); //holds returns from document request
                // The fixed size of 20 matches the loop below; sols without a NavCam stay null,
                // which the caller skips.
                String navcamFoundSolList[] = new String[20]; //used to catalog which sols include NavCam images
                JSONObject jsonData = new JSONObject(photoDataForImages); //base JSONObject
                JSONObject marsManifestJSONData = jsonData.getJSONObject("photo_manifest"); //JSONObject for inside photo_manifest field
                JSONArray marsDataArray = marsManifestJSONData.getJSONArray("photos"); //JSONArray for photo section

                // The code assumes the "photos" array is sorted by sol in ascending order, so the
                // last entry is the newest.
                int totalLatestPhotos = (marsDataArray.length()) - 1; //index of the latest sol entry

                // With fewer than 20 sol entries, totalLatestPhotos - o goes below 0 and
                // getJSONObject throws, so the whole method returns null.
                for (int o = 0; o < 20; o++)
                {
                    JSONArray camListArray = marsDataArray.getJSONObject(totalLatestPhotos - o).getJSONArray("cameras"); //cameras used on this sol
                    for (int w = 0; w < camListArray.length(); w++)
                    {
                        if ("NAVCAM".compareTo(camListArray.getString(w)) == 0) //if a camera in the array matches "NAVCAM", then indicate that this sol has a NavCam image so it can be accessed
                        {
                            navcamFoundSolList[o] = String.valueOf(marsDataArray.getJSONObject(totalLatestPhotos - o).getInt("sol")); //store sol number into array because it has a NavCam image
                        } else if ("NAVCAM_RIGHT".compareTo(camListArray.getString(w)) == 0) //if a camera in the array matches "NAVCAM_RIGHT" (used for M20),
                        //then indicate that this sol has a NavCam Right image so it can be accessed
                        {
                            navcamFoundSolList[o] = String.valueOf(marsDataArray.getJSONObject(totalLatestPhotos - o).getInt("sol")); //store sol number into array because it has a NavCam Right image
                        }
                    }
                }

                return navcamFoundSolList; //latest sols with NavCam images
            }
            finally
            {
                myConnection.disconnect(); //close connection once processing is completed
            }
        }
        //catch JSON and URL access exceptions
        catch (Exception e)
        {
            Log.e("ERROR", e.getMessage(), e);
            return null;
        }
    }

    //return the part of startingString from index whereParser to its end
    public String stringCutter(String startingString, Integer whereParser)
    {
        Integer parserLength = startingString.length();
        String returnEndString;
        if (parserLength < whereParser)
        {
            returnEndString = "";
        }
        else
        {
            returnEndString = startingString.substring(whereParser, parserLength);
        }
        return returnEndString;
    }

    //return saved sol value of the given rover
    public int latestSolPinged(String roverChecking)
    {
        SharedPreferences savedImageData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
        int solPinged = 0;
        if(roverChecking.compareTo("curiosity") == 0)
        {
            solPinged = savedImageData.getInt("lastSolSaved", 0);
        } else if(roverChecking.compareTo("perseverance") == 0)
        {
            solPinged = savedImageData.getInt("lastM20SolSaved", 0);
        }
        return solPinged;
    }

    public String lastUpdateTime()
    {
        SharedPreferences savedImageData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
        return savedImageData.getString("lastUpdateTime", "");
    }

    //load images designed to be executed after the complete retrieval of available
    //photos
    public void loadMarsLinkImages(Integer imagesPresent)
    {
    /*
    calculate values so that the image quantity and available real estate are matched up and filled
    based on a 2-column format, thus applying 1/2 of the width of the screen to each button. set
    image sizes manually instead of using WRAP_CONTENT in order to maintain balance and symmetry
     */
        Display display = getWindowManager().getDefaultDisplay(); //get instance of phone real estate for measurement
        // Button side in px = half of (screen width in dp - 20) converted back to px and rounded;
        // for example 400 dp at density 2.0 gives (380 / 2) * 2.0 + 0.5 = 380 px.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;
        float dpWidthOffset = dpWidth - 20.0F; //allow for margins on the outsides
        float dpWidthImages = dpWidthOffset / 2;
        Integer imageWidthInt = (int)(dpWidthImages * density + 0.5f);

        // All 20 buttons are hidden first so that a smaller new image set does not leave older
        // images visible.
        for (int i = 0; i < 20; i++)
        {
            //hide all image buttons first
            int p = i + 1;
            String fileNameString = "image" + p; //streamlined filename
            ImageButton imageSelectButton = findViewById(getResources().getIdentifier(fileNameString, "id", getPackageName()));
            imageSelectButton.setVisibility(View.GONE);

        }

        DisplayMetrics outMetrics3 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics3);
        // 5 dp rounded up to whole px; at density 2.625 this is 13.125, giving 14 px.
        int spacing = (int) Math.ceil((5 * outMetrics3.density)); //multiply dp times pixel density and round up to nearest integer to create spacing for layout

        String imageDirRef = getDir("imageDir", Context.MODE_PRIVATE).getPath(); //the folder the downlink saves to
        //loop through every image to display it individually
        for (int i = 0; i < imagesPresent; i++)
        {
            int p = i + 1;
            String fileNameString = "image" + p; //streamlined filename
            ImageButton imageSelectButton = findViewById(getResources().getIdentifier(fileNameString, "id", getPackageName()));
            // If the file is missing or unreadable, bmp is null and createScaledBitmap throws.
            Bitmap bmp = loadFileFromDirectory(imageDirRef, fileNameString);
            imageSelectButton.setImageBitmap(Bitmap.createScaledBitmap(bmp, 600, 600, false));

            String checkBoxString = "check" + p; //streamlined checkbox filename
            CheckBox imageSelectCheckBox = findViewById(getResources().getIdentifier(checkBoxString, "id", getPackageName()));
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) imageSelectCheckBox.getLayoutParams();
            marginParams.setMargins(spacing, spacing, spacing, spacing);
            imageSelectCheckBox.requestLayout();

            //show present images at the computed size
            imageSelectButton.setVisibility(View.VISIBLE);
            imageSelectButton.getLayoutParams().height = imageWidthInt;
            imageSelectButton.getLayoutParams().width = imageWidthInt;
        }

        SharedPreferences savedImageData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
        TextView solLoaded = findViewById(R.id.solLoaded);
        TextView earthDateLoaded = findViewById(R.id.earthDateLoaded);
        Boolean manualSwitchRecallStatus = savedImageData.getBoolean("isManualActive", false);
        Boolean autoUpdateRecallStatus = savedImageData.getBoolean("isUpdateActive", false);
        String nextUpdateTimeRecall = savedImageData.getString("nextUpdate", "");
        updateCheckBoxes(imagesPresent, manualSwitchRecallStatus, false);

        TextView backgroundText = findViewById(R.id.backgroundText);
        TextView autoUpdateText = findViewById(R.id.autoUpdateText);
        TextView autoServiceText = findViewById(R.id.autoServiceText);
        TextView manualText = findViewById(R.id.manualText);
        backgroundText.setText("MarsLink for Background");
        backgroundText.setTextColor(Color.parseColor("#FFFFFF"));

        if (autoUpdateRecallStatus == false)
        {
            autoUpdateText.setText("Auto-update");
        } else
        {
            autoUpdateText.setText("Next Update: " + nextUpdateTimeRecall);
        }

        autoUpdateText.setTextColor(Color.parseColor("#FFFFFF"));
        autoServiceText.setText("Service for Alarms");
        autoServiceText.setTextColor(Color.parseColor("#FFFFFF"));
        manualText.setText("Manual Image Selection");
        manualText.setTextColor(Color.parseColor("#FFFFFF"));

        // A saved sol of 1 marks the default images; 0 means nothing was saved and leaves the text
        // as laid out.
        if(savedImageData.getInt("lastSolSaved", 0) == 1)
        {
            solLoaded.setText("Sol: Default");
        } else if (savedImageData.getInt("lastSolSaved", 0) > 1)
        {
            solLoaded.setText("Sol: " + String.valueOf(savedImageData.getInt("lastSolSaved", 0)) + " MSL");

            // The Perseverance sol is shown only next to a real Curiosity sol, so Perseverance
            // alone is never shown here.
            if (savedImageData.getInt("lastM20SolSaved", 0) > 1)
            {
                solLoaded.setText("Sol: " + String.valueOf(savedImageData.getInt("lastSolSaved", 0)) + " MSL / " + String.valueOf(savedImageData.getInt("lastM20SolSaved", 0)) + " M20");
            }
        }

        earthDateLoaded.setText("Earth Date: " + savedImageData.getString("lastEarthDateSaved", "No Data"));

        for(int i = 0; i < imagesPresent; i++) {
            int p = i + 1;
            String fileNameString = "image" + p; //streamlined filename
            ImageButton imageSelectButton = findViewById(getResources().getIdentifier(fileNameString, "id", getPackageName()));
            // fileNameString is declared inside the loop, so each listener opens its own image
            // file.
            imageSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    showImage(fileNameString);
                }
            });
        }
    }

    /**
     * Shows or hides the checkboxes for the first numberOfImages images and loads their ticks from
     * the saved "showImage" flags, which default to true. Boxes from numberOfImages to 20 are
     * always hidden.
     */
    public void updateCheckBoxes(Integer numberOfImages, Boolean makeChangeable, Boolean allImagesSelected)
    //hides the unused checkboxes and displays the checkboxes for as many images are currently used (value passed by the integer
    //numberOfImages)
    {
        for (int i = numberOfImages; i < 20; i++)
        {
            //first part of this code gives all unused checkboxes invisible status
            int p= i + 1;
            String checkBoxString = "check" + p; //streamlined checkbox filename
            CheckBox imageSelectCheckBox = findViewById(getResources().getIdentifier(checkBoxString, "id", getPackageName()));
            imageSelectCheckBox.setVisibility(View.GONE);
        }

        Integer checkBoxIndex = 0; //initialize the parameter used to populate each individual checkbox box and listener with its own id based on its index value relative to
        //how many images exist in marslink/app_imageDir
        for (int i = 0; i < numberOfImages; i++)
        {
            int p = i + 1;
            String checkBoxString = "check" + p; //streamlined checkbox filename
            CheckBox imageSelectCheckBox = findViewById(getResources().getIdentifier(checkBoxString, "id", getPackageName()));

            //set status of checkbox displays based on shared preference values from last update
            SharedPreferences savedImageData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
            // The tick is set before the listener is attached, so loading the saved state does not
            // write it back.
            Boolean imageVisibility =  savedImageData.getBoolean("showImage" + p, true);
            imageSelectCheckBox.setChecked(imageVisibility);

            if (makeChangeable) {
                imageSelectCheckBox.setVisibility(View.VISIBLE);
                // checkBoxIndex always equals i here, so the saved key matches this box's own
                // number.
                final int innerIndexFix = checkBoxIndex;
                imageSelectCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SharedPreferences marsDataRecall = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor marsDataRecallEdit = marsDataRecall.edit();
                        if (!imageSelectCheckBox.isChecked()) {
                            marsDataRecallEdit.putBoolean("showImage" + (innerIndexFix + 1), false); //put status of current checkBox check into SharedPreference file
                            marsDataRecallEdit.commit(); //commit changes
                        } else {
                            marsDataRecallEdit.putBoolean("showImage" + (innerIndexFix + 1), true); //put status of current checkBox check into SharedPreference file
                            marsDataRecallEdit.commit(); //commit changes
                        }
                    }
                });
            } else {
                imageSelectCheckBox.setVisibility(View.GONE);
            }

            // This overwrites the saved flags after the box was ticked from them, so the flag
            // becomes true while the box can still show the old value.
            if (allImagesSelected)
            {
                SharedPreferences marsDataRecall = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                SharedPreferences.Editor marsDataRecallEdit = marsDataRecall.edit();
                marsDataRecallEdit.putBoolean("showImage" + p, true);
                marsDataRecallEdit.commit(); //commit changes
            }

            checkBoxIndex++;
        }
    }

    class setMarsLinkBackgroundAsync extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... voids) {
            setMarsLinkBackground();
            return null;
        }
    }

    class clearMarsLinkBackground extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... voids) {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {
                myWallpaperManager.clear();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Sets the next selected image after "lastImageSetForBackground" as the wallpaper, wrapping
     * from the last image to image1, and saves its number.
     */
    public void setMarsLinkBackground()
    {
        SharedPreferences marsData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
        int lastBackgroundSet = marsData.getInt("lastImageSetForBackground", 0);
        int tries = 0;
        int imageNumber = lastBackgroundSet;
        // With imageQuantity at 0, every pass resets imageNumber to 0 and then advances it to 1,
        // so image1 is tried even though none is counted as present.
        int imagesPresent = marsData.getInt("imageQuantity", 0);
        String imageDirRef = getDir("imageDir", Context.MODE_PRIVATE).getPath(); //the folder the downlink saves to

        // tries counts skipped (unticked) images and failed wallpaper writes, so images that
        // always throw end the loop after 20 tries.
        while (tries < 20) //skip at most 20 unselected or failing images while looking for the next image to use as the background
        {
            // The wrap runs before the increment, so after the last image the next one is image1,
            // and a saved 0 also starts at image1.
            if (imageNumber >= imagesPresent) //wrap around to the first image after the last one
            {
                imageNumber = 0;
            }
            // Example: with 5 images and lastImageSetForBackground = 5, imageNumber wraps to 0,
            // then becomes 1.
            imageNumber++; //advance to the image after the one set last
            if (marsData.getBoolean("showImage" + imageNumber, true)) //check for checkbox status of current image, and if checked, then set
            //background to this image
            {
                String fileNameString = "image" + imageNumber; //build the name of the image file
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext()); //initialize Android selection class

                try
                {
                    // From Android 7 the lock screen and home screen are set separately; older
                    // versions only offer the single-argument call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    //this sequence is used to set the given image as the current background if
                    //the device is running Android 7 (Nougat) or higher
                    {
                        myWallpaperManager.setBitmap(loadFileFromDirectory(imageDirRef, fileNameString),
                                null, false, WallpaperManager.FLAG_LOCK); //set wallpaper at FLAG_LOCK and resume

                        myWallpaperManager.setBitmap(loadFileFromDirectory(imageDirRef, fileNameString), null, false, WallpaperManager.FLAG_SYSTEM); //set wallpaper at FLAG_SYSTEM and resume
                    } else //otherwise use backup sequence to set current options for all prior versions of Android
                    {
                        myWallpaperManager.setBitmap(loadFileFromDirectory(imageDirRef, fileNameString));
                    }

                    SharedPreferences.Editor marsDataWriter = marsData.edit();
                    marsDataWriter.putInt("lastImageSetForBackground", imageNumber); //put current image for background into SharedPreference file
                    marsDataWriter.commit(); //commit changes
                    // Setting tries to 20 ends the loop after a successful set.
                    tries = 20;
                }
                catch (IOException except)
                {
                    except.printStackTrace();
                    tries++; //count the failed image
                }
            } else
            {
                tries++; //count the skipped image
            }

        }
    }

    public void showImage(String fileNameString)
    {
        final Dialog imageDialog = new Dialog(MarsHub.this);
        imageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(getLayoutInflater().inflate(R.layout.mars_image_dialog,null));

        TouchImageView dialogImage = imageDialog.findViewById(R.id.imageZoom);
        Display display = getWindowManager().getDefaultDisplay(); //get instance of phone real estate for measurement
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;
        float dpHeight = outMetrics.heightPixels / density;

        // A 40 dp margin on width and 50 dp on height leave room around the dialog; the image
        // stays square and takes the smaller of the two sides.
        float dpWidthOffset = dpWidth - 40.0F;
        Integer widthDimensionInt = (int)(dpWidthOffset * density + 0.5f);

        float dpHeightOffset = dpHeight - 50.0F;
        Integer heightDimensionInt = (int)(dpHeightOffset * density + 0.5f);
        dialogImage.setImageBitmap(loadFileFromDirectory(getDir("imageDir", Context.MODE_PRIVATE).getPath(), fileNameString));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(imageDialog.getWindow().getAttributes());

        if (heightDimensionInt < widthDimensionInt) //the available height is smaller, so size the square image by the height
        {
            dialogImage.getLayoutParams().height = heightDimensionInt;
            dialogImage.getLayoutParams().width = heightDimensionInt;
            // The window is sized by the full screen height or width in pixels, so it is larger
            // than the image inside it.
            layoutParams.width = outMetrics.heightPixels;
            layoutParams.height = outMetrics.heightPixels;
        } else //otherwise size it by the width
        {
            dialogImage.getLayoutParams().height = widthDimensionInt;
            dialogImage.getLayoutParams().width = widthDimensionInt;
            layoutParams.width = outMetrics.widthPixels;
            layoutParams.height = outMetrics.widthPixels;
        }

        imageDialog.getWindow().setAttributes(layoutParams);
        imageDialog.show();
        //display dialog upon setting the necessary parameters
    }

    public void showMenuContent(Integer buttonPressed)
    //used as the source for all contents shown when a menu item is selected, with its
    //position buttonPressed being passed to it
    {
        final Dialog menuDialog = new Dialog(MarsHub.this);
        menuDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(getLayoutInflater().inflate(R.layout.menu_content,null));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(menuDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        menuDialog.getWindow().setAttributes(layoutParams);

        TextView displayTextField = menuDialog.findViewById(R.id.content2);

        // Fields content1 to content10 are hidden first; the FAQ case below shows content1 to
        // content14, so the layout must hold at least 14 of them.
        for (int i = 0; i < 10; i++) //all content fields set gone first, the selected content is displayed below
        {
            int p = i + 1;
            String idFind = "content" + p;
            TextView defaultSetting = menuDialog.findViewById(getResources().getIdentifier(idFind, "id", getPackageName()));
            //look up the id of each content field by its name
            defaultSetting.setVisibility(View.GONE);
        }

        // Positions come from the menu list in onCreate; any other value leaves every field
        // hidden.
        switch(buttonPressed) //show the content for the selected menu item:
        //0 = More Info, 1 = FAQ, 2 = About
        {
            case 1:
                for (int i = 0; i < 14; i++)
                {
                    int p = i + 1;
                    String idFind = "content" + p;
                    String stringFind = "menuFaq" + p; //streamlined id/string finding
                    int id = getResources().getIdentifier(idFind, "id", getPackageName());
                    //look up the id of each content field by its name
                    int string = getResources().getIdentifier(stringFind, "string", getPackageName());
                    //exactly the same as id, but for identifying the string resource of each FAQ entry
                    TextView displaySetting = menuDialog.findViewById(id);
                    displaySetting.setText(string);
                    displaySetting.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                TextView displaySetting = menuDialog.findViewById(R.id.content2);
                displaySetting.setVisibility(View.VISIBLE);
                // displayTextField is the same content2 view that displaySetting is made visible
                // for.
                displayTextField.setText(R.string.menuAbout);
                break;
            case 0:
                TextView displaySetting2 = menuDialog.findViewById(R.id.content2);
                displaySetting2.setVisibility(View.VISIBLE);
                displayTextField.setText(R.string.menuMoreInfo);
        }

        menuDialog.show();
    }

    /**
     * Set in onCreate and never cleared, so getInstance returns the last created activity, or null
     * before any was created.
     */
    private static MarsHub ins;

    public static MarsHub getInstance()
    //get the current MarsHub instance
    {
        return ins;
    }

    /**
     * Returns null if the file does not exist; a file that cannot be decoded also gives null from
     * decodeStream. The stream is closed after decoding.
     */
    public static Bitmap loadFileFromDirectory(String directoryPath, String filenameString)
    {
        try
        {
            File f = new File(directoryPath, filenameString);
            InputStream myInputStream = new FileInputStream(f);
            try
            {
                return BitmapFactory.decodeStream(myInputStream);
            }
            finally
            {
                myInputStream.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the current local time moved by hourOffset hours, formatted like "2024-05-01 14:30"
     * in 24-hour time.
     */
    public static String getFormattedDate(Integer hourOffset)
    {
        Calendar cal = Calendar.getInstance();
        // Calendar.HOUR moves the time by hours the same as HOUR_OF_DAY when adding, so offsets
        // such as 12 shift the full date and time.
        cal.add(Calendar.HOUR, hourOffset);
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(cal.getTime());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ins = this;
        setContentView(R.layout.activity_mars_hub);

        TextView marsHubCopyRight = findViewById(R.id.copyright);
        String marsHubCopyRightText = String.valueOf(marsHubCopyRight.getText());
        Calendar copyrightYearCalendar = Calendar.getInstance();
        marsHubCopyRight.setText(marsHubCopyRightText + String.valueOf(copyrightYearCalendar.get(Calendar.YEAR)) + " " + "Ridgeway Studio");
        ListView menuActions = findViewById(R.id.navList);
        String[] items = new String[]{"More Info", "FAQ", "About"}; //menu options for navigation pane's listing
        menuActions.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));

        ImageButton menuNav = findViewById(R.id.menuButton);
        //listener for menu button that appears at top of layout
        menuNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DrawerLayout layout = findViewById(R.id.drawer_layout);
                if (layout.isDrawerOpen(Gravity.START))
                {
                    layout.closeDrawer(Gravity.LEFT);
                } else {
                    layout.openDrawer(Gravity.LEFT);
                }
            }
        });

        //configure each listing item from the main menu to display its own dialog with the information or listing requested
        menuActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                showMenuContent(position);
            }
        });

        Button updateButton = findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                new apiPing().execute();
            }
        });

        ToggleButton backgroundSwitch = findViewById(R.id.backgroundSwitch);
        ToggleButton autoUpdateSwitch = findViewById(R.id.updateSwitch);
        ToggleButton autoServiceSwitch = findViewById(R.id.serviceSwitch);
        ToggleButton manualSwitch = findViewById(R.id.manualSwitch);
        TextView backgroundText = findViewById(R.id.backgroundText);
        TextView autoUpdateText = findViewById(R.id.autoUpdateText);
        TextView autoServiceText = findViewById(R.id.autoServiceText);
        TextView manualText = findViewById(R.id.manualText);
        Intent backgroundIntent = new Intent(getApplicationContext(), marsLinkBackgroundChange.class); //create intent for BroadcastReceiver
        // Both pending intents use request code 0 but target different receivers, so they stay
        // separate and each can be cancelled on its own.
        PendingIntent backgroundPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, backgroundIntent, PendingIntent.FLAG_IMMUTABLE); //prepare intent for delayed execution
        AlarmManager marsHubBackgroundAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE); //define method of Android alarm service

        Intent updateCheckerIntent = new Intent(getApplicationContext(), marsLinkApiChecker.class); //create intent for BroadcastReceiver
        PendingIntent updateCheckerPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, updateCheckerIntent, PendingIntent.FLAG_IMMUTABLE); //prepare intent for delayed execution
        AlarmManager marsHubUpdateAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE); //define method of Android alarm service

        SharedPreferences savedImageData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
        Boolean backgroundActive =  savedImageData.getBoolean("isBackgroundActive", false);
        Boolean autoUpdateActive =  savedImageData.getBoolean("isUpdateActive", false);
        Boolean serviceActive =  savedImageData.getBoolean("isServiceActive", false);
        Boolean manualActive =  savedImageData.getBoolean("isManualActive", false);

        Integer imagesPresent = savedImageData.getInt("imageQuantity", 0);
        loadMarsLinkImages(imagesPresent);
        //display the saved number of images

        if(backgroundActive)
        {
            backgroundSwitch.setChecked(true);
            if (marsHubBackgroundAlarmManager != null)
            {
                // On launch the background alarm is set again, with the first change after 1
                // minute and then every 30 minutes (1,800,000 ms).
                marsHubBackgroundAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 1000, AlarmManager.INTERVAL_HALF_HOUR, backgroundPendingIntent);
            }
        }

        if(autoUpdateActive)
        {
            autoUpdateSwitch.setChecked(true);
            if (marsHubUpdateAlarmManager != null)
            {
                // On launch the first update check is 1 hour away and then every 12 hours
                // (43,200,000 ms); the "nextUpdate" text below uses the same 1 hour offset.
                marsHubUpdateAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 60 * 1000, AlarmManager.INTERVAL_HALF_DAY, updateCheckerPendingIntent);
            }

            SharedPreferences.Editor marsDataEdit = savedImageData.edit();
            marsDataEdit.putString("nextUpdate", getFormattedDate(1));
            marsDataEdit.commit();
            autoUpdateText.setText("Next Update: " + getFormattedDate(1));
        }

        if(serviceActive)
        {
            autoServiceSwitch.setChecked(true);
        }

        if(manualActive)
        {
            manualSwitch.setChecked(true);
        }

        backgroundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A Curiosity sol of 0 means no images were ever saved; all switches refuse to
                // turn on until then.
                int linkEstablished = latestSolPinged("curiosity");
                if (linkEstablished == 0)
                {
                    if (isChecked)
                    {
                        backgroundText.setText("Establish downlink before activating");
                        backgroundText.setTextColor(getResources().getColor(R.color.accent_material_dark_1));
                        // Unchecking here runs this listener again with isChecked false, which
                        // does nothing because the link is still 0.
                        backgroundSwitch.setChecked(false);
                    }
                } else
                {
                    if (isChecked)
                    {
                        SharedPreferences marsData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor marsDataWriter = marsData.edit();
                        marsDataWriter.putBoolean("isBackgroundActive", true); //put current background status into SharedPreference file
                        marsDataWriter.commit(); //commit changes
                        backgroundText.setText("MarsLink for Background");
                        backgroundText.setTextColor(Color.parseColor("#FFFFFF"));
                        new setMarsLinkBackgroundAsync().execute();

                        if (marsHubBackgroundAlarmManager != null)
                        {
                            // Turning the switch on sets the wallpaper at once, so the first alarm
                            // is held back a full 30 minutes.
                            marsHubBackgroundAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 30 * 1000, AlarmManager.INTERVAL_HALF_HOUR, backgroundPendingIntent);
                        }

                    } else
                    {
                        SharedPreferences marsData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor marsDataWriter = marsData.edit();
                        marsDataWriter.putInt("lastImageSetForBackground", 0); //start from the first image when the background is enabled again
                        marsDataWriter.putBoolean("isBackgroundActive", false); //put current background status into SharedPreference file
                        marsDataWriter.commit(); //commit changes

                        if (marsHubBackgroundAlarmManager != null)
                        {
                            marsHubBackgroundAlarmManager.cancel(backgroundPendingIntent);
                        }

                        new clearMarsLinkBackground().execute();
                    }
                }
            }
        });

        autoUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Boolean autoUpdateStatus = autoUpdateSwitch.isChecked();
                int linkEstablished = latestSolPinged("curiosity");
                if (linkEstablished == 0) {
                    if (autoUpdateStatus) {
                        autoUpdateText.setText("Establish downlink before activating");
                        autoUpdateText.setTextColor(getResources().getColor(R.color.accent_material_dark_1));
                        autoUpdateSwitch.setChecked(false);
                    }
                } else {
                    if (autoUpdateStatus) {
                        SharedPreferences marsData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor marsDataWriter = marsData.edit();
                        marsDataWriter.putBoolean("isUpdateActive", true); //put current auto-update status into SharedPreference file
                        marsDataWriter.commit(); //commit changes
                        autoUpdateText.setTextColor(Color.parseColor("#FFFFFF"));

                        if (marsHubUpdateAlarmManager != null)
                        {
                            marsHubUpdateAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 60 * 12 * 1000, AlarmManager.INTERVAL_HALF_DAY, updateCheckerPendingIntent);
                        }

                        // The shown text and the saved "nextUpdate" use the same 12 hour offset as
                        // the alarm's first trigger.
                        autoUpdateText.setText("Next Update: " + getFormattedDate(12));
                        marsDataWriter.putString("nextUpdate", getFormattedDate(12));
                        marsDataWriter.commit(); //commit changes
                    } else {
                        SharedPreferences marsData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor marsDataWriter = marsData.edit();
                        marsDataWriter.putBoolean("isUpdateActive", false); //put current auto-update status into SharedPreference file
                        marsDataWriter.commit(); //commit changes

                        if (marsHubUpdateAlarmManager != null)
                        {
                            marsHubUpdateAlarmManager.cancel(updateCheckerPendingIntent);
                        }

                        autoUpdateText.setText("Auto-update");
                    }
                }
            }
        });

        autoServiceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean serviceStatus;
                serviceStatus = autoServiceSwitch.isChecked();
                int linkEstablished = latestSolPinged("curiosity");
                if (linkEstablished == 0) {
                    if (serviceStatus) {
                        autoServiceText.setText("Establish downlink before activating");
                        autoServiceText.setTextColor(getResources().getColor(R.color.accent_material_dark_1));
                        autoServiceSwitch.setChecked(false);
                    }
                } else {
                    if (serviceStatus) {
                        SharedPreferences marsData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor marsDataWriter = marsData.edit();
                        marsDataWriter.putBoolean("isServiceActive", true); //put current service status into SharedPreference file
                        marsDataWriter.commit(); //commit changes
                        autoServiceText.setTextColor(Color.parseColor("#FFFFFF"));
                        // Turning the service on also turns on the background and auto-update
                        // switches, which runs their listeners and starts both alarms.
                        backgroundSwitch.setChecked(true);
                        autoUpdateSwitch.setChecked(true);
                    } else {
                        SharedPreferences marsData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor marsDataWriter = marsData.edit();
                        marsDataWriter.putBoolean("isServiceActive", false); //put current service status into SharedPreference file
                        marsDataWriter.commit(); //commit changes
                        autoServiceText.setText("Service for Alarms");
                        // Turning the service off leaves the background and auto-update switches
                        // and their alarms on.
                        stopService(new Intent(getApplicationContext(), alarmPersistorService.class));
                    }
                }
            }
        });

        manualSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //Parameters to determine inner workings of the switch
                SharedPreferences savedImageData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
                Integer imagesPresent = savedImageData.getInt("imageQuantity", 0);
                int linkEstablished = latestSolPinged("curiosity");

                if (linkEstablished == 0) {
                    if (isChecked) {
                        manualText.setText("Establish downlink before activating");
                        manualText.setTextColor(getResources().getColor(R.color.accent_material_dark_1));
                        manualSwitch.setChecked(false);
                    }
                } else {
                    if (isChecked) {
                    /*show a checkbox for each present image so the user can pick which
                    images are used*/
                        manualText.setText("Manual Image Selection");
                        manualText.setTextColor(Color.parseColor("#FFFFFF"));
                        updateCheckBoxes(imagesPresent, true, false);

                        SharedPreferences.Editor marsDataRecallEdit = savedImageData.edit();
                        marsDataRecallEdit.putBoolean("isManualActive", true);
                        marsDataRecallEdit.commit(); //commit changes
                    } else {
                        // Passing allImagesSelected as true already resets the flags of the
                        // present images; the loop below also resets the rest of the 20.
                        updateCheckBoxes(imagesPresent, false, true);
                        SharedPreferences.Editor marsDataRecallEdit = savedImageData.edit();

                        // All 20 flags are set so that images beyond the current count also start
                        // selected if a later set is larger.
                        for (int k =  0; k < 20; k++)
                        {
                            marsDataRecallEdit.putBoolean("showImage" + (k + 1), true);
                        }

                        marsDataRecallEdit.putBoolean("isManualActive", false);
                        marsDataRecallEdit.commit(); //commit changes
                        manualText.setText("Manual Image Selection");
                    }
                }
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //create notification service
        if(notificationManager != null)
        {
            notificationManager.cancelAll();
            //remove all currently sent notifications on launch
        }

        int linkEstablished = latestSolPinged("curiosity");
        final TextView displayTextField = findViewById(R.id.info);
        if (linkEstablished != 0)
        {
            SharedPreferences savedImageData = getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
            Integer imagesPresent = savedImageData.getInt("imageQuantity", 0);
            String lastUpdateTime = lastUpdateTime();
            displayTextField.setText("Last Update: " + lastUpdateTime); //update time of last update, time pulled from Shared Preference
            //values

            ToggleButton manualSwitch = findViewById(R.id.manualSwitch); //set switch to 'on' if manual mode is active
            Boolean manualSwitchRecallStatus = savedImageData.getBoolean("isManualActive", false);
            if (manualSwitchRecallStatus)
                //if new images were downloaded, manual mode would have been disabled by default
            {
                // setChecked runs the manual switch listener, which shows or hides the checkboxes
                // and writes the same flag back.
                manualSwitch.setChecked(true);
            } else
            {
                manualSwitch.setChecked(false);
            }

            //if saved value says to re-display images in the grid, reload them and clear the flag
            Boolean refreshImages = savedImageData.getBoolean("refreshImageGrid", true);
            if (refreshImages)
            {
                loadMarsLinkImages(imagesPresent);
                SharedPreferences.Editor marsDataRecallEdit = savedImageData.edit();
                marsDataRecallEdit.putBoolean("refreshImageGrid", false);
                marsDataRecallEdit.commit(); //commit changes
            }
        }

    }
}
