package config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * JSON config files, one a name, in one folder of the app's. No Context reaches it, so the folder
 * lies under java.io.tmpdir, which Android points at the app's own cache folder.
 */
public final class FileConfigReader {

    static final File DIR = new File(System.getProperty("java.io.tmpdir"), "secure_config");

    /**
     * The file's text; null when there is none.
     */
    public static String read(String name) {
        File file = new File(DIR, name);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void write(String name, String text) throws IOException {
        DIR.mkdirs();
        Files.write(new File(DIR, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
