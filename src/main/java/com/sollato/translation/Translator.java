/*
 * Loads a TLK file into shared state, pairs it with an edited text dump and writes either form
 * back out. StrRefReader fills the header fields, the static VERSION and ENTRY_SIZE, and
 * stringEntries. TextRefReader fills textEntries, and transferText copies the translations across.
 * StrRefToTxt and StrRefToTlk then serialize the result. The runnables share the outer instance's
 * fields without locking, so callers run them one at a time and read the TLK first.
 */
package com.sollato.translation;

import com.sollato.datatypes.DecNumber;
import com.sollato.datatypes.GenericContainer;
import com.sollato.datatypes.StringEntry;
import com.sollato.datatypes.TextEntry;
import com.sollato.utils.Global;
import com.sollato.utils.io.FileReader;
import com.sollato.utils.io.FileWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class Translator {

  /**
   * StrRefReader sets this from the file header and StringEntry reads it statically; it stays null
   * until a header has been read, which StrRefToTlk checks.
   */
  public static String VERSION = null;
  /**
   * The entry size is 26 bytes for V1 and 40 for V3.0.
   */
  public static int ENTRY_SIZE;
  private StringEntry[] stringEntries = null;
  private File stringfile;
  private DecNumber entries_count;
  private DecNumber entries_offset;
  private String signature;
  /**
   * Header bytes after the version field: 2 for V1 and 4 for V3.0.
   */
  private GenericContainer gc;
  private TextEntry[] textEntries = null;

  private Translator(){};


  public Translator(File stringfile){
    this.stringfile = stringfile;
  }

  /**
   * Each factory wraps an inner runnable in a new, unstarted Thread; the caller must start it and
   * join it.
   */
  public Thread ReadRefs(){
    StrRefReader srr = new StrRefReader();
    return new Thread(srr, "StrRefReader");
  }

  public Thread WriteRefsTxt(String filename){
    StrRefToTxt srt = new StrRefToTxt(filename);
    return new Thread(srt, "StrRefWriter");
  }

  public Thread WriteRefsTlk(String filename){
    StrRefToTlk srl = new StrRefToTlk(filename);
    return new Thread(srl, "StrRefWriter");
  }

  public Thread ReadTxt(String filename){
    TextRefReader trr = new TextRefReader(filename);
    return new Thread(trr, "TextRefReader");
  }

  /**
   * Copies text onto string entries pairwise by index, up to the shorter array: with 10 TLK
   * entries and 8 text entries, entries 8 and 9 keep their original text.
   */
  public void transferText(){
    // The entries are transferred only if both sets are defined
    if(stringEntries != null && textEntries != null){
      int strSize = stringEntries.length;
      int txtSize = textEntries.length;
      for(int i = 0; i < Math.min(strSize, txtSize); i++){
        // If the user has translated the String, we copy it
        if(!textEntries[i].getString().equals("") && textEntries[i].getString().length() > 1){
          stringEntries[i].setString(textEntries[i].getString());
        }
      }
    }
    else
      System.err.println("ERROR: TKL and/or TXT file entries undefined, cannot transfer data");
  }

  /**
   * w indexes both arrays, so a value past the end of either array throws
   * ArrayIndexOutOfBoundsException, which the compare loop in Main catches.
   */
  public void showEntries(int w){
    System.out.println("Entry "+w);
    System.out.println("*  ORIGINAL   : \n" + stringEntries[w].getString());
    System.out.println(" ------------ ");
    System.out.println("*  TRANSLATED : \n" + textEntries[w].getString());
    System.out.println(" ============ ");
  }


  /*
   *
   * INNER CLASSES
   *
   */

  private final class StrRefReader implements Runnable {

    /**
     * Reads the header and the entry table in order through a buffered stream. It then reopens the
     * file for random access to fetch each string at entries_offset plus the entry's own offset.
     * Any failure, including an Error, is printed, clears stringEntries and ends the process.
     */
    @Override
    public void run() {

      try {

        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(stringfile));
        signature = FileReader.readString(bis, 4);  // The first four bytes contain the signature
        // The version decides both the size of gc and the ENTRY_SIZE that every entry read below
        // uses.
        VERSION = FileReader.readString(bis, 4);  // The VERSION can change, so we have to check it

        // Different readers for different versions
        if(VERSION.equals("V1  ")) {
          System.out.println("Founded a " + signature + " file version " + VERSION);
          gc = new GenericContainer(FileReader.readBytes(bis, 2), 2);  // Two bytes
          ENTRY_SIZE = 26;
        }
        else if(VERSION.equals("V3.0")){
          System.out.println("Founded a " + signature + " file version " + VERSION);
          gc = new GenericContainer(FileReader.readBytes(bis, 4), 4);  // Four bytes
          ENTRY_SIZE = 40;
        }
        else {
          System.err.println("Unsupported VERSION: "+VERSION+", exiting...");
          System.exit(-1);
        }

        entries_count = new DecNumber(FileReader.readBytes(bis, 4), 4);  // String references counter
        entries_offset = new DecNumber(FileReader.readBytes(bis, 4), 4);  // Base offset of the string data

        stringEntries = new StringEntry[entries_count.getValue()];

        for(int i=0; i<entries_count.getValue(); i++)
          stringEntries[i] = new StringEntry(FileReader.readBytes(bis, ENTRY_SIZE));

        bis.close();

        // Strings lie in the data area after the table, so each one is reached by seeking rather
        // than by reading on.
        RandomAccessFile ranfile = new RandomAccessFile(stringfile, "r");
        for(StringEntry entry : stringEntries)
          entry.readString(ranfile,entries_offset.getValue());

      } catch (Exception|Error e){
        e.printStackTrace();
        System.err.println("Error reading "+Translator.this.stringfile.getName()+"\n"+e.getMessage());
        stringEntries = null;
        System.exit(-1);
      }
    }
  }

  private final class TextRefReader implements Runnable {

    private String fname;

    TextRefReader(String fname){
      this.fname = fname;
    }

    @Override
    public void run(){
      StringBuilder sb = new StringBuilder();
      int index = 0;
      int entries = 0;
      try{
        List<String> lines = Files.readAllLines(Paths.get(fname), Global.CHARSET);
        try{
          // A non-numeric count ends the process; an empty file makes lines.get(0) throw, and the
          // generic handler below catches that.
          entries = Integer.parseInt(lines.get(0));
        } catch (NumberFormatException nfe){
          nfe.printStackTrace();
          System.err.println("ERROR on parsing TXT file, bad number format");
          System.exit(-1);
        }

        // The declared count only sizes the array; finding more entries than declared overflows it
        // and reaches the generic handler.
        textEntries = new TextEntry[entries];
        for(int i = 1; i < lines.size(); i++){
          if(lines.get(i).startsWith("#")){
            textEntries[index] = new TextEntry(sb.toString());
            sb.setLength(0);
            index++;
          } else {
            sb.append(lines.get(i));
            // A newline is added only between lines of the same entry, so no entry ends with a
            // trailing newline.
            if(i < lines.size() - 1 && !lines.get(i+1).startsWith("#"))
              sb.append("\n");
          }
        }
        // The last entry may lack its closing "#"
        if(!sb.toString().isBlank())
          textEntries[index++] = new TextEntry(sb.toString());
        // Trimming to index drops the unused slots when fewer entries than declared were found.
        textEntries = Arrays.copyOf(textEntries, index);
      } catch(IOException e){
        e.printStackTrace();
        System.err.println("IO ERROR");
        System.exit(-1);
      } catch(Exception e){
        e.printStackTrace();
        System.err.println("GENERIC EXCEPTION");
        System.exit(-1);
      }
    }

  }

  private final class StrRefToTxt implements Runnable {

    private String fname;

    StrRefToTxt(String fname){
      this.fname = fname;
    }

    /**
     * Writes the entry count, then each string followed by a # line, in UTF-8. If the file exists,
     * any answer other than y, including end of input, exits with status 0 without writing; a read
     * error at the prompt returns without writing.
     */
    @Override
    public void run(){
      BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
      File output = new File(fname);

      if (output.exists()) {
        System.out.println("File already exist, overwrite? (y/n)");
        char ans;
        try {
          String line = reader.readLine();
          ans = line == null || line.isEmpty() ? 'n' : line.charAt(0);
        } catch (IOException e) {
          e.printStackTrace();
          return;
        }
        if (ans != 'y') {
          System.err.println("No file has been written!");
          System.exit(0);
          return;
        }
      }

      PrintWriter pw;
      try {
        pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), "UTF-8")));
        pw.println(stringEntries.length);
        for (StringEntry stringEntry : stringEntries)
          if (stringEntry != null) {
            pw.println(stringEntry.getString());
            pw.println("#");
          }
        pw.close();
      } catch (IOException e) {
        System.err.println("Error writing " + output.getName());
        System.exit(-1);
      }
    }


  }

  private final class StrRefToTlk implements Runnable {

    private String fname;

    StrRefToTlk(String fname){
      this.fname = fname;
    }

    /**
     * Rebuilds a TLK from the state that StrRefReader and transferText leave behind: the original
     * header fields, a new data offset, the entry table with recomputed offsets, then the strings
     * in the same order.
     */
    @Override
    public void run(){
      BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
      File out = new File(fname);

      // Control if in our system there is a TLK file already parsed;
      // if there isn't we cannot proceed with the injection
      if(Translator.VERSION == null){
        System.err.println("Original TLK file missing!");
        System.exit(-1);
      }

      try {
        if (out.exists()) {
          System.out.println("File already exist, overwrite? (y/n)");
          char ans;
          try {
            String line = reader.readLine();
            ans = line == null || line.isEmpty() ? 'n' : line.charAt(0);
          } catch (IOException e) {
            e.printStackTrace();
            return;
          }
          if (ans != 'y') {
            System.err.println("No file has been written!");
            System.exit(0);
            return;
          }
        }

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(out));
        // Write the header (from the original TLK file)

        FileWriter.writeString(bos, signature, 4);
        FileWriter.writeString(bos, VERSION, 4);
        FileWriter.writeBytes(bos, gc.getData());
        FileWriter.writeDecNumber(bos, entries_count);
        // The fixed header fields take 16 bytes: signature, version, count and offset. For V1 with
        // 100 entries this gives 16 + 2 + 100 * 26 = 2618, and for V3.0 it gives 16 + 4 + 100 * 40
        // = 4020.
        int newEntriesOffset = 16 + gc.getData().length + stringEntries.length * ENTRY_SIZE;
        FileWriter.writeInt(bos, newEntriesOffset);

        // Computes the new String Data Entries offsets
        int offset = 0;
        // Offsets are relative to the data area and add up the lengths, so texts of 3 and 5 chars
        // get offsets 0 and 3. This must run before the table is written so that the table carries
        // the new values.
        for(StringEntry entry : stringEntries)
          if(entry != null) {
            offset += entry.update(offset);
          }

        // Writes the String Data entries
        for(StringEntry entry : stringEntries)
          if(entry != null)
            FileWriter.writeStringEntry(bos, entry);

        // Writes the Strings
        for(StringEntry entry : stringEntries)
          if(entry != null)
            FileWriter.writeString(bos, entry.getString(), entry.getDlength());

        bos.close();
      } catch (IOException e){
        e.printStackTrace();
        System.err.println("ERROR: "+e.getMessage());
        System.exit(-1);
      }
    }
  }
}
