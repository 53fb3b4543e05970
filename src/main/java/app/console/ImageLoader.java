package app.console;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Loads images. Caches all of the images that are loaded
 * so that we only load each once.
 */

public class ImageLoader {
    /**
     * Keyed by the relative path. Entries are never removed, so each image stays cached for the
     * loader's lifetime.
     */
    private Hashtable cache;
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    private URL baseUrl;
    private Config config;

    public ImageLoader(URL baseURL) {
        cache = new Hashtable(5);
        config = Config.getInstance();
        baseUrl = baseURL;
    }

    public Image loadImage(String relativeImageUrl) {
        Image result = null;

        // A null path returns null and caches nothing.
        if (null != relativeImageUrl) {
            result = (Image) cache.get(relativeImageUrl);
            if (null == result) {
                if (System.getProperty("java.vendor").startsWith("Netscape")) {
                    // on Netscape, read the image bytes from the classpath
                    result = loadImageFromClasspath(relativeImageUrl);
                }
                else if (config.useBaseUrlForImages()) {
                    // load relative to the base URL
                    if (baseUrl != null) {
                        // A malformed URL leaves the result null, so nothing is cached and the
                        // next call tries again.
                        try {
                            // The leading slash resolves the path from the base URL's root,
                            // dropping any directory part of the base.
                            URL url = new URL(baseUrl, "/" + relativeImageUrl);
                            result = Toolkit.getDefaultToolkit().getImage(url);
                
                        }
                        catch (MalformedURLException mue) {
                        }
                    }
                }	    
                else {
                     // use normal means
                    URL url = getClass().getClassLoader().getResource(relativeImageUrl);
                    result = Toolkit.getDefaultToolkit().getImage(url);
                }

                // cache the result
                if (result != null) {
                    // Only non-null images are cached, so failed lookups are retried on every
                    // call.
                    cache.put(relativeImageUrl, result);
                }
            }
        }

        return result;
    }

    private Image loadImageFromClasspath(String relativeImageUrl) {
        InputStream is = null;
        Image image = null;
        byte imageFromClasspath[];

        try {
            // get the image as a stream, from the classpath
            is = getClass().getClassLoader().getResourceAsStream(relativeImageUrl);

            // no such image?
            if (null == is) {
                // A missing resource returns null, which loadImage does not cache.
                return null;
            }

            // read it into a byte array and use that as the getImage data instead
            imageFromClasspath = is.readAllBytes();
            image = Toolkit.getDefaultToolkit().createImage(imageFromClasspath);
        }
        catch (IOException ioe) {
            // On a read error the method returns null.
            System.err.println("ImageLoader: getImageOldJava: " + ioe);
        }
        finally {
            try {
                if (null != is) is.close();
            }
            catch (IOException ioe) {
            }
        }

        return image;
    }
}
