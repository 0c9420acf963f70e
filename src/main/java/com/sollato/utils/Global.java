package com.sollato.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * This differs from FileReader.TLK_CHARSET, so the same text can have different byte lengths: "é"
 * takes two bytes here and one in a TLK.
 */
public class Global {

  // The charset of the text files (written as UTF-8 by the extraction)
  public static final Charset CHARSET = StandardCharsets.UTF_8;
}
