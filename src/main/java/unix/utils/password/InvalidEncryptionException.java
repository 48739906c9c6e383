package unix.utils.password;

/** Thrown when a password field is not a hash that crypt(3) can check. */
public class InvalidEncryptionException extends Exception {

  public InvalidEncryptionException(String message) {
    super(message);
  }
}
