package unix.any;

import java.util.ListResourceBundle;

/** 
 * Messages used by the AnonFtpPasswdV2 collector.
 */
public class AnonFtpPasswdV2Messages extends ListResourceBundle {

  private static final String COPYRIGHT =
  "Example Confidential "+
  "OCO Source Materials "+
  "5724-F82 "+
  "(C) Copyright Example Corp. 2003, 2004 "+
  "The source code for this program is not published or otherwise divested "+
  "of its trade secrets, irrespective of what has been deposited with "+
  "the U.S. Copyright Office.";
 
  /**
   * The collector looks this bundle up by its own class name plus "Messages", so renaming either
   * class breaks the lookup.
   */
  public final static String CLASS_NAME
	  = "unix.any.AnonFtpPasswdV2Messages";

  public static final String description        = "description";

  /**
   * Keys must equal the message IDs passed to logMessage with COLLECTOR_MESSAGE_CATALOG.
   */
  public static final String HCVUA0020E = "HCVUA0020E";
  public static final String HCVUA0021E = "HCVUA0021E";
 
  public Object[][] getContents() {
	return contents_;
	}

  /**
   * Messages for the AnonFtpPasswdV2 collector.
   *
   * HCVUA0020E - The home directory entry for FTP could not be found in the /etc/passwd file.
   * HCVUA0021E - An error occurred obtaining the home directory for FTP from the /etc/passwd file.
   */
  private static final Object[][] contents_ = {
	{ description,
	  "Description: "+
	  "Collects the user and password fields present in the passwd file "+
      "used by anonymous FTP.\n" +
	  "Default Parameters: " +
	  "ANONFTP_PASSWD_FILE : /etc/passwd"},
	  {HCVUA0020E,
		"HCVUA0020E The home directory entry for FTP could not be found in the /etc/passwd file."},
        {HCVUA0021E,
                	  "HCVUA0021E An error occurred obtaining the home directory for FTP from the /etc/passwd file."}
	};
}
