/*
 * Builds a small zip archive in a temporary folder, with entry names written in GBK and bodies in
 * UTF-8, and checks two things about ZipUtils.unzip. It must restore each entry under the output
 * folder, including one in a sub folder. For an entry whose name climbs out of that folder with
 * "..", it must throw an IOException and write no file.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes entry names and texts in alternating order, so an odd count would overrun the array at
     * i + 1. The archive is always named book.zip, so each test can build only one per
     * TemporaryFolder.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File f = tmp.newFile("book.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.setEncoding("GBK");
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return f;
    }

    @Test
    public void unzipsEntriesWithGbkNamesIntoTheBooksFolder() throws Exception {
        assertEquals("qd.cb", RuntimeEnvironment.getApplication().getPackageName());
        File out = tmp.newFolder("books");
        // The output path is passed with a trailing slash. The second entry checks that unzip
        // creates the sub folder its name holds.
        ZipUtils.unzip(zip("第一章.sbn", "text one", "sub/12.sbn", "text two").getPath(), out.getPath() + "/");
        assertEquals("text one", new String(Files.readAllBytes(new File(out, "第一章.sbn").toPath()), StandardCharsets.UTF_8));
        assertEquals("text two", new String(Files.readAllBytes(new File(out, "sub/12.sbn").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void refusesAnEntryThatLeavesTheOutputFolder() throws Exception {
        File out = tmp.newFolder("books");
        File zip = zip("../evil.sbn", "x");
        try {
            ZipUtils.unzip(zip.getPath(), out.getPath() + "/");
            throw new AssertionError("unzip accepted ../evil.sbn");
        } catch (Exception expected) {
            assertTrue(expected instanceof java.io.IOException);
        }
        assertFalse(new File(tmp.getRoot(), "evil.sbn").exists());
    }
}
