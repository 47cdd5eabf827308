/*
 * Reads resources from packed data files: /res/data.res for language 0 and /res/dataN.res
 * otherwise. Each file has a 26-byte header, the id of its first resource, a table of 4-byte
 * offsets, then the entries. Every reader builds a throwaway loader whose constructor positions a
 * stream at one entry, then reads that entry as an image, a UTF string or raw bytes. In load mode
 * 0 whole files are cached in memory per language; in mode 1 the file is reopened for every read.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    private static int loadMode = 1;
    private DataInputStream stream = null;
    private static int language = 0;
    private static byte[][] cache = null;
    private static boolean cacheInitialized = false;

    // Opens the data file and positions the stream at the start of the given resource
    private ResourceLoader(int resourceId, int languageId) {
        try {
            int skip = 0;
            // Mode 0 needs setLoadMode(0) to have created the cache. The size int is read and the
            // other 22 header bytes skipped, so the cached bytes start after the header.
            if (loadMode == 0 && cache[languageId] == null) {
                DataInputStream tempStream;
                if (languageId == 0) {
                    tempStream = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
                } else {
                    tempStream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/res/data").append(languageId).append(".res").toString()));
                }
                int dataSize = tempStream.readInt();
                cache[languageId] = new byte[dataSize];
                tempStream.skipBytes(22);
                tempStream.readFully(cache[languageId]);
                tempStream.close();
            }
            if (loadMode == 0) {
                stream = new DataInputStream(new ByteArrayInputStream(cache[languageId]));
            }
            if (loadMode == 1) {
                if (languageId == 0) {
                    stream = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
                } else {
                    stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/res/data").append(languageId).append(".res").toString()));
                }
                stream.readInt();
                stream.skipBytes(22);
            }
            // In both modes the stream now stands just past the 26-byte header, so the table
            // arithmetic below is the same for each. An id below the first id leaves the stream
            // just after that id.
            int entry = resourceId - stream.readInt();
            if (entry < 0) return;
            stream.skipBytes(entry * 4);
            // Table offsets count from the file start. This subtracts the bytes already read: 26
            // header bytes, the first-id int, the skipped entries and the offset itself. entry=3
            // gives 46.
            skip = stream.readInt() - (entry + 2) * 4 - 4 - 2 - 20;
            stream.skipBytes(skip);
        } catch (Exception e) {
        }
    }

    public static void setLoadMode(int mode) {
        loadMode = mode;
        if (mode == 0 && !cacheInitialized) {
            // The cache has 50 slots, one per language id from 0 to 49.
            cache = new byte[50][];
            for (int i = 0; i < 50; i++) {
                cache[i] = null;
            }
            cacheInitialized = true;
        }
    }

    public static Image loadImage(int resourceId, int languageId) {
        Image image = null;
        try {
            ResourceLoader loader = new ResourceLoader(resourceId, languageId);
            // An entry holds a 4-byte length followed by that many bytes of encoded image.
            byte[] buffer = new byte[loader.stream.readInt()];
            loader.stream.readFully(buffer);
            loader.stream.close();
            image = Image.createImage(buffer, 0, buffer.length);
        } catch (Exception e) {
            image = null;
        }
        return image;
    }

    public static String readString(int resourceId) {
        // This always reads from language file 0; setLanguage only chooses which '|' part is
        // returned.
        return readStringLang(resourceId, 0);
    }

    private static String readStringLang(int resourceId, int languageId) {
        String string = null;
        try {
            ResourceLoader loader = new ResourceLoader(resourceId, languageId);
            string = loader.stream.readUTF();
            loader.stream.close();
            // Multi-language strings are separated by '|'; pick the current language's part
            if (string.indexOf("|") != -1) {
                int offset = 0;
                int position = string.indexOf("|");
                int count = 0;
                // Skips one '|' per language step: for "Yes|Si|Oui", language 1 gives "Si",
                // language 2 gives "Oui", and language 3 runs out of separators and gives "Bad
                // Language". Strings without '|' are returned whole.
                while (count != language && position != -1) {
                    offset = position + 1;
                    position = string.indexOf("|", position + 1);
                    count++;
                }
                if (count == language) {
                    if (position != -1) {
                        string = string.substring(offset, position);
                    } else {
                        string = string.substring(offset);
                    }
                } else {
                    string = "Bad Language";
                }
            }
        } catch (Exception e) {
            string = null;
        }
        return string;
    }

    public static byte[] readBytes(int resourceId) {
        return readBytesLang(resourceId, 0);
    }

    private static byte[] readBytesLang(int resourceId, int languageId) {
        byte[] buffer = null;
        try {
            ResourceLoader loader = new ResourceLoader(resourceId, languageId);
            buffer = new byte[loader.stream.readInt()];
            loader.stream.readFully(buffer);
            loader.stream.close();
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }

    public static void setLanguage(int languageId) {
        language = languageId;
    }
}
