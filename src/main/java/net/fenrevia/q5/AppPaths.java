/*
 * Computed once when the class loads: the app folder under the external files directory, and its
 * upgrade subfolder with a trailing slash.
 */
package net.fenrevia.q5;

import java.io.File;
import java.util.Objects;

import net.fenrevia.libroot.util.ViewUtils;

public class AppPaths {
    private static final String rootDir;
    public final static String upgradeDir;

    static {
        File externalFilesDir = ViewUtils.getContext().getExternalFilesDir(null);
        Objects.requireNonNull(externalFilesDir);
        rootDir = externalFilesDir.getAbsolutePath() + "/AppZmrj";
        upgradeDir = rootDir + "/upgrade/";
    }
}
