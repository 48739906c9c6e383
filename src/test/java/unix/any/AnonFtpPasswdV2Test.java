package unix.any;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.jac.Message;
import com.ibm.jac.RunCollector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the collector through the stand-in agent in a child JVM. Where a made /etc/passwd is
 * needed the child runs as root in a private mount namespace, with the made file bound over
 * /etc/passwd and a tmpfs mounted from the device "srv:/export" on HOME/remote.
 */
class AnonFtpPasswdV2Test {

  static final String DUMMY = "NULL\tNULL\tNULL\tNULL\tNULL\tNULL\tNULL\t0\tNULL";

  @TempDir
  Path dir;

  /**
   * Runs mainClass with args, HOME/etc/passwd made of anonPasswd and /etc/passwd made of
   * etcPasswd, where HOME stands for the ftp home.
   */
  String run(String anonPasswd, String etcPasswd, String mainClass, String... args) throws Exception {
    Files.createDirectories(dir.resolve("home/etc"));
    Files.write(dir.resolve("home/etc/passwd"), anonPasswd.getBytes(StandardCharsets.ISO_8859_1));
    Path remote = Files.createDirectories(dir.resolve("home/remote"));
    Path made = Files.write(dir.resolve("passwd"), etcPasswd.replace("HOME", dir.resolve("home").toString()).getBytes());
    String command = "mount --bind " + made + " /etc/passwd && mount -t tmpfs srv:/export " + remote
        + " && exec \"$0\" \"$@\"";
    List<String> argv = new ArrayList<>(Arrays.asList("unshare", "-m", "sh", "-c", command,
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
    argv.addAll(Arrays.asList(args));
    File out = dir.resolve("stdout").toFile();
    File err = dir.resolve("stderr").toFile();
    int status = new ProcessBuilder(argv).redirectOutput(out).redirectError(err).start().waitFor();
    String both = new String(Files.readAllBytes(out.toPath())) + new String(Files.readAllBytes(err.toPath()));
    assertEquals(0, status, both);
    return both;
  }

  String runCollector(String anonPasswd, String... args) throws Exception {
    return run(anonPasswd, "root:x:0:0:root:/root:/bin/sh\nftp:x:14:50:FTP User:HOME:/sbin/nologin\n",
               "com.ibm.jac.RunCollector", prepend("unix.any.AnonFtpPasswdV2", args));
  }

  static String[] prepend(String first, String[] rest) {
    List<String> all = new ArrayList<>(Arrays.asList(rest));
    all.add(0, first);
    return all.toArray(new String[0]);
  }

  @Test
  void flagsEachUsersPassword() throws Exception {
    String out = runCollector(String.join("\n",
        "des:Xye2fUcXpoRck:1:1::/h:/bin/sh",
        "md5:$1$saltsalt$5Jhcit4zN9UlGiA0txPkO0:2:2::/h:/bin/sh",
        "bf:$2b$05$abcdefghijklmnopqrstuuIagXUwOfi7P9hFXD/5klhs2yOATKkXK:3:3::/h:/bin/sh",
        "sun:$md5$saltsalt$$iaLlixFLle6c0rzwb.1Yv0:4:4::/h:/bin/sh",
        "other:$1$saltsalt$9xy1btjgzLYfb7hivXtC//:5:5::/h:/bin/sh",
        "empty::6:6::/h:/bin/sh",
        "locked:*:7:7::/h:/bin/sh",
        "shadow:x:8:8::/h:/bin/sh",
        "odd:abc:9:9::/h:/bin/sh",
        "+nis::0:0:::",
        "nocolon",
        "u\u00ffx:x:11:11::/h:/bin/sh\n"));
    String rows = String.join("\n",
        "USER_NAME\tIS_PASSWD_EMPTY \tIS_ACCOUNT_ACTIVE\tIS_PASSWD_ENCRYPT_USERNAME\tIS_MD5\tIS_BLOWFISH\tIS_DES\tIS_FTP_USER\tIS_SUNMD5",
        "des\t0\t1\t1\t0\t0\t1\t1\t0",
        "md5\t1\t1\t0\t1\t0\t0\t1\t0",
        "bf\t0\t1\t1\t0\t1\t0\t1\t0",
        "sun\t1\t1\t0\t0\t0\t0\t1\t1",
        "other\t0\t1\t0\t1\t0\t0\t1\t0",
        "empty\t1\t1\t0\t0\t0\t0\t1\t0",
        "locked\tNULL\t0\tNULL\tNULL\tNULL\tNULL\t1\tNULL",
        "shadow\tNULL\tNULL\tNULL\t0\t0\t0\t1\t0",
        "odd\tNULL\tNULL\tNULL\tNULL\tNULL\tNULL\t1\tNULL",
        "u?x\tNULL\tNULL\tNULL\t0\t0\t0\t1\t0\n");
    assertTrue(out.contains("UNIX_ANONFTP_PASS_V2\n" + rows), out);
    assertTrue(out.contains("HCVHC0028W") && out.contains("nocolon"), out);
  }

  @Test
  void remoteHomeIsLeftOutUnlessScanRemoteIsOne() throws Exception {
    String passwd = "local:x:1:1::/h:/bin/sh\nfar:x:2:2::" + dir.resolve("home/remote/far") + ":/bin/sh\n";
    String out = runCollector(passwd);
    assertTrue(out.contains("local\t") && !out.contains("far\t"), out);
    assertTrue(runCollector(passwd, "SCAN_REMOTE=1").contains("far\t"));
  }

  /** Two calls of executeV2 on one collector, SCAN_REMOTE=1 and then none. */
  public static void main(String[] args) {
    AnonFtpPasswdV2 collector = new AnonFtpPasswdV2();
    collector.setParameterValues("SCAN_REMOTE", "1");
    RunCollector.print(collector.executeV2());
    collector.setParameterValues("SCAN_REMOTE");
    RunCollector.print(collector.executeV2());
  }

  @Test
  void scanRemoteStartsFromZeroOnEveryCall() throws Exception {
    String out = run("far:x:2:2::" + dir.resolve("home/remote/far") + ":/bin/sh\n",
                     "ftp:x:14:50::HOME:/bin/sh\n", AnonFtpPasswdV2Test.class.getName());
    String[] calls = out.split("UNIX_ANONFTP_PASS_V2\n");
    assertTrue(calls[1].contains("far\t"), out);
    assertTrue(calls[2].contains(DUMMY) && !calls[2].contains("far\t"), out);
  }

  @Test
  void parameterErrors() {
    String[][] cases = {
        {"ANONFTP_PASSWD_FILE", "a", "b", "HCVHC0010E"},
        {"SCAN_REMOTE", "0", "1", "HCVHC0010E"},
        {"SCAN_REMOTE", "2", "HCVHC0009E"},
        {"SCAN_REMOTE", " 1", "HCVHC0009E"}};
    for (String[] c : cases) {
      AnonFtpPasswdV2 collector = new AnonFtpPasswdV2();
      collector.setParameterValues(c[0], Arrays.copyOfRange(c, 1, c.length - 1));
      Message[] messages = collector.executeV2();
      assertEquals(1, messages.length);
      assertEquals(c[c.length - 1], messages[0].getErrorId(), Arrays.toString(c));
      assertTrue(messages[0].getErrorText().contains(c[0]));
    }
  }

  @Test
  void nothingToCollectGivesTheDummyRow() throws Exception {
    String noFtp = run("", "root:x:0:0:root:/root:/bin/sh\nftpx:x:14:50::/srv:/bin/sh\n",
                       "com.ibm.jac.RunCollector", "unix.any.AnonFtpPasswdV2");
    assertTrue(noFtp.contains(DUMMY), noFtp);
    assertTrue(noFtp.contains("HCVUA0020E The home directory entry for FTP could not be found"), noFtp);

    String noFile = runCollector("", "ANONFTP_PASSWD_FILE=missing");
    assertTrue(noFile.contains(DUMMY) && noFile.contains("HCVHC0003E"), noFile);

    String noEntry = runCollector("\n+nis::0:0:::\n\n");
    assertTrue(noEntry.contains(DUMMY) && noEntry.contains("HCVHC0029W"), noEntry);
  }
}
