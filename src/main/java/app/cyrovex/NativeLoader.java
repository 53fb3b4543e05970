package app.cyrovex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.StringTokenizer;

import app.console.Messages;

/**
 * Finds the native drive library for CyroVexNative, which loads the returned file with
 * System.load. The library has its platform file name, e.g. libcyrovex.so.
 */
class NativeLoader {
    static final String LIBRARY_NAME = "cyrovex";

    /**
     * Downloads the library from the code base into a temporary file and returns that file.
     */
    File loadFromUrl (String codeBaseUrl) throws Exception {
        String fileName = System.mapLibraryName (LIBRARY_NAME);
        URL libraryUrl = new URL (new URL (codeBaseUrl), fileName);
        int dot = fileName.lastIndexOf ('.');
        File file = File.createTempFile (LIBRARY_NAME, dot >= 0 ? fileName.substring (dot) : null);
        file.deleteOnExit ();
        InputStream in = libraryUrl.openStream ();
        try {
            OutputStream out = new FileOutputStream (file);
            try {
                byte [] buffer = new byte [8192];
                int n;
                while ((n = in.read (buffer)) > 0) {
                    out.write (buffer, 0, n);
                }
            } finally {
                out.close ();
            }
        } finally {
            in.close ();
        }
        return file;
    }

    /**
     * Looks in every directory of java.library.path, then in the working directory.
     */
    File loadFromFile () throws Exception {
        String fileName = System.mapLibraryName (LIBRARY_NAME);
        String path = System.getProperty ("java.library.path");
        if (path != null) {
            StringTokenizer dirs = new StringTokenizer (path, File.pathSeparator);
            while (dirs.hasMoreTokens ()) {
                File file = new File (dirs.nextToken (), fileName);
                if (file.isFile ()) {
                    return file;
                }
            }
        }
        File file = new File (System.getProperty ("user.dir"), fileName);
        if (file.isFile ()) {
            return file;
        }
        throw new FileNotFoundException (Messages.translate ("Drive redirection library not found:") + " " + fileName);
    }
}
