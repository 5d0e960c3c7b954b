package dalsara.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KitTest {

    /** Runs in a second JVM: prints Kit.s(), configDir("probe"), singleInstance(arg) and translucentOK(). */
    public static final class Probe {
        public static void main(String[] a) {
            System.out.println(Kit.s() + "\n" + Kit.configDir("probe") + "\n" + Kit.singleInstance(a[0])
                + "\n" + Kit.translucentOK());
        }
    }

    /** Starts Probe with these environment changes and returns its four lines. */
    static String[] probe(String lock, Map<String, String> env, String... jvm) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(jvm));
        cmd.addAll(Arrays.asList(Probe.class.getName(), lock));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().putAll(env);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, p.waitFor(), out);
        return out.split("\n");
    }

    static BufferedImage paint(JComponent c, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        c.setSize(w, h);
        Graphics2D g = img.createGraphics();
        c.paint(g);
        g.dispose();
        return img;
    }

    static boolean drawn(BufferedImage img) {
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                if ((img.getRGB(x, y) >>> 24) != 0) return true;
        return false;
    }

    @Test
    void scaleFamilyAndDefaultsFollowTheMachine() throws Exception {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        double sx = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
            .getDefaultConfiguration().getDefaultTransform().getScaleX();
        assertEquals((float) Math.max(1.0, Math.min(2.5, d.height / 1080.0 / Math.max(1, sx))), Kit.s());
        assertEquals("0.6", probe("scale", Map.of("ARX_SCALE", "0.5"))[0]);
        assertEquals("1.75", probe("scale", Map.of("ARX_SCALE", "1.75"))[0]);

        List<String> installed = new ArrayList<>();
        for (String f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(Locale.ROOT))
            installed.add(f.toLowerCase(Locale.ROOT));
        String want = Font.SANS_SERIF;
        for (String f : new String[] {"Inter", "Noto Sans", "Cantarell", "Ubuntu", "Segoe UI", "Open Sans", "DejaVu Sans"})
            if (installed.contains(f.toLowerCase(Locale.ROOT))) {
                want = f;
                break;
            }
        assertTrue(want.equalsIgnoreCase(Kit.family()), Kit.family());

        Kit.init();
        Font label = UIManager.getFont("Label.font");
        assertEquals(Kit.family(), label.getName());
        assertEquals(Kit.px(15), label.getSize());
        assertEquals(Kit.PAGE, UIManager.getColor("Panel.background"));
        assertEquals(Kit.NAVY, UIManager.getColor("ToolTip.background"));
        Font bold = Kit.font(Font.BOLD, 22);
        assertTrue(bold.isBold());
        assertEquals(Kit.px(22), bold.getSize());
    }

    @Test
    void everyIconDrawsItsGlyph() {
        for (Kit.Ico ico : Kit.Ico.values()) {
            BufferedImage img = Kit.iconImage(ico, 48, Color.BLACK, null);
            assertEquals(48, img.getWidth());
            assertTrue(drawn(img), ico.name());
            Icon icon = Kit.icon(ico, 22, Color.BLACK);
            assertEquals(Kit.px(22), icon.getIconWidth());
            BufferedImage painted = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = painted.createGraphics();
            icon.paintIcon(null, g, 0, 0);
            g.dispose();
            assertTrue(drawn(painted), ico.name());
        }
        BufferedImage tile = Kit.iconImage(Kit.Ico.DICE, 44, Color.WHITE, Kit.RED);
        assertEquals(Kit.RED.getRGB(), tile.getRGB(22, 4));
        assertEquals(0, tile.getRGB(0, 0) >>> 24);
    }

    @Test
    void buttonsAndCardsPaintAsTheirCommentsSay() {
        Kit.Btn b = new Kit.Btn("x", Kit.Ico.PEN, Kit.RED, Color.WHITE);
        assertSame(b, b.colors(Kit.BLUE, Color.WHITE));
        assertEquals(Kit.BLUE.getRGB(), paint(b, 120, 48).getRGB(6, 24));
        b.setSelectedLook(true, null);
        assertEquals(Kit.BLUE.getRGB(), paint(b, 120, 48).getRGB(Kit.px(1.5), 24));
        b.setSelectedLook(true, Kit.GOLD);
        assertEquals(Kit.GOLD.getRGB(), paint(b, 120, 48).getRGB(Kit.px(1.5), 24));
        // A transparent button shows no fill until the pointer is over it.
        assertEquals(0, paint(new Kit.Btn("x", null, Kit.alpha(Color.WHITE, 0), Kit.NAVY), 120, 48).getRGB(6, 24));

        BufferedImage card = paint(new Kit.Card(Kit.GOLD), 100, 80);
        assertEquals(Kit.GOLD.getRGB(), card.getRGB(50, 40));
        assertEquals(0, card.getRGB(0, 0) >>> 24);

        assertEquals(new Color(127, 127, 127), Kit.blend(Color.BLACK, Color.WHITE, 0.5));
        assertEquals(18, Kit.blend(Kit.alpha(Color.BLACK, 0), Color.WHITE, 0.08).getAlpha());
        assertEquals(new Color(0xC8, 0x10, 0x2E, 40), Kit.alpha(Kit.RED, 40));
    }

    @Test
    void headerLabelAndWindowHelpers() {
        JPanel both = Kit.header("Başlık", "Alt", Kit.Ico.DICE);
        JPanel text = (JPanel) both.getComponent(1);
        assertEquals(2, text.getComponentCount());
        assertEquals("Alt", ((JLabel) text.getComponent(1)).getText());
        assertEquals(Kit.px(44), ((JLabel) both.getComponent(0)).getIcon().getIconWidth());
        assertEquals(1, ((JPanel) Kit.header("Başlık", null, Kit.Ico.DICE).getComponent(1)).getComponentCount());

        JLabel l = Kit.label("Sınıf:", Font.BOLD, 18, Kit.RED);
        assertEquals(Kit.RED, l.getForeground());
        assertEquals(Kit.px(18), l.getFont().getSize());
        assertTrue(l.getFont().isBold());

        JFrame f = new JFrame();
        Kit.decorate(f, Kit.Ico.DICE);
        List<Integer> sizes = new ArrayList<>();
        for (Image i : f.getIconImages()) sizes.add(i.getWidth(null));
        assertEquals(Arrays.asList(16, 32, 48, 64, 128), sizes);
        int[] closed = {0};
        Kit.escCloses(f.getRootPane(), () -> closed[0]++);
        f.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)).actionPerformed(null);
        assertEquals(1, closed[0]);
        f.dispose();
    }

    @Test
    void configDirPrefersAppdataThenXdgThenHome(@TempDir Path tmp) throws Exception {
        File xdg = Kit.configDir("kura-kit");
        assertEquals(new File(System.getenv("XDG_CONFIG_HOME"), "dalsara/kura-kit"), xdg);
        assertTrue(xdg.isDirectory());
        File appdata = new File(probe("dir", Map.of("APPDATA", tmp.toString()))[1]);
        assertEquals(tmp.resolve("Dalsara").resolve("probe").toFile(), appdata);
        assertTrue(appdata.isDirectory());
        File home = new File(probe("dir", Map.of("XDG_CONFIG_HOME", ""), "-Duser.home=" + tmp)[1]);
        assertEquals(tmp.resolve(".config/dalsara/probe").toFile(), home);
        assertTrue(home.isDirectory());
    }

    @Test
    void aSecondProcessIsRefusedWhileTheFirstRuns() throws Exception {
        assertTrue(Kit.singleInstance("kura-lock"));
        assertEquals("false", probe("kura-lock", Map.of())[2]);
    }

    @Test
    void arxTransparentForcesTranslucency() throws Exception {
        assertEquals("true", probe("t", Map.of("ARX_TRANSPARENT", "1"))[3]);
        assertEquals("false", probe("t", Map.of("ARX_TRANSPARENT", "0"))[3]);
    }
}
