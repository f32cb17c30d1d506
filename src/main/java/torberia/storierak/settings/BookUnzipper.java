package torberia.storierak.settings;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import torberia.storierak.Services.BookDownloadService;

/**
 * This class is used to extract the book from the zip file that stores all data related to the book.
 * This unzipped book data can later be used to display the book.
 */
public class BookUnzipper {
    private String _location;
    private String _zipFile;
    private String _zipFileLocation;
    private Context _context;
    private Boolean _isAsset;
    private BookDownloadService _progress;

    /**
     * Entry paths are appended to location by string concatenation, so location needs a trailing
     * separator. For example, "/x/books/" + "p/1.png" gives "/x/books/p/1.png". The target
     * directory is created in the constructor.
     */
    public BookUnzipper(String zipFile, String location, Boolean isAsset, Context context, String zipFileLocation, BookDownloadService progress) {
        _zipFile = zipFile;
        _location = location;
        _isAsset = isAsset;
        _zipFileLocation = zipFileLocation;
        _context = context;
        _progress = progress;
        createDirectory("");
    }

    /**
     * This method is used to create a directory that will contain the unzipped specified book.
     * @param dir The path of the directory, relative to the target location.
     */
    private void createDirectory(String dir) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Checks that a zip entry path stays inside the target location.
     */
    private boolean isInsideLocation(String name) throws IOException {
        // Canonical paths resolve ".." and symlinks. Comparing against base plus a separator keeps
        // "/x/books2" from passing for base "/x/books".
        String base = new File(_location).getCanonicalPath();
        String target = new File(_location + name).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * This method is used to go through each entry in the zip file and then to extract and place each zip entry into the corresponding book directory.
     * @return false if the extraction failed, leaving the book partly extracted
     */
    public boolean extract() {
        ZipInputStream zipInputStream = null;
        BufferedOutputStream bos = null;
        try {
            InputStream stream;
            // Assets are opened by name from _zipFile. Otherwise the stream is read from
            // _zipFileLocation.
            if (_isAsset) {
                stream = _context.getResources().getAssets().open(_zipFile);
            } else {
                stream = new FileInputStream(_zipFileLocation);
            }

            zipInputStream = new ZipInputStream(stream);
            // The count always comes from the file at _zipFileLocation, so that file must exist
            // even in asset mode; otherwise nothing is extracted.
            ZipFile zipFile = new ZipFile(_zipFileLocation);
            int len = zipFile.size();
            zipFile.close();
            int i = 0;
            ZipEntry entry = null;
            // iterate all ZipEntry's
            while ((entry = zipInputStream.getNextEntry()) != null) {
                i++;
                // skip entries whose path would leave the target directory
                if (!isInsideLocation(entry.getName())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    createDirectory(entry.getName());
                } else {
                    // Decompress entry's data chunk.
                    int size;
                    byte[] buffer = new byte[2048];
                    // The parent directory must already exist from an earlier directory entry.
                    // Otherwise this throws and extraction stops for all remaining entries.
                    FileOutputStream fos = new FileOutputStream(_location + entry.getName());
                    bos = new BufferedOutputStream(fos, buffer.length);

                    while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, size);
                    }
                    // The share of entries done, as a percentage of the 85 that unzipping fills.
                    _progress.progress = (int) (((float)i / (float)len) * 85);

                    bos.flush();
                    bos.close();
                    fos.flush();
                    fos.close();
                    zipInputStream.closeEntry();
                }

            }
            Log.v("Decompress", "Done");
            zipInputStream.close();
            return true;

        } catch (Exception e) {
            // Files written before a failure stay on disk.
            Log.e("Decompress", "unzip error", e);
            return false;
        } finally {
            // The streams that a failure left open.
            try {
                if (zipInputStream != null) zipInputStream.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
            }
        }

    }

}
