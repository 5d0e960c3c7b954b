package dalsara.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootTest {

    @Test
    void startsTheClassNamedInMainTxt() throws Throwable {
        Boot.main(new String[0]);
        Frame[] kura = {null};
        for (int i = 0; i < 100 && kura[0] == null; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames())
                    if (f.isShowing() && "Dalsara Kura".equals(f.getTitle())) kura[0] = f;
            });
        }
        assertEquals("Dalsara Kura", kura[0].getTitle());
        SwingUtilities.invokeAndWait(kura[0]::dispose);
    }

    @Test
    void missingMainTxtFailsBeforeAnythingElse(@TempDir Path dir) throws Exception {
        Path copy = dir.resolve("dalsara/boot/Boot.class");
        Files.createDirectories(copy.getParent());
        try (InputStream in = Boot.class.getResourceAsStream("Boot.class")) {
            Files.copy(in, copy);
        }
        try (URLClassLoader alone = new URLClassLoader(new URL[] {dir.toUri().toURL()},
                ClassLoader.getPlatformClassLoader())) {
            Class<?> boot = alone.loadClass("dalsara.boot.Boot");
            InvocationTargetException e = assertThrows(InvocationTargetException.class,
                () -> boot.getMethod("main", String[].class).invoke(null, (Object) new String[0]));
            assertEquals("main.txt yok", e.getCause().getMessage());
        }
    }

    @Test
    void oldJavaIsRecognisedAndBootItselfLoadsOnJava8() throws Exception {
        String real = System.getProperty("java.specification.version");
        String[][] cases = {{"1.8", "8"}, {"11", "11"}, {"17.0", "17"}, {"junk", "8"}};
        try {
            for (String[] c : cases) {
                System.setProperty("java.specification.version", c[0]);
                assertEquals(Integer.parseInt(c[1]), Boot.javaMajor(), c[0]);
            }
        } finally {
            System.setProperty("java.specification.version", real);
        }
        try (DataInputStream in = new DataInputStream(Boot.class.getResourceAsStream("Boot.class"))) {
            assertEquals(0xCAFEBABE, in.readInt());
            in.readUnsignedShort();
            assertEquals(52, in.readUnsignedShort());
        }
    }
}
