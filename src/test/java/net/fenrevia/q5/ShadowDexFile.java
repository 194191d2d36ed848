package net.fenrevia.q5;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Stand-in for the host part ARouter reads: on a device ARouter lists the route tables
 * (com.alibaba.android.arouter.routes.*) from the APK's dex files; under Robolectric there is no dex, so the
 * "dex" lists those classes from the classpath and ARouter's own init loads them.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * Written with slashes for getResources; turned into a dotted package name for the class
     * names.
     */
    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    /**
     * Opens no file: entries below read the classpath instead.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected static DexFile loadDex(String sourcePathName, String outputPathName, int flags) {
        // Whatever path ARouter asks for, it gets a DexFile whose entries come from this class.
        return org.robolectric.shadow.api.Shadow.newInstanceOf(DexFile.class);
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        List<String> names = new ArrayList<>();
        // Every classpath root holding the directory is returned, so route classes from several
        // modules are all listed.
        Enumeration<URL> dirs = ShadowDexFile.class.getClassLoader().getResources(ROUTES);
        while (dirs.hasMoreElements()) {
            File[] files = new File(dirs.nextElement().toURI()).listFiles();
            // listFiles gives null when the URL isn't a directory on disk; such roots are skipped.
            if (files == null) continue;
            for (File f : files) {
                String name = f.getName();
                // Strips the 6 characters of ".class": "Foo.class" becomes
                // "com.alibaba.android.arouter.routes.Foo".
                if (name.endsWith(".class")) names.add(ROUTES.replace('/', '.') + "." + name.substring(0, name.length() - 6));
            }
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected void close() {
    }
}
