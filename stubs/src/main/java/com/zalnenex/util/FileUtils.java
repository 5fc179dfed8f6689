// Stand-in for the application server's FileUtils (hands on to commons-io).
package com.zalnenex.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static void copyDirectory(File source, File destination) throws IOException {
        org.apache.commons.io.FileUtils.copyDirectory(source, destination);
    }
}
