/*
 * On each received broadcast, sets the next enabled stored image as both lock and home wallpaper,
 * then starts alarmPersistorService. Images are files named image1 to imageN in the private
 * imageDir, where N comes from the imageQuantity preference. The last used index is read from
 * shared preferences and written back only after a successful set.
 */
package io.github.priratec.marslink;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.IOException;

public class marsLinkBackgroundChange extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        // An exception thrown while changing the wallpaper skips the service start; it is printed
        // and swallowed rather than failing the receiver.
        try{
            autoSetMarsLinkBackground(context);
            Intent serviceIntent=new Intent(context, alarmPersistorService.class);
            context.startService(serviceIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void autoSetMarsLinkBackground(Context context){
        // Counts attempts; setting it to 20 ends the loop.
        int i=0;
        String imageDirRef=context.getDir("imageDir", Context.MODE_PRIVATE).getPath();
        SharedPreferences sp=context.getSharedPreferences("marslinkData", Context.MODE_PRIVATE);
        Integer lastImageShown=sp.getInt("lastImageSetForBackground", 0);
        Integer imageQuantity=sp.getInt("imageQuantity", 0);

        // Walk to the next image enabled for display, wrapping around; hidden images and failed wallpaper writes count towards the limit
        for(;i<20;){
            // Resetting before the increment keeps indices in 1..imageQuantity, e.g. last 5 of 5
            // becomes 1; with quantity 0 every pass tries image1.
            if(lastImageShown>=imageQuantity){
                lastImageShown= 0;
            }
            lastImageShown+= 1;
            // A missing flag defaults to true, so images are shown unless explicitly hidden.
            Boolean imageSelected=sp.getBoolean("showImage"+lastImageShown, true);
            if(imageSelected){
                String fileNameString="image"+lastImageShown;
                WallpaperManager myWallpaperManager
                        = WallpaperManager.getInstance(context);
                try {
                    // On Android N and later the bitmap is loaded twice, once for each target.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        myWallpaperManager.setBitmap(MarsHub.loadFileFromDirectory(imageDirRef, fileNameString), null, false, WallpaperManager.FLAG_LOCK);
                        myWallpaperManager.setBitmap(MarsHub.loadFileFromDirectory(imageDirRef, fileNameString), null, false, WallpaperManager.FLAG_SYSTEM);
                    }
                    else{
                        myWallpaperManager.setBitmap(MarsHub.loadFileFromDirectory(imageDirRef, fileNameString));
                    }
                    SharedPreferences.Editor spe = sp.edit();
                    spe.putInt("lastImageSetForBackground", lastImageShown);
                    // commit writes synchronously, so the saved index is stored before the loop
                    // exits.
                    spe.commit();
                    i=20;
                } catch (IOException e) {
                    e.printStackTrace();
                    i++;
                }
            }
            else{
                i++;
            }
        }
    }
}
