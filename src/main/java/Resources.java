/*
 * Reads the game's data files from the jar's /bin/data/ directory. openData opens one as a stream,
 * or throws an IOException that carries the file's name. rows reads a whole text file as UTF-8 and
 * splits it into lines of space-separated words. table builds on rows to turn each row of numbers
 * into a short array, filed under its first number.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/** The game's data files, under /bin/data/ in the jar. */
public final class Resources {
    public static DataInputStream openData(String name) throws IOException {
        InputStream in = Resources.class.getResourceAsStream("/bin/data/" + name);
        // getResourceAsStream gives null for a missing file instead of throwing, so the null is
        // turned into an IOException that rows can catch.
        if (in == null) {
            throw new IOException(name);
        }
        return new DataInputStream(in);
    }

    /** The lines of a text file as words, leaving out blank lines and # comments. */
    public static Vector rows(String name) {
        Vector rows = new Vector();
        try {
            DataInputStream in = openData(name);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The whole file is buffered before decoding, so a multi-byte UTF-8 character is never
            // split across reads.
            for (int b; (b = in.read()) >= 0; ) {
                data.write(b);
            }
            in.close();
            String text = new String(data.toByteArray(), "UTF-8");
            // A final newline gives no empty last line, because start then equals the length and
            // the loop stops.
            for (int start = 0, end; start < text.length(); start = end + 1) {
                end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                // Everything from the first '#' on is dropped, so "3 4 # note" keeps "3 4".
                if (line.indexOf('#') >= 0) {
                    line = line.substring(0, line.indexOf('#'));
                }
                Vector words = new Vector();
                // Only single spaces separate words, so "a  b" yields "a", "" and "b". The trim
                // below skips the empty piece and strips a trailing '\r'.
                for (int i = 0, j; i < line.length(); i = j + 1) {
                    j = line.indexOf(' ', i);
                    if (j < 0) {
                        j = line.length();
                    }
                    if (line.substring(i, j).trim().length() > 0) {
                        words.addElement(line.substring(i, j).trim());
                    }
                }
                // Blank and comment-only lines add no row, so row positions do not follow line
                // numbers in the file.
                if (words.size() > 0) {
                    String[] row = new String[words.size()];
                    words.copyInto(row);
                    rows.addElement(row);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable file is only printed, and the rows read so far, possibly
            // none, are returned.
            e.printStackTrace();
        }
        return rows;
    }

    /** A table of numbers, each row at the index its first number gives. */
    public static short[][] table(String name) {
        Vector rows = rows(name);
        // The size is one more than the largest key, so keys 0 and 3 give a table of 4 where rows
        // 1 and 2 stay null.
        int size = 0;
        for (int i = 0; i < rows.size(); i++) {
            size = Math.max(size, Integer.parseInt(((String[]) rows.elementAt(i))[0]) + 1);
        }
        short[][] table = new short[size][];
        for (int i = 0; i < rows.size(); i++) {
            String[] words = (String[]) rows.elementAt(i);
            // The key column is left out, so "3 10 -1" becomes table[3] = {10, -1}.
            short[] row = new short[words.length - 1];
            for (int j = 0; j < row.length; j++) {
                row[j] = (short) Integer.parseInt(words[j + 1]);
            }
            // A key that appears twice keeps its later row.
            table[Integer.parseInt(words[0])] = row;
        }
        return table;
    }
}
