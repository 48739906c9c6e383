package unix.utils.password;

public class EncryptionMgr {

  /**
   * For a non-empty password field: 0 when the account is locked ('*' or '!'), -2 when the
   * password is kept elsewhere ("x", a shadow file), 1 for a hash of a known type, else -1.
   */
  public static int isAccountActive(String field) {
    if (field.startsWith("*") || field.startsWith("!")) {
      return 0;
    }
    if (field.equals("x")) {
      return -2;
    }
    return getEncryption(field).getEncryptionType() == EncryptedPassword.UNKNOWN ? -1 : 1;
  }

  public static EncryptedPassword getEncryption(String field) {
    return new EncryptedPassword(field);
  }
}
