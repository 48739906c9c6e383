package unix.any;

import any.common.InputFixableStreamReader;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import unix.utils.UnixFile;
import unix.utils.password.EncryptedPassword;
import unix.utils.password.EncryptionMgr;
import unix.utils.password.InvalidEncryptionException;

/**
 * Collects the user and password fields present in the anonymous FTP
 * passwd file.
 * <p>
 * 
 * The file given by ANONFTP_PASSWD_FILE (default /etc/passwd) is looked up
 * below the home directory of the ftp user found in /etc/passwd.
 * If SCAN_REMOTE is 0, users whose home directory lies on a mounted remote
 * file system are skipped.
 * <p>
 * 
 * For every user in the passwd file the collector collects the following
 * fields into a table :
 * <li>Column 0  : USER_NAME : String, NOT NULL</li>
 * <li>Column 1  : IS_PASSWD_EMPTY : short</li>
 * <li>Column 2  : IS_ACCOUNT_ACTIVE : short</li>
 * <li>Column 3  : IS_PASSWD_ENCRYPT_USERNAME : short</li>
 * <li>Column 4  : IS_MD5 : short</li>
 * <li>Column 5  : IS_BLOWFISH : short</li>
 * <li>Column 6  : IS_DES : short</li>
 * <li>Column 7  : IS_FTP_USER : int, 0 only for the dummy row</li>
 * <li>Column 8  : IS_SUNMD5 : short</li>
 * 
 * Flags that cannot be determined are left NULL.
 **/


public class AnonFtpPasswdV2 extends CollectorV2 {

  private final static int RELEASE = 3;
  private final static String TABLENAME[] = {"UNIX_ANONFTP_PASS_V2"} ;
  private final static String DESCRIPTION = "Collects the user and password fields present in the passwd file used by anonymous FTP.\nDefault Parameters: ANONFTP_PASSWD_FILE : /etc/passwd\n";
  private final static String PARAMETERS[] = {"ANONFTP_PASSWD_FILE","SCAN_REMOTE"};
  /**
   * Every call of executeV2 starts it from the default 0.
   */
  private int SCAN_REMOTE = 0;
  private final static String COMPATIBLE_OS[] = {"AIX","HP-UX",
  												 "LINUX","SUNOS"};
  /**
   * Column order fixes the positions row_object is filled by, and must match the F_ constants
   * below.
   */
  private final static CollectorTable.Column[][] TABLE_DEFINITION = {{
	new CollectorTable.Column( "USER_NAME", 12, 32),
	new CollectorTable.Column( "IS_PASSWD_EMPTY ", 5, 0),
	new CollectorTable.Column( "IS_ACCOUNT_ACTIVE", 5, 0),
	new CollectorTable.Column( "IS_PASSWD_ENCRYPT_USERNAME", 5, 0),
	new CollectorTable.Column( "IS_MD5", 5, 0),
	new CollectorTable.Column( "IS_BLOWFISH", 5, 0),
	new CollectorTable.Column( "IS_DES", 5, 0),
	new CollectorTable.Column("IS_FTP_USER", 4, 0),
	new CollectorTable.Column("IS_SUNMD5", 5, 0)
												 }};
  private final static String DEFAULT_PASSWD_LOCATION = "/etc/passwd";
  private final static String DEFAULT_ANONFTP_PASSWD_LOCATION = "/etc/passwd";
  private final static short TRUE=1;
  private final static short FALSE=0;
  private final String COLLECTOR_NAME = this.getClass().getName();
  private final static String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
  private final String COLLECTOR_MESSAGE_CATALOG =
	COLLECTOR_NAME + "Messages";
  private final String EXECUTE_METHOD_NAME = "executeV2()";
  /**
   * Column positions in TABLE_DEFINITION; executeV2 writes these same positions as literal
   * indexes.
   */
  static final int F_BASE = 1;
  static final int F_PASS_EMPTY = 1;
  static final int F_ACCOUNT_ACTIVE = 2;
  static final int F_PASS_SAME_AS_UNAME = 3;
  static final int F_IS_MD5 = 4;
  static final int F_IS_BLOWFISH = 5;
  static final int F_IS_DES = 6;
  static final int F_IS_FTP_USER = 7;
  static final int F_IS_SUNMD5 = 8;

  public String[] getCompatibleOS() {
	return COMPATIBLE_OS;
	}

  public int getReleaseNumber() {
	return RELEASE;
	}


  public String getDescription() {
	return DESCRIPTION;
	}

  public Vector getParameters() {
	Vector params = new Vector();
	params.addAll(Arrays.asList(PARAMETERS));
	return params;
	}

  public CollectorTable[] getTables() {
	CollectorTable[] s_tables = new CollectorTable[TABLENAME.length];
	for (int i =0; i<TABLENAME.length;i++) {
	  s_tables[i] = new CollectorTable(TABLENAME[i]);
	  for (int c=0;c<TABLE_DEFINITION[i].length;c++) {
		s_tables[i].addColumn(TABLE_DEFINITION[i][c]);
		}
	  }
	return s_tables;
	}
  /**
   * Dummy row added since in case of some error, the loop will not execute and
   * empty rows will be returned which will cause problems in the XML merging.
   */
  private Message[] returnEmptyRow(Message[] messages) {
	// Every column but IS_FTP_USER stays null; real rows set IS_FTP_USER to 1, so 0 marks this row
	// as the dummy.
	Object[] row_object = new Object[TABLE_DEFINITION[0].length];
	// Set IS_FTP_USER to 0.
	row_object[7] = new Integer(0);
	messages[0].getDataVector().addElement(row_object);
	return messages;
	}

  public Message[] executeV2() {
	entry(this,EXECUTE_METHOD_NAME);
	SCAN_REMOTE = 0;
	Vector<String> paramValue = getParameterValues(PARAMETERS[0]);
	if (paramValue.size() >0) {
	  // Walks backwards so removing an element does not shift entries not yet visited.
	  for (int i=paramValue.size()-1;i>=0;i--) {
		String param = paramValue.get(i);
		if (param == null || param.trim().length() == 0) {
		  // Remove blank values.
		  paramValue.remove(i);
		  }
		}
	  }
	String passwd_file = DEFAULT_ANONFTP_PASSWD_LOCATION;
	if (!paramValue.isEmpty()) {
	  if (paramValue.size() != 1) {
	  exit(this,EXECUTE_METHOD_NAME);
	  return new Message[] {
		errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
					 "Parameter {0} cannot have more than one value.",
					 new Object[] {PARAMETERS[0]})};
		}
	  passwd_file = paramValue.firstElement();
	  passwd_file = passwd_file.trim();
	}
	Vector<String> scanRemoteValue = getParameterValues(PARAMETERS[1]);
		// Only null or empty values are dropped, not blank ones, so " 1" reaches parseInt and is
		// reported as incorrect.
		for(int i = scanRemoteValue.size()-1;i >= 0;i--)
			if(scanRemoteValue.get(i)==null || scanRemoteValue.get(i).length() == 0)
				scanRemoteValue.remove(i);
	int size = scanRemoteValue.size();
	if(size == 1) {
		try {
			SCAN_REMOTE = Integer.parseInt(scanRemoteValue.get(0));
		} catch (NumberFormatException e) {
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[] {
				errorMessage("HCVHC0009E", COMMON_MESSAGE_CATALOG,
					"Incorrect values for parameter {0} were specified.",
					new Object[] {PARAMETERS[1]})};
		}
		// Only 0 (skip remote home directories) and 1 (scan them) are accepted.
		if(SCAN_REMOTE!=0 && SCAN_REMOTE!=1) {
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] {
					errorMessage("HCVHC0009E", COMMON_MESSAGE_CATALOG,
						"Incorrect values for parameter {0} were specified.",
						new Object[] {PARAMETERS[1]})};
		}
	} else if (size > 1) {
		exit(this, EXECUTE_METHOD_NAME);
		return new Message[] {
			errorMessage("HCVHC0010E", COMMON_MESSAGE_CATALOG,
				"Parameter {0} cannot have more than one value.",
				new Object[] {PARAMETERS[1]})};
	}
	CollectorTable[] s_tables = getTables();
	Vector[] columns = new Vector[TABLENAME.length];
	Message[] messages = new Message[TABLENAME.length];
	//1 message
	for (int i =0; i<TABLENAME.length;i++) {
	  messages[i] = new Message(TABLENAME[i]);
	  columns[i] = s_tables[i].getColumns();
	  String[] colNames = new String[columns[i].size()];
	  for( int j=0; j<columns[i].size(); j++) {
		colNames[j]=((CollectorTable.Column) columns[i].
					 elementAt(j)).getName(); //Get the Column name
		}
	  //Add the column names to the data Vector
	  messages[i].getDataVector().addElement( colNames );
	}
	EncryptedPassword encrypted_passwd;
	String[] remote_mount=null;
	BufferedReader reader=null;
    File passwdFile = null;
	try {
	  Object row_object[];
      // The passwd file is resolved below the home directory of the
      // ftp user taken from /etc/passwd.
	  String ftphome = getFTPHome();
      if (ftphome == null) {
        logMessage("HCVUA0020E", COLLECTOR_MESSAGE_CATALOG,
                    "The home directory entry for FTP could not be found in the /etc/passwd file.");
        // Returning here still runs the finally block, which calls exit.
        return returnEmptyRow(messages);
      }
      // The parameter is appended even when it is absolute, e.g. home "/var/ftp" and the default
      // "/etc/passwd" give "/var/ftp//etc/passwd".
      passwd_file = ftphome + File.separatorChar + passwd_file;
      // Check if passwd file is present.
      passwdFile = new File(passwd_file);
      if (!passwdFile.exists()) {
        logMessage("HCVHC0003E", COMMON_MESSAGE_CATALOG,
                    "File {0} does not exist.", 
                    new Object[] {passwdFile.getAbsolutePath()});
        return returnEmptyRow(messages);
       }
	  if (SCAN_REMOTE == 0) {
		  // remote_mount stays null when SCAN_REMOTE is 1, which turns off the remote check below.
		  remote_mount = UnixFile.getMountedRemoteFileSystems(); //returns an array
	  }
	  reader = new BufferedReader(new InputFixableStreamReader
								  (new FileInputStream(passwdFile), '?'));
	  String line;
	  //parse the passwd file
      boolean no_valid_entries = true;
	  while((line=reader.readLine())!=null) {
		line = line.trim(); // Remove spaces.		
		// Trimming comes first so indented "+" or "-" entries are skipped as well.
		if (line.length() == 0 || line.startsWith("+") || line.startsWith("-")) {    
          continue; // Blank line or NIS entry.
        }
		// Entry. Use the : which is the delimiter.
		Vector allTokens = getAllTokens(line,':');
		// getAllTokens returns one more token than there are colons, so a line without a colon
		// yields one token and is rejected.
		if(allTokens.size() < 2) {
			logMessage("HCVHC0028W",
				COMMON_MESSAGE_CATALOG,
				"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.",
				new Object[] {passwdFile.getPath(),line});
			continue;
		}
        boolean is_remote = false;
		// Entries with fewer than six fields have no home directory and are never treated as
		// remote.
		if (remote_mount != null && allTokens.size() >= 6) {
		  // Entry format is login id:passwd:uid:gid:fullname:homedirectory
		  String homeDir = (String) allTokens.get(5);
		  
		  for (int i = 0;i < remote_mount.length;i++) {
			// Plain prefix comparison against each trimmed mount point.
			if (homeDir.startsWith(remote_mount[i].trim())) {
			  is_remote = true;
			  break;
			}
		  }
          if (is_remote) {
            continue;
          }
        }
		// Now get the username and password.
		String username = (String) allTokens.get(0);		
		// We have valid username.
		String passwd = (String) allTokens.get(1);
		row_object = new Object[columns[0].size()];
		row_object[7] = new Integer(1);
		row_object[0] = username;
		// An empty password field counts as an active account with an empty password; all
		// algorithm flags are 0.
		if (passwd.length() == 0) {
		  row_object[2] = new Short(TRUE);
		  row_object[1] = new Short(TRUE);
		  // Rest all false
		  row_object[3] = new Short(FALSE);
		  row_object[4] = new Short(FALSE);
		  row_object[5] = new Short(FALSE);
		  row_object[6] = new Short(FALSE);
		  row_object[8] = new Short(FALSE);
        }
		else {
		  // Each return code sets a fixed pattern: -2 leaves activity, emptiness and username
		  // match NULL with algorithm flags 0; -1 leaves every flag NULL; 0 marks the account
		  // inactive with the rest NULL; 1 examines the password.
		  switch (EncryptionMgr.isAccountActive(passwd)) {
		  case -2:
			row_object[2] = null;
			row_object[1] = null;
			row_object[3] = null;
			row_object[4] = new Short(FALSE);
			row_object[5] = new Short(FALSE);
			row_object[6] = new Short(FALSE);
			row_object[8] = new Short(FALSE);
			break;
		  case -1:
			row_object[2] = null;
			row_object[1] = null;
			row_object[3] = null;
			row_object[4] = null;
			row_object[5] = null;
			row_object[6] = null;
			row_object[8] = null;
			break;
		  case 0:
			row_object[2] = new Short(FALSE);
			row_object[1] = null;
			row_object[3] = null;
			row_object[4] = null;
			row_object[5] = null;
			row_object[6] = null;
			row_object[8] = null;
			break;
	      case 1:
			row_object[2] = new Short(TRUE);
			encrypted_passwd = EncryptionMgr.getEncryption(passwd);
			row_object[1] = new Short(FALSE); //is_passwd_empty;
			row_object[3] = new Short(FALSE); //is_passwd_encrypt_username; DEFAULT
            row_object[4] = new Short(FALSE);
            row_object[5] = new Short(FALSE);
            row_object[6] = new Short(FALSE);
            row_object[8] = new Short(FALSE);
			// If the comparison throws InvalidEncryptionException, IS_PASSWD_EMPTY and
			// IS_PASSWD_ENCRYPT_USERNAME cannot be told and are left NULL.
			try {
			  if ((encrypted_passwd == null) ||
				  (encrypted_passwd.equals(""))) {
					row_object[1] = new Short(TRUE); 
			  } 
			  else if (encrypted_passwd.equals(username)) {
				row_object[3] = new Short(TRUE); 
				}
			  } catch (InvalidEncryptionException ie) {
				row_object[1] = null;
				row_object[3] = null;
			  }
			// Flag the encryption algorithm used; a null password has none.
			switch (encrypted_passwd == null ? EncryptedPassword.UNKNOWN : encrypted_passwd.getEncryptionType()){
              case EncryptedPassword.MD5:
                row_object[4] = new Short(TRUE);
                break;
			case EncryptedPassword.BLOWFISH:
                row_object[5] = new Short(TRUE);
                break;
			case EncryptedPassword.DES:
				row_object[6] = new Short(TRUE);
				break;
	        case EncryptedPassword.SUNMD5:
				row_object[8] = new Short(TRUE);
				break;
			}
		  } // Switch ends
		} // Else ends
		// Cleared only once a row is added; blank, NIS, malformed and remote-skipped lines do not
		// count.
		no_valid_entries = false;
		messages[0].getDataVector().addElement(row_object);
	  }
      // The dummy row follows the warning, as in the other cases with nothing to collect.
      if (no_valid_entries) {
        logMessage("HCVHC0029W",
                   COMMON_MESSAGE_CATALOG,
	               "The file {0} exists but does not contain any valid data.",
                   new Object[] {passwdFile.getName()});
        return returnEmptyRow(messages);
      }

	} catch (FileNotFoundException e) {
	  stackTrace(e,this,EXECUTE_METHOD_NAME);
	  return new Message[] {
		errorMessage("HCVHC0001E", COMMON_MESSAGE_CATALOG,
					 "An error occurred opening the file {0}.",
					 new Object[] {passwdFile.getAbsolutePath()})};

	} catch (LocalizedException le) {
	  stackTrace(le,this,EXECUTE_METHOD_NAME);
	  return new Message[] {
		errorMessage(le)};

	} catch (IOException ioe) {
	  stackTrace(ioe,this,EXECUTE_METHOD_NAME);
	  return new Message[] {
		errorMessage("HCVHC0002E", COMMON_MESSAGE_CATALOG,
					 "An error occurred reading the file {0}.",
					 new Object[] {passwdFile.getAbsolutePath()})};
	} catch (Exception e) { // Catch generic exception.
	  stackTrace(e,this,EXECUTE_METHOD_NAME);
	  return new Message[] {
		errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
					 "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
					 new Object[] {COLLECTOR_NAME,EXECUTE_METHOD_NAME,e.getClass().getName()})};
	} finally {
	  // Runs for every return inside the try, including the dummy-row returns; the parameter
	  // errors above call exit themselves.
	  exit(this, EXECUTE_METHOD_NAME);
	  try {
		if (reader!=null) {
		  reader.close();
		}
	  } catch (Exception e) {}
	}
	return messages;
}
  /**
   * Tries to get the ftp home from /etc/passwd file.
   * If it exists then it is returned.
   * If not, then null.
   */
  private String getFTPHome() {
	entry(this, "getFTPHome(String passwd_file)");
    File passwd_file_obj = new File(DEFAULT_PASSWD_LOCATION);
	// Check if passwd file is present e.g., /etc/passwd 
	if (!passwd_file_obj.exists()) {
	  logMessage("HCVHC0003E", COMMON_MESSAGE_CATALOG,
				   "File {0} does not exist.", 
      new Object[] {DEFAULT_PASSWD_LOCATION});
	  return  null;
	}
    BufferedReader reader=null;
    try {
      // Have to do buffered stream since readLine is supported for it.
      reader = new BufferedReader(new InputFixableStreamReader
      							(new FileInputStream(passwd_file_obj), '?'));
      String line;
      // Read the line having the ftp name.
      while((line=reader.readLine())!=null) {
        // The line is not trimmed, so only an entry starting exactly with "ftp:" matches, and the
        // first match wins.
        if (line.startsWith("ftp:")) {
          // The home directory is the field before the last colon.
          // Takes the second-to-last field: "ftp:x:14:50:FTP User:/var/ftp:/sbin/nologin" gives
          // "/var/ftp". A bare "ftp:" has no earlier colon, so prev_colon is -1 and "ftp" is
          // returned.
          int last_colon = line.lastIndexOf(":");
          int prev_colon = line.lastIndexOf(":",last_colon-1);
          return line.substring(prev_colon+1,last_colon);
        }
      }
    } catch (IOException ioe) {
      logMessage("HCVUA0021E", COLLECTOR_MESSAGE_CATALOG,
        		"An error occurred obtaining the home directory for FTP from the /etc/passwd file.");
      return null;
    }
    finally {  
      exit(this,"getFTPHome()");
      try {
        if (reader!=null) {
          reader.close();
        }
      } catch (Exception e){}
    }
    // Reached when no line starts with "ftp:".
    return null;
  }
  /* Returns all the tokens within the given string as a Vector.
      @param str The token to be separated
      @param delim the delimiter to separate tokens
      @return a Vector of all the separated tokens
  */
  private Vector getAllTokens(String str,char delim){
      entry(this,"getAllTokens");
      Vector v = new Vector();
      int num=0, off=0;
      try{
          // Empty fields are kept, so "a::b:" gives "a", "", "b", "" and an empty password stays
          // at index 1.
          while((num = str.indexOf(delim,off)) >= 0) {
              v.add(str.substring ( off, num));
              off = num + 1;
          }
          v.add ( str.substring( off ));
      }catch(IndexOutOfBoundsException iobe){ 
      } 
      exit(this,"getAllTokens");
      return(v);
  }
}
