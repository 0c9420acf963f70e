/*
 * Tests the TLK tool end to end. It builds TLK files for the V1 and V3.0 layouts in a temporary
 * folder, so expected output can be compared byte for byte. The Translator's read, extract, inject
 * and compare steps run in this JVM. Main runs in a child JVM to check its messages and the files
 * it writes. Each thread-returning step is started and joined before the next, since later steps
 * use what earlier ones loaded.
 */
package com.sollato;

import com.sollato.translation.Translator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Tlk2txtTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  // A TLK with its strings laid one after the other; every entry's other bytes are set, to see them kept
  public static byte[] tlk(String version, String... strings) {
    boolean v1 = version.equals("V1  ");
    ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
    b.put("TLK ".getBytes(UTF_8)).put(version.getBytes(UTF_8));
    // The field after the version is two bytes in V1 and four in V3.0.
    if (v1)
      b.putShort((short) 7);
    else
      b.putInt(7);
    // position() is read after the count is written, so adding 4 gives the header end: 18 for V1,
    // 20 for V3.0. Two V1 strings then start at 18+2*26=70.
    b.putInt(strings.length).putInt(b.position() + 4 + strings.length * (v1 ? 26 : 40));
    int offset = 0;
    for (String s : strings) {
      // Fills the bytes before the offset with 1, 2, 3…, so a writer that zeroed or moved them
      // fails the byte comparison.
      for (int i = 0; i < (v1 ? 18 : 28); i++)
        b.put((byte) (i + 1));
      // Lengths count windows-1252 bytes, so "Café…" is 5.
      int length = s.getBytes(Charset.forName("windows-1252")).length;
      // Offsets run from the start of the string data: "Greetings" at 0, the next string at 9.
      b.putInt(offset).putInt(length);
      // A V3.0 entry ends with a four-byte float, making it 40 bytes against V1's 26.
      if (!v1)
        b.putFloat(1.5f);
      offset += length;
    }
    for (String s : strings)
      b.put(s.getBytes(Charset.forName("windows-1252")));
    // Keeps only the bytes written; content past 4096 bytes would overflow the buffer.
    return Arrays.copyOf(b.array(), b.position());
  }

  public static void run(Thread thread) throws InterruptedException {
    // Joining makes each thread-returning Translator call finish before the test goes on.
    thread.start();
    thread.join();
  }

  public Path write(String name, byte[] content) throws Exception {
    return Files.write(folder.getRoot().toPath().resolve(name), content);
  }

  // As Main joins it for an injection: the TLK, then the text
  public Translator load(byte[] tlk, String txt) throws Exception {
    // The fixed names overwrite any dialog.tlk or fr.txt a test wrote before.
    Translator t = new Translator(write("dialog.tlk", tlk).toFile());
    run(t.ReadRefs());
    run(t.ReadTxt(write("fr.txt", txt.getBytes(UTF_8)).toString()));
    return t;
  }

  // Main as a user starts it, in its own JVM, as it ends with System.exit
  public String main(String input, String... args) throws Exception {
    // Uses this JVM's java binary and classpath so the child can find Main.
    List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "com.sollato.Main"));
    command.addAll(Arrays.asList(args));
    // Relative file names resolve in the temporary folder, and error output is captured with
    // standard output.
    Process p = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).start();
    p.getOutputStream().write(input.getBytes(UTF_8));
    // Closing stdin makes any prompt past the given answers see end of input.
    p.getOutputStream().close();
    // The exit code is not checked; only the printed text matters.
    return new String(p.getInputStream().readAllBytes(), UTF_8);
  }

  @Test
  public void helpPrintsUsage() throws Exception {
    assertTrue(main("", "-h").contains("java -jar tlk2txt.jar file1.txt file2.tlk"));
    assertTrue(main("", "dialog.tlk").contains("Usage:"));
  }

  @Test
  public void extractWritesNumberedText() throws Exception {
    for (String version : new String[] {"V1  ", "V3.0"}) {
      Translator t = new Translator(write("dialog.tlk", tlk(version, "Greetings", "Two\nlines", "", "Café…")).toFile());
      run(t.ReadRefs());
      Path txt = folder.getRoot().toPath().resolve(version.trim() + ".txt");
      run(t.WriteRefsTxt(txt.toString()));
      // Each text is followed by "#", a newline splits it over lines, and an empty text is an
      // empty line.
      assertEquals(Arrays.asList("4", "Greetings", "#", "Two", "lines", "#", "", "#", "Café…", "#"), Files.readAllLines(txt, UTF_8));
    }
  }

  @Test
  public void injectWritesTlkWithTranslatedTexts() throws Exception {
    for (String version : new String[] {"V1  ", "V3.0"}) {
      // The count is followed by entries ended by "#". The empty second entry keeps "Bye", and the
      // third, not given, keeps "Old".
      Translator t = load(tlk(version, "Greetings", "Bye", "Old"), "2\nBonjour…\nà tous\n#\n\n#\n");
      t.transferText();
      Path out = folder.getRoot().toPath().resolve(version.trim() + "_generated.tlk");
      run(t.WriteRefsTlk(out.toString()));
      assertArrayEquals(tlk(version, "Bonjour…\nà tous", "Bye", "Old"), Files.readAllBytes(out));
    }
    // More entries declared than given, and no "#" after the last one
    write("dialog.tlk", tlk("V1  ", "Greetings", "Bye", "Old"));
    write("short.txt", "5\nBonjour\n#\nAu revoir\nà tous".getBytes(UTF_8));
    // "n" declines the comparison; the output name comes from the text file's name.
    main("n\n", "short.txt", "dialog.tlk");
    assertArrayEquals(tlk("V1  ", "Bonjour", "Au revoir\nà tous", "Old"), Files.readAllBytes(folder.getRoot().toPath().resolve("short_generated.tlk")));
  }

  @Test
  public void compareShowsOriginalAndTranslated() throws Exception {
    Translator t = load(tlk("V3.0", "Greetings", "Bye"), "2\nBonjour\n#\nAu revoir\n#\n");
    PrintStream stdout = System.out;
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    // Captures what showEntries prints; finally restores stdout even if it throws.
    System.setOut(new PrintStream(shown, true, UTF_8));
    try {
      // Index 1 is the second entry, "Bye".
      t.showEntries(1);
    } finally {
      System.setOut(stdout);
    }
    String text = shown.toString(UTF_8);
    assertTrue(text, text.contains("ORIGINAL   : \nBye\n") && text.contains("TRANSLATED : \nAu revoir\n"));
    // A wrong number is told, and the injection goes on
    write("fr.txt", "2\nBonjour\n#\nAu revoir\n#\n".getBytes(UTF_8));
    // "y" starts comparing, "abc" and "2" are rejected with two entries, "1" shows "Au revoir",
    // and "-1" is the last answer.
    text = main("y\nabc\n2\n1\n-1\n", "fr.txt", "dialog.tlk");
    assertTrue(text, text.contains("No entry abc") && text.contains("No entry 2") && text.contains("TRANSLATED : \nAu revoir\n"));
    assertTrue(Files.exists(folder.getRoot().toPath().resolve("fr_generated.tlk")));
  }

  @Test
  public void mistakesEndWithTheirMessage() throws Exception {
    assertTrue(main("", "a.doc", "b.txt").contains("Unknown file format!"));
    write("v2.tlk", tlk("V2.0"));
    assertTrue(main("", "v2.tlk", "out.txt").contains("Unsupported VERSION"));
    // 40 bytes holds the 20-byte header but cuts the single 40-byte entry.
    write("short.tlk", Arrays.copyOf(tlk("V3.0", "Greetings"), 40));
    assertTrue(main("", "short.tlk", "out.txt").contains("Error reading short.tlk"));
    write("dialog.tlk", tlk("V3.0", "Greetings"));
    write("bad.txt", "one\nGreetings\n#\n".getBytes(UTF_8));
    assertTrue(main("n\n", "bad.txt", "dialog.tlk").contains("ERROR on parsing TXT file, bad number format"));
    Path txt = write("kept.txt", "1\nKept\n#\n".getBytes(UTF_8));
    // A TLK then a TXT extracts; kept.txt already exists, so an overwrite is asked and "n"
    // refuses.
    assertTrue(main("n\n", "dialog.tlk", "kept.txt").contains("No file has been written!"));
    assertTrue(main("\n", "dialog.tlk", "kept.txt").contains("No file has been written!"));
    // Both refusals leave kept.txt unchanged.
    assertEquals("1\nKept\n#\n", Files.readString(txt));
    // No answer, to compare or to overwrite, is a no
    Path generated = write("kept_generated.tlk", tlk("V1  "));
    // The empty line answers the comparison, and the overwrite prompt then finds input closed.
    assertTrue(main("\n", "kept.txt", "dialog.tlk").contains("No file has been written!"));
    assertArrayEquals(tlk("V1  "), Files.readAllBytes(generated));
  }
}
