/*
 * Reads single values from a Java properties file, opening and loading the whole file again on
 * every readProperty call.
 */
package app.core.model3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public final class PropertyFileReader {
    private File file = null;

    public PropertyFileReader(File aProp) {
        file=aProp;
    }

    /**
     * Returns the default when the key is absent or when the file cannot be found or read, because
     * both exceptions are caught and ignored.
     */
    public final String readProperty(String key, String defValue)  {
        String out = defValue;
        try {
            FileReader fr = new FileReader(file);
                Properties p = new Properties();
                p.load(fr);
                if (p.containsKey(key)) {
                    out=p.getProperty(key);
                }
            fr.close();
            }
            catch (FileNotFoundException ignored) {}
            catch (IOException ignored) {}
        return out;
    }

}
