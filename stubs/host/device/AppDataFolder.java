// Stand-in for the device's file layout, as the host's part: on a device the app's working
// directory is /, so the app's relative path data/user/0/io.github.priratec.marslink/app_imageDir
// is the folder that getDir("imageDir") gives. Under Robolectric that folder is a new temporary
// one, so this links the relative path (under the run's working directory) to it.
package device;

import android.content.Context;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AppDataFolder {
    private AppDataFolder() {
    }

    public static void linkImageDir(Context context) throws IOException {
        Path link = Paths.get("data/user/0", context.getPackageName(), "app_imageDir");
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, context.getDir("imageDir", Context.MODE_PRIVATE).toPath());
    }
}
