/*
 * Deletes local files named in a list of path strings. Both methods run the same loop, which skips
 * missing paths and directories and stops with false at the first null entry.
 */
package com.ralsadex.familycloud;

import java.io.File;
import java.util.List;

public class DeleteFile {
    public DeleteFile() {

    }

    public boolean deleteFile(List<String> filepath) {
        int count = 0;

        // A null or empty list returns false before any file is touched.
        if (filepath == null || filepath.size() < 1) {
            return false;
        }

        for (count = 0; count < filepath.size(); ++count) {
            String mfilepath = filepath.get(count);

            // A null entry ends the call with false, and files at earlier indexes stay deleted.
            if (mfilepath == null) {
                return false;
            }

            File file = new File(mfilepath);

            if (file == null) {
                return false;
            }

            // Only existing regular files are removed, and directories and absent paths are passed
            // over.
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }

        // True means every entry was non-null, not that each deletion succeeded, because the
        // result of delete is not checked.
        return true;
    }

    /**
     * Runs the same checks and loop as deleteFile and returns the same result for the same list.
     */
    public boolean deleteLocalFile(List<String> filepath) {
        int count = 0;

        if (filepath == null || filepath.size() < 1) {
            return false;
        }

        for (count = 0; count < filepath.size(); ++count) {
            String mfilepath = filepath.get(count);

            if (mfilepath == null) {
                return false;
            }

            File file = new File(mfilepath);

            if (file == null) {
                return false;
            }

            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }

        return true;
    }
}
