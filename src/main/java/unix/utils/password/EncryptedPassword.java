package unix.utils.password;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * A password field of a passwd file holding a crypt(3) hash.
 */
public class EncryptedPassword {

  public final static int UNKNOWN = 0;
  public final static int MD5 = 1;
  public final static int BLOWFISH = 2;
  public final static int DES = 3;
  public final static int SUNMD5 = 4;

  /** The system's crypt(3), from libcrypt. */
  interface LibCrypt extends Library {
    String crypt(String key, String setting);
  }

  /** Loaded on first use, so only checking a password needs the native library. */
  private static class Crypt {
    static final LibCrypt LIB = Native.load("crypt", LibCrypt.class);
  }

  private final String hash;

  public EncryptedPassword(String hash) {
    this.hash = hash;
  }

  public int getEncryptionType() {
    if (hash.startsWith("$1$")) {
      return MD5;
    }
    if (hash.matches("\\$2[aby]\\$.*")) {
      return BLOWFISH;
    }
    if (hash.matches("[./0-9A-Za-z]{13}")) {
      return DES;
    }
    if (hash.matches("\\$md5(,rounds=\\d+)?\\$.*")) {
      return SUNMD5;
    }
    return UNKNOWN;
  }

  /**
   * Tells whether plain is the password of this hash: crypt(3) of plain, with the hash as the
   * salt, gives the hash back.
   */
  public boolean equals(String plain) throws InvalidEncryptionException {
    if (getEncryptionType() == UNKNOWN) {
      throw new InvalidEncryptionException("Unknown encryption: " + hash);
    }
    String result = Crypt.LIB.crypt(plain, hash);
    if (result == null || result.startsWith("*")) {
      throw new InvalidEncryptionException("crypt(3) failed for: " + hash);
    }
    return result.equals(hash);
  }
}
