package any.common;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Reads with the default charset, putting a replacement character in place of each byte
 * sequence that does not decode.
 */
public class InputFixableStreamReader extends InputStreamReader {

  public InputFixableStreamReader(InputStream in, char replacement) {
    super(in, Charset.defaultCharset().newDecoder()
          .onMalformedInput(CodingErrorAction.REPLACE)
          .onUnmappableCharacter(CodingErrorAction.REPLACE)
          .replaceWith(String.valueOf(replacement)));
  }
}
