package unix.utils;

import com.ibm.jac.LocalizedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class UnixFile {

  private final static String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

  /**
   * Returns the mount points of the mounted remote file systems, read from /etc/mnttab where it
   * exists (SunOS, HP-UX), else from /proc/mounts. A file system is remote when its device names
   * a host: "host:/path" or "//host/share".
   */
  public static String[] getMountedRemoteFileSystems() throws LocalizedException {
    File table = new File("/etc/mnttab");
    if (!table.exists()) {
      table = new File("/proc/mounts");
    }
    Vector<String> remote = new Vector<String>();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(table));
      String line;
      while ((line = reader.readLine()) != null) {
        // Fields: device, mount point, type, ...
        String[] fields = line.trim().split("\\s+");
        if (fields.length >= 3 && (fields[0].indexOf(':') >= 0 || fields[0].startsWith("//"))) {
          remote.add(fields[1]);
        }
      }
    } catch (IOException e) {
      throw new LocalizedException("HCVHC0002E", COMMON_MESSAGE_CATALOG,
                                   "An error occurred reading the file {0}.",
                                   new Object[] {table.getPath()});
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e) {}
    }
    return remote.toArray(new String[remote.size()]);
  }
}
