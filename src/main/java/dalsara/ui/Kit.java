/*
 * Supplies the shared look of the Swing interface and a few process-level helpers. All sizes go
 * through s() and px(), which compute one cached scale factor. Fonts go through family() and
 * font(), and init() pushes them and the palette into UIManager, so it must run before windows are
 * built. Glyphs are drawn once by drawIcon on a 24-unit grid and reused by icon(), iconImage(),
 * Btn, header() and decorate(). The other helpers resolve a per-app settings folder, hold a file
 * lock so only one instance runs, and decide whether translucent windows can be used from Java
 * support, running processes and environment overrides.
 */
package dalsara.ui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Ortak tasarım çekirdeği: renk paleti, ölçekli yazı/boyut yardımcıları,
 * vektör ikonlar, yuvarlatılmış düğmeler, tek-örnek koruması ve
 * yaygın pencere davranışları.
 */
public final class Kit {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Kit() {
    }

    // Palet
    public static final Color NAVY = new Color(0x102A4C);
    public static final Color NAVY2 = new Color(0x173962);
    public static final Color RED = new Color(0xC8102E);
    public static final Color GOLD = new Color(0xE6B94F);
    public static final Color PAPER = Color.WHITE;
    public static final Color PAGE = new Color(0xF4F6FA);
    public static final Color PAPER2 = new Color(0xF2F5F9);
    public static final Color LINE = new Color(0xDDE3EC);
    public static final Color FG = new Color(0x14233B);
    public static final Color MUTED = new Color(0x52607A);
    public static final Color GREEN = new Color(0x187A48);
    public static final Color BLUE = new Color(0x2463A6);

    /**
     * A negative value means not yet computed. The first call to s() stores the result, so later
     * changes to the environment or screen are not seen for the rest of the process.
     */
    private static float scale = -1f;

    /**
     * Ölçek etkeni: ARX_SCALE ortam değişkeni verildiyse o, yoksa ekran
     * yüksekliğine göre otomatik (~1080 referans, DPI'ı da hesaba katar).
     */
    public static float s() {
        if (scale > 0) {
            return scale;
        }
        // ARX_SCALE replaces detection and is floored at 0.6, so "0.5" gives 0.6 and "1.75" gives
        // 1.75. An unparsable value is ignored and detection runs instead.
        String env = System.getenv("ARX_SCALE");
        if (env != null) {
            try {
                return scale = Math.max(0.6f, Float.parseFloat(env));
            } catch (NumberFormatException ignored) {
            }
        }
        try {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            double sx = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice().getDefaultConfiguration()
                    .getDefaultTransform().getScaleX();
            // Screen height is divided by the 1080-pixel reference and by the desktop transform's
            // X scale (taken as at least 1), then clamped to 1.0..2.5. Examples: height 2160 with
            // transform 1 gives 2.0; 1440 gives about 1.33; 768 gives 0.71, raised to 1.0; 2160
            // with transform 2 gives 1.0.
            scale = (float) Math.max(1.0, Math.min(2.5, (d.height / 1080.0) / Math.max(1, sx)));
        } catch (HeadlessException e) {
            // Without a display there is nothing to measure, so the factor is fixed at 1.
            scale = 1f;
        }
        return scale;
    }

    /**
     * Converts a design-unit value to pixels at the current scale, rounding to the nearest
     * integer. At scale 1.5, px(15) is 22.5, which rounds to 23, and px(1) is 1.5, which rounds to
     * 2.
     */
    public static int px(double v) {
        return (int) Math.round(v * s());
    }

    /**
     * Cached family name; it stays null until family() first resolves it.
     */
    private static String family;

    public static String family() {
        if (family != null) {
            return family;
        }
        // Names are tried in this order and the first one installed wins, so reordering the list
        // changes the font everywhere.
        String[] order = {"Inter", "Noto Sans", "Cantarell", "Ubuntu", "Segoe UI", "Open Sans", "DejaVu Sans"};
        String[] available = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames(Locale.ROOT);
        for (String want : order) {
            for (String a : available) {
                if (a.equalsIgnoreCase(want)) {
                    // The system's own spelling is stored, because the match ignores case.
                    return family = a;
                }
            }
        }
        // If no preferred family is installed, the logical sans-serif family is used, which Java
        // always maps to a real font.
        return family = Font.SANS_SERIF;
    }

    /**
     * The size is in design units and goes through px, so font(Font.BOLD, 15) at scale 2 asks for
     * a 30-point bold font in the chosen family.
     */
    public static Font font(int style, double size) {
        return new Font(family(), style, px(size));
    }

    /** Tüm pencerelerden önce çağır: yazı tipleri, araç ipuçları, L&F. */
    public static void init() {
        // The anti-aliasing properties are read when the toolkit and Swing first set up text
        // rendering, which is why init() must run before any window exists.
        System.setProperty("awt.useSystemAAFontSettings", "on");
        System.setProperty("swing.aatext", "true");
        try {
            // If the look and feel cannot be switched, the error is ignored and the defaults below
            // are still installed.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ignored) {
        }
        // One scaled 15-unit plain font is shared by every component key listed below.
        Font base = font(Font.PLAIN, 15);
        for (String k : new String[]{"Label.font", "Button.font", "TextField.font",
                "TextArea.font", "ComboBox.font", "List.font", "OptionPane.messageFont",
                "OptionPane.buttonFont", "ToolTip.font", "CheckBox.font"}) {
            UIManager.put(k, base);
        }
        // Components created before this call keep the values they already picked up.
        UIManager.put("Panel.background", PAGE);
        UIManager.put("OptionPane.background", PAPER);
        UIManager.put("ToolTip.background", NAVY);
        UIManager.put("ToolTip.foreground", Color.WHITE);
        UIManager.put("ToolTip.border", new EmptyBorder(px(6), px(10), px(6), px(10)));
    }

    /**
     * Sets shape and text anti-aliasing, pure stroke geometry and quality rendering. icon,
     * iconImage, Btn and Card call it on their own Graphics copy, so the hints do not reach other
     * components.
     */
    public static void aa(Graphics2D g2) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }

    // ---- uygulama ayar klasörü ----
    public static File configDir(String app) {
        // Resolves the per-app settings folder. When APPDATA is set it is APPDATA/Dalsara/<app>.
        // Otherwise it is XDG_CONFIG_HOME/dalsara/<app>, or ~/.config/dalsara/<app> when that variable
        // is unset or empty. For example, app "board" gives ~/.config/dalsara/board.
        String appdata = System.getenv("APPDATA");
        File d;
        if (appdata != null && !appdata.isEmpty()) {
            d = new File(appdata, "Dalsara" + File.separator + app);
        } else {
            String xdg = System.getenv("XDG_CONFIG_HOME");
            d = new File(xdg != null && !xdg.isEmpty() ? xdg : System.getProperty("user.home") + "/.config",
                    "dalsara/" + app);
        }
        // The result of mkdirs is not checked, so the folder is returned whether or not it exists.
        // Callers that write into it must handle I/O errors.
        d.mkdirs();
        return d;
    }

    public static boolean isWindows() {
        // Case-insensitive substring test on os.name; a missing property counts as not Windows.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    // ---- vektör ikonlar (24x24 tuval, çizgi sanatı) ----
    public enum Ico {
        /**
         * Every constant has its own branch in drawIcon. A new constant without a branch falls to
         * the default and its icon stays blank.
         */
        PEN, MARKER, ERASER, LINE, ARROW, RECT, ELLIPSE, LASER, UNDO, REDO, TRASH, PAGE_ADD,
        PREV, NEXT, SAVE, MOUSE, CLOSE, SCREEN, FREEZE, BOARD_W, BOARD_B, GRID, MENU,
        PLAY, PAUSE, RESET, PLUS, MINUS, DICE, GROUP, EYE, SPOT, CURTAIN, BELL, MIC,
        BOOK, DOWNLOAD, OPEN, SEARCH, CHECK, WARN, SHIELD, TOUCH, BROWSER, DESKTOP,
        SOUND, WIFI, CLOCK, BACK, MINIMIZE, COLLAPSE
    }

    public static Icon icon(final Ico ico, final double dp, final Color c) {
        // The pixel size is fixed when the Icon is made. For example, icon(PEN, 22, c) at scale
        // 1.5 is a 33-pixel square.
        final int size = px(dp);
        return new Icon() {
            public void paintIcon(Component cmp, Graphics g, int x, int y) {
                // Drawing happens on a copy, so the translation, scale, colour and stroke never
                // leak into the caller's Graphics.
                Graphics2D g2 = (Graphics2D) g.create();
                aa(g2);
                g2.translate(x, y);
                // Maps the 24-unit grid onto the icon square, and the 2-unit stroke scales with
                // it. A 33-pixel icon has scale 1.375, so its lines are about 2.75 pixels wide.
                double s = size / 24.0;
                g2.scale(s, s);
                g2.setColor(c);
                g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                drawIcon(g2, ico);
                g2.dispose();
            }

            public int getIconWidth() {
                return size;
            }

            public int getIconHeight() {
                return size;
            }
        };
    }

    /**
     * Unlike icon(), size is in raw pixels and is not passed through px. Callers scale it
     * themselves, as header() does with px(44).
     */
    public static BufferedImage iconImage(Ico ico, int size, Color c, Color bg) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        aa(g2);
        if (bg != null) {
            g2.setColor(bg);
            // Optional rounded tile behind the glyph, with a corner arc of 42 percent of the size.
            g2.fill(new RoundRectangle2D.Double(0, 0, size, size, size * 0.42, size * 0.42));
        }
        // The glyph fills the middle 60 percent, with a 20 percent margin on each side. For size
        // 44 the offset is 8.8 pixels and the grid scale is 26.4/24 = 1.1.
        g2.translate(size * 0.20, size * 0.20);
        double s = (size * 0.60) / 24.0;
        g2.scale(s, s);
        g2.setColor(c);
        g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        drawIcon(g2, ico);
        g2.dispose();
        return img;
    }

    /**
     * Draws one glyph in 24-unit grid coordinates with the colour, stroke and transform the caller
     * has already set, so that setup must come first. Most glyphs are stroked outlines. LASER,
     * PLAY, PAUSE, BOARD_B, DICE, SPOT, WARN and WIFI fill some or all of their shapes.
     */
    static void drawIcon(Graphics2D g, Ico ico) {
        switch (ico) {
            case PEN: {
                Path2D p = new Path2D.Double();
                p.moveTo(16.5, 3.5);
                p.lineTo(20.5, 7.5);
                p.lineTo(8, 20);
                p.lineTo(3.5, 20.5);
                p.lineTo(4, 16);
                p.closePath();
                g.draw(p);
                g.draw(new Line2D.Double(14, 6, 18, 10));
                break;
            }
            case MARKER: {
                Path2D p = new Path2D.Double();
                p.moveTo(14, 4);
                p.lineTo(20, 10);
                p.lineTo(11, 19);
                p.lineTo(5, 13);
                p.closePath();
                g.draw(p);
                g.draw(new Line2D.Double(5, 13, 3, 20));
                g.draw(new Line2D.Double(3, 20, 11, 19));
                g.draw(new Line2D.Double(3, 21.5, 21, 21.5));
                break;
            }
            case ERASER: {
                Path2D p = new Path2D.Double();
                p.moveTo(15, 4);
                p.lineTo(21, 10);
                p.lineTo(12, 19);
                p.lineTo(7, 19);
                p.lineTo(3, 15);
                p.closePath();
                g.draw(p);
                g.draw(new Line2D.Double(9, 10, 15, 16));
                g.draw(new Line2D.Double(12, 19, 21, 19));
                break;
            }
            case LINE:
                g.draw(new Line2D.Double(4, 20, 20, 4));
                break;
            case ARROW:
                g.draw(new Line2D.Double(4, 20, 19, 5));
                g.draw(new Line2D.Double(10, 5, 19, 5));
                g.draw(new Line2D.Double(19, 5, 19, 14));
                break;
            case RECT:
                g.draw(new RoundRectangle2D.Double(3.5, 5.5, 17, 13, 2, 2));
                break;
            case ELLIPSE:
                g.draw(new Ellipse2D.Double(3, 5, 18, 14));
                break;
            case LASER:
                g.fill(new Ellipse2D.Double(8, 8, 8, 8));
                g.draw(new Ellipse2D.Double(4, 4, 16, 16));
                break;
            case UNDO:
                // Arc2D angles are degrees counter-clockwise from the three o'clock point. The
                // negative extent here sweeps clockwise from the top; REDO uses the mirrored
                // positive sweep and flips its arrowhead.
                g.draw(new Arc2D.Double(5, 7, 15, 12, 90, -200, Arc2D.OPEN));
                g.draw(new Line2D.Double(12.5, 7, 8, 3.5));
                g.draw(new Line2D.Double(12.5, 7, 8.5, 11));
                break;
            case REDO:
                g.draw(new Arc2D.Double(4, 7, 15, 12, 90, 200, Arc2D.OPEN));
                g.draw(new Line2D.Double(11.5, 7, 16, 3.5));
                g.draw(new Line2D.Double(11.5, 7, 15.5, 11));
                break;
            case TRASH:
                g.draw(new Line2D.Double(4, 6.5, 20, 6.5));
                g.draw(new Line2D.Double(9, 6.5, 9.5, 3.5));
                g.draw(new Line2D.Double(15, 6.5, 14.5, 3.5));
                g.draw(new Line2D.Double(9.5, 3.5, 14.5, 3.5));
                // This branch and BELL have no braces, so bin and b belong to the scope of the
                // whole switch. Declaring either name again in another case would not compile.
                Path2D bin = new Path2D.Double();
                bin.moveTo(6, 6.5);
                bin.lineTo(7, 20.5);
                bin.lineTo(17, 20.5);
                bin.lineTo(18, 6.5);
                g.draw(bin);
                g.draw(new Line2D.Double(10, 10, 10, 17));
                g.draw(new Line2D.Double(14, 10, 14, 17));
                break;
            case PAGE_ADD:
                g.draw(new RoundRectangle2D.Double(5, 3, 14, 18, 2, 2));
                g.draw(new Line2D.Double(12, 8.5, 12, 15.5));
                g.draw(new Line2D.Double(8.5, 12, 15.5, 12));
                break;
            case PREV:
                g.draw(new Line2D.Double(15, 4, 7, 12));
                g.draw(new Line2D.Double(7, 12, 15, 20));
                break;
            case NEXT:
            // NEXT and OPEN share one right-pointing chevron, the mirror of PREV.
            case OPEN:
                g.draw(new Line2D.Double(9, 4, 17, 12));
                g.draw(new Line2D.Double(17, 12, 9, 20));
                break;
            case SAVE:
            // SAVE and DOWNLOAD share the same glyph.
            case DOWNLOAD: {
                g.draw(new Line2D.Double(12, 3, 12, 15));
                g.draw(new Line2D.Double(7, 10, 12, 15));
                g.draw(new Line2D.Double(12, 15, 17, 10));
                g.draw(new Line2D.Double(4, 20, 20, 20));
                break;
            }
            case MOUSE: {
                Path2D p = new Path2D.Double();
                p.moveTo(5, 3);
                p.lineTo(5, 19);
                p.lineTo(9.5, 15);
                p.lineTo(13, 21.5);
                p.lineTo(15.5, 20.3);
                p.lineTo(12.2, 14);
                p.lineTo(18, 14);
                p.closePath();
                g.draw(p);
                break;
            }
            case CLOSE:
                g.draw(new Line2D.Double(6, 6, 18, 18));
                g.draw(new Line2D.Double(18, 6, 6, 18));
                break;
            case SCREEN:
            // SCREEN and DESKTOP share the same glyph.
            case DESKTOP:
                g.draw(new RoundRectangle2D.Double(3, 4, 18, 12, 2, 2));
                g.draw(new Line2D.Double(9, 20, 15, 20));
                g.draw(new Line2D.Double(12, 16, 12, 20));
                break;
            case FREEZE:
                g.draw(new RoundRectangle2D.Double(3, 4, 18, 13, 2, 2));
                g.draw(new Line2D.Double(12, 7, 12, 14));
                g.draw(new Line2D.Double(9, 8.5, 15, 12.5));
                g.draw(new Line2D.Double(15, 8.5, 9, 12.5));
                g.draw(new Line2D.Double(8, 20.5, 16, 20.5));
                break;
            case BOARD_W:
                g.draw(new RoundRectangle2D.Double(3, 4, 18, 14, 2, 2));
                g.draw(new Line2D.Double(7, 21, 9, 18));
                g.draw(new Line2D.Double(17, 21, 15, 18));
                break;
            case BOARD_B:
                // Same shape as BOARD_W, but the panel is filled instead of outlined.
                g.fill(new RoundRectangle2D.Double(3, 4, 18, 14, 2, 2));
                g.draw(new Line2D.Double(7, 21, 9, 18));
                g.draw(new Line2D.Double(17, 21, 15, 18));
                break;
            case GRID:
                g.draw(new RoundRectangle2D.Double(3, 3, 18, 18, 2, 2));
                g.draw(new Line2D.Double(9, 3, 9, 21));
                g.draw(new Line2D.Double(15, 3, 15, 21));
                g.draw(new Line2D.Double(3, 9, 21, 9));
                g.draw(new Line2D.Double(3, 15, 21, 15));
                break;
            case MENU:
                g.draw(new Line2D.Double(4, 7, 20, 7));
                g.draw(new Line2D.Double(4, 12, 20, 12));
                g.draw(new Line2D.Double(4, 17, 20, 17));
                break;
            case PLAY: {
                Path2D p = new Path2D.Double();
                p.moveTo(7, 4);
                p.lineTo(19, 12);
                p.lineTo(7, 20);
                p.closePath();
                g.fill(p);
                break;
            }
            case PAUSE:
                g.fill(new RoundRectangle2D.Double(6, 4, 4, 16, 1.5, 1.5));
                g.fill(new RoundRectangle2D.Double(14, 4, 4, 16, 1.5, 1.5));
                break;
            case RESET:
                // The 290-degree open arc leaves a gap near the upper right, where the two short
                // lines form the arrowhead.
                g.draw(new Arc2D.Double(4, 4, 16, 16, 60, 290, Arc2D.OPEN));
                g.draw(new Line2D.Double(16, 3, 16.5, 7.5));
                g.draw(new Line2D.Double(16.5, 7.5, 12, 8));
                break;
            case PLUS:
                g.draw(new Line2D.Double(12, 5, 12, 19));
                g.draw(new Line2D.Double(5, 12, 19, 12));
                break;
            case MINUS:
                g.draw(new Line2D.Double(5, 12, 19, 12));
                break;
            case DICE:
                g.draw(new RoundRectangle2D.Double(3.5, 3.5, 17, 17, 4, 4));
                // Five pips, each a 2.8-unit disc centred on its listed point.
                for (double[] d : new double[][]{{8, 8}, {16, 16}, {12, 12}, {16, 8}, {8, 16}}) {
                    g.fill(new Ellipse2D.Double(d[0] - 1.4, d[1] - 1.4, 2.8, 2.8));
                }
                break;
            case GROUP:
                g.draw(new Ellipse2D.Double(5, 4, 6, 6));
                g.draw(new Ellipse2D.Double(13, 4, 6, 6));
                g.draw(new Arc2D.Double(2, 12, 12, 14, 0, 180, Arc2D.OPEN));
                g.draw(new Arc2D.Double(10, 12, 12, 14, 0, 180, Arc2D.OPEN));
                break;
            case EYE:
                g.draw(new Arc2D.Double(2, 5, 20, 16, 20, 140, Arc2D.OPEN));
                g.draw(new Arc2D.Double(2, 3, 20, 16, 200, 140, Arc2D.OPEN));
                g.draw(new Ellipse2D.Double(9, 9, 6, 6));
                break;
            case SPOT:
                g.draw(new Ellipse2D.Double(5, 5, 14, 14));
                g.fill(new Ellipse2D.Double(9, 9, 6, 6));
                g.draw(new Line2D.Double(12, 1.5, 12, 3.5));
                g.draw(new Line2D.Double(12, 20.5, 12, 22.5));
                g.draw(new Line2D.Double(1.5, 12, 3.5, 12));
                g.draw(new Line2D.Double(20.5, 12, 22.5, 12));
                break;
            case CURTAIN: {
                g.draw(new Line2D.Double(3, 4, 21, 4));
                Path2D l = new Path2D.Double();
                l.moveTo(5, 4);
                l.curveTo(5, 12, 9, 16, 11, 20);
                l.lineTo(4, 20);
                l.lineTo(4, 4);
                g.draw(l);
                Path2D r = new Path2D.Double();
                r.moveTo(19, 4);
                r.curveTo(19, 12, 15, 16, 13, 20);
                r.lineTo(20, 20);
                r.lineTo(20, 4);
                g.draw(r);
                break;
            }
            case BELL:
                Path2D b = new Path2D.Double();
                b.moveTo(6, 17);
                b.lineTo(6, 11);
                b.curveTo(6, 7, 8.5, 4.5, 12, 4.5);
                b.curveTo(15.5, 4.5, 18, 7, 18, 11);
                b.lineTo(18, 17);
                b.closePath();
                g.draw(b);
                g.draw(new Line2D.Double(4, 17, 20, 17));
                g.draw(new Arc2D.Double(10, 18, 4, 4, 180, 180, Arc2D.OPEN));
                break;
            case MIC:
                g.draw(new RoundRectangle2D.Double(9, 3, 6, 11, 6, 6));
                g.draw(new Arc2D.Double(5.5, 6, 13, 12, 180, 180, Arc2D.OPEN));
                g.draw(new Line2D.Double(12, 18, 12, 21));
                g.draw(new Line2D.Double(8.5, 21, 15.5, 21));
                break;
            case BOOK: {
                Path2D book = new Path2D.Double();
                book.moveTo(12, 6);
                book.curveTo(9, 4, 5, 4, 3, 5);
                book.lineTo(3, 19);
                book.curveTo(5, 18, 9, 18, 12, 20);
                book.curveTo(15, 18, 19, 18, 21, 19);
                book.lineTo(21, 5);
                book.curveTo(19, 4, 15, 4, 12, 6);
                book.closePath();
                g.draw(book);
                g.draw(new Line2D.Double(12, 6, 12, 20));
                break;
            }
            case SEARCH:
                g.draw(new Ellipse2D.Double(4, 4, 12, 12));
                g.draw(new Line2D.Double(14.5, 14.5, 20, 20));
                break;
            case CHECK:
                g.draw(new Line2D.Double(5, 12.5, 10, 17.5));
                g.draw(new Line2D.Double(10, 17.5, 19.5, 7));
                break;
            case WARN: {
                Path2D warn = new Path2D.Double();
                warn.moveTo(12, 3.5);
                warn.lineTo(21.5, 20);
                warn.lineTo(2.5, 20);
                warn.closePath();
                g.draw(warn);
                g.draw(new Line2D.Double(12, 9.5, 12, 14));
                g.fill(new Ellipse2D.Double(11, 16, 2, 2));
                break;
            }
            case SHIELD: {
                Path2D shield = new Path2D.Double();
                shield.moveTo(12, 3);
                shield.lineTo(20, 6);
                shield.lineTo(20, 11);
                shield.curveTo(20, 16, 16.5, 19.5, 12, 21);
                shield.curveTo(7.5, 19.5, 4, 16, 4, 11);
                shield.lineTo(4, 6);
                shield.closePath();
                g.draw(shield);
                g.draw(new Line2D.Double(8.5, 12, 11, 14.5));
                g.draw(new Line2D.Double(11, 14.5, 15.5, 9.5));
                break;
            }
            case TOUCH: {
                Path2D hand = new Path2D.Double();
                hand.moveTo(9, 13);
                hand.lineTo(9, 5);
                hand.curveTo(9, 3.5, 11.5, 3.5, 11.5, 5);
                hand.lineTo(11.5, 11);
                hand.lineTo(17, 12);
                hand.curveTo(18.5, 12.3, 19, 13.5, 18.7, 15);
                hand.lineTo(17.5, 21);
                hand.lineTo(10, 21);
                hand.lineTo(6, 15.5);
                hand.curveTo(5.3, 14.3, 6.8, 12.8, 8, 13.6);
                hand.closePath();
                g.draw(hand);
                break;
            }
            case BROWSER:
                g.draw(new Ellipse2D.Double(3, 3, 18, 18));
                g.draw(new Line2D.Double(3, 12, 21, 12));
                // An open arc with a 360-degree extent draws the whole narrow ellipse inside the
                // circle.
                g.draw(new Arc2D.Double(7.5, 3, 9, 18, 0, 360, Arc2D.OPEN));
                break;
            case SOUND: {
                Path2D speaker = new Path2D.Double();
                speaker.moveTo(4, 9);
                speaker.lineTo(8, 9);
                speaker.lineTo(13, 5);
                speaker.lineTo(13, 19);
                speaker.lineTo(8, 15);
                speaker.lineTo(4, 15);
                speaker.closePath();
                g.draw(speaker);
                // Both arcs sweep 120 degrees around the three o'clock point, so they sit to the
                // right of the speaker shape.
                g.draw(new Arc2D.Double(12, 8, 6, 8, -60, 120, Arc2D.OPEN));
                g.draw(new Arc2D.Double(12, 5, 10, 14, -60, 120, Arc2D.OPEN));
                break;
            }
            case WIFI:
                g.draw(new Arc2D.Double(2, 5, 20, 20, 40, 100, Arc2D.OPEN));
                g.draw(new Arc2D.Double(6, 9, 12, 12, 40, 100, Arc2D.OPEN));
                g.fill(new Ellipse2D.Double(10.5, 17, 3, 3));
                break;
            case CLOCK:
                g.draw(new Ellipse2D.Double(3, 3, 18, 18));
                g.draw(new Line2D.Double(12, 7, 12, 12));
                g.draw(new Line2D.Double(12, 12, 15.5, 14));
                break;
            case BACK:
                g.draw(new Line2D.Double(20, 12, 5, 12));
                g.draw(new Line2D.Double(11, 6, 5, 12));
                g.draw(new Line2D.Double(5, 12, 11, 18));
                break;
            case MINIMIZE:
                g.draw(new Line2D.Double(6, 17, 18, 17));
                break;
            case COLLAPSE:
                g.draw(new Line2D.Double(6, 15, 12, 9));
                g.draw(new Line2D.Double(12, 9, 18, 15));
                break;
            // No current constant reaches this branch; it draws nothing.
            default:
                break;
        }
    }

    // ---- düğmeler ----
    /** Yuvarlatılmış, ikonlu, boyanabilir düğme. */
    public static class Btn extends JButton {
        /**
         * colors() replaces bg, fg and hover together. hover is always blend(bg, fg, 0.08), so it
         * stays derived from the current pair.
         */
        private Color bg;
        private Color fg;
        private Color hover;
        /**
         * selected and ring only control the outline drawn in paintComponent. They are independent
         * of the button model's own selected flag.
         */
        private boolean selected;
        private Color ring;
        /**
         * Corner radius in design units. It is doubled after scaling, because RoundRectangle2D
         * takes arc diameters.
         */
        private final double radius;

        public Btn(String text, Ico ico, Color bg, Color fg) {
            this(text, ico, bg, fg, 12);
        }

        public Btn(String text, Ico ico, Color bg, Color fg, double radius) {
            super(text);
            this.bg = bg;
            this.fg = fg;
            this.radius = radius;
            this.hover = blend(bg, fg, 0.08);
            if (ico != null) {
                // The icon is made once here, in the fg colour and 22 design units wide.
                setIcon(icon(ico, 22, fg));
            }
            setForeground(fg);
            setFont(font(Font.BOLD, 15));
            setFocusPainted(false);
            // Content fill, border and opacity are turned off, so only the rounded shape from
            // paintComponent appears behind the text and icon, and the parent shows through at the
            // corners.
            setContentAreaFilled(false);
            setBorderPainted(false);
            setOpaque(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setIconTextGap(px(8));
            setBorder(new EmptyBorder(px(10), px(16), px(10), px(16)));
            // Repaints on every model change, such as rollover or press, because the fill colour
            // is chosen from the model state at paint time.
            getModel().addChangeListener(e -> repaint());
        }

        /**
         * Returns this for chaining. The icon made in the constructor keeps its colour; only the
         * text, fill and hover follow the new pair.
         */
        public Btn colors(Color bg, Color fg) {
            this.bg = bg;
            this.fg = fg;
            this.hover = blend(bg, fg, 0.08);
            setForeground(fg);
            repaint();
            return this;
        }

        /**
         * The ring shows only when both are given: selected true with a null ring draws nothing.
         */
        public void setSelectedLook(boolean selected, Color ring) {
            this.selected = selected;
            this.ring = ring;
            repaint();
        }

        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            aa(g2);
            Color c;
            // States are checked in the order disabled, pressed, rollover, normal, so a pressed
            // button under the pointer gets the pressed shade.
            if (!isEnabled()) {
                c = blend(bg, Color.GRAY, 0.35);
            } else if (getModel().isPressed()) {
                c = blend(bg, Color.BLACK, 0.12);
            } else if (getModel().isRollover()) {
                c = hover;
            } else {
                c = bg;
            }
            // Arc diameter: radius 12 at scale 1.5 is px 18, which gives a 36-pixel arc.
            double r = px(radius) * 2;
            // A fully transparent bg gets a fill only while the pointer is over the button. At t
            // 0.08, blend gives the hover colour an alpha of at least 18, so it is still visible.
            // The pressed and disabled shades of such a button show only when rollover is also
            // set.
            if (bg.getAlpha() > 0 || getModel().isRollover()) {
                g2.setColor(c);
                g2.fill(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), r, r));
            }
            if (selected && ring != null) {
                g2.setColor(ring);
                // The path is inset by px(1.5) and shrunk by px(3), so the wide, centred stroke
                // falls mostly inside the component.
                g2.setStroke(new BasicStroke(px(2.5)));
                g2.draw(new RoundRectangle2D.Double(px(1.5), px(1.5),
                        getWidth() - px(3), getHeight() - px(3), r, r));
            }
            g2.dispose();
            // The UI delegate then paints the text and icon on top; with content filling off, it
            // adds no background of its own.
            super.paintComponent(g);
        }
    }

    /**
     * Mixes each RGB channel linearly and truncates: t 0 gives a, t 1 gives b, and black to white
     * at t 0.5 gives 127. Alpha is not mixed. It is the larger of a's alpha and 255*t*0.9, for
     * example 18 at t 0.08 and 80 at t 0.35. t is expected to be in 0..1, since other values can
     * push a channel out of 0..255, which Color rejects.
     */
    public static Color blend(Color a, Color b, double t) {
        return new Color(
                (int) (a.getRed() + (b.getRed() - a.getRed()) * t),
                (int) (a.getGreen() + (b.getGreen() - a.getGreen()) * t),
                (int) (a.getBlue() + (b.getBlue() - a.getBlue()) * t),
                Math.max(a.getAlpha(), (int) (255 * t * 0.9)));
    }

    /**
     * Keeps RGB and replaces alpha; a must be in 0..255 or the Color constructor throws.
     */
    public static Color alpha(Color c, int a) {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
    }

    // ---- kart panel ----
    public static class Card extends JPanel {
        /**
         * Fill colour fixed at construction; PAPER by default.
         */
        private final Color fill;

        public Card() {
            this(PAPER);
        }

        public Card(Color fill) {
            this.fill = fill;
            setOpaque(false);
            setBorder(new EmptyBorder(px(18), px(20), px(18), px(20)));
        }

        /**
         * Does not call the superclass, so with opacity off the parent shows outside the rounded
         * shape.
         */
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            aa(g2);
            // Arc diameter for a corner radius of 14 design units.
            double a = px(14) * 2;
            g2.setColor(alpha(NAVY, 18));
            // A faint shadow shape is drawn one scaled pixel lower. The fill on top of it is px(1)
            // shorter, so only a thin band of shadow shows along the bottom edge.
            g2.fill(new RoundRectangle2D.Double(0, px(1), getWidth(), getHeight() - px(1), a, a));
            g2.setColor(fill);
            g2.fill(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight() - px(1), a, a));
            g2.setColor(alpha(NAVY, 22));
            // Offset by half a pixel and shrunk by one, so the one-pixel outline lands on whole
            // pixels inside the fill.
            g2.draw(new RoundRectangle2D.Double(0.5, 0.5, getWidth() - 1, getHeight() - px(1) - 1, a, a));
            g2.dispose();
        }
    }

    // ---- üst şerit ----
    public static JPanel header(String title, String subtitle, Ico ico) {
        // The strip paints its whole background itself. It draws a diagonal gradient from NAVY2 at
        // the top left to NAVY at the bottom right, then a RED band px(4) high along the top. It
        // draws straight onto the Graphics it receives, without the aa hints.
        JPanel head = new JPanel(new BorderLayout(px(12), 0)) {
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setPaint(new GradientPaint(0, 0, NAVY2, getWidth(), getHeight(), NAVY));
                g2.fillRect(0, 0, getWidth(), getHeight());
                g2.setColor(RED);
                g2.fillRect(0, 0, getWidth(), px(4));
            }
        };
        head.setBorder(new EmptyBorder(px(18), px(22), px(16), px(22)));
        // The mark is a px(44) white glyph on a rounded RED tile.
        JLabel mark = new JLabel(new ImageIcon(iconImage(ico, px(44), Color.WHITE, RED)));
        // One row holds the title alone, two rows when there is a subtitle; GridLayout makes the
        // rows equal in height.
        JPanel text = new JPanel(new GridLayout(subtitle == null ? 1 : 2, 1));
        text.setOpaque(false);
        JLabel t = new JLabel(title);
        t.setFont(font(Font.BOLD, 22));
        t.setForeground(Color.WHITE);
        text.add(t);
        if (subtitle != null) {
            JLabel s = new JLabel(subtitle);
            s.setFont(font(Font.PLAIN, 14));
            s.setForeground(alpha(Color.WHITE, 190));
            text.add(s);
        }
        // The mark goes on the left and the text takes the remaining width, separated by the
        // px(12) BorderLayout gap.
        head.add(mark, BorderLayout.WEST);
        head.add(text, BorderLayout.CENTER);
        return head;
    }

    public static JLabel label(String s, int style, double size, Color fg) {
        JLabel l = new JLabel(s);
        l.setFont(font(style, size));
        l.setForeground(fg);
        return l;
    }

    // ---- pencere yardımcıları ----
    public static void decorate(Window w, Ico ico) {
        List<Image> imgs = new ArrayList<>();
        // The same white-on-RED tile is supplied at several raw pixel sizes, so the platform can
        // pick the closest one wherever it shows window icons.
        for (int s : new int[]{16, 32, 48, 64, 128}) {
            imgs.add(iconImage(ico, s, Color.WHITE, RED));
        }
        w.setIconImages(imgs);
    }

    public static void escCloses(JRootPane root, Runnable action) {
        // Registered WHEN_IN_FOCUSED_WINDOW, so Escape runs the action whichever component in the
        // window has focus. The action runs on the event thread.
        root.registerKeyboardAction(e -> action.run(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    // ---- tek örnek koruması (dosya kilidi) ----
    /** true dönerse bu örnek çalışabilir; kilit oturum boyu tutulur. */
    public static boolean singleInstance(String app) {
        try {
            // The lock file sits in the app's settings folder, so each app name has its own lock.
            final File lockFile = new File(configDir(app), ".kilit");
            final java.nio.channels.FileChannel ch =
                    new java.io.RandomAccessFile(lockFile, "rw").getChannel();
            // tryLock returns null at once, without waiting, when another process holds the lock.
            // That is the only path that reports another running instance.
            final java.nio.channels.FileLock lock;
            try {
                lock = ch.tryLock();
            } catch (java.io.IOException e) {
                // Not after an OverlappingFileLockException: closing would drop this JVM's own lock.
                ch.close();
                throw e;
            }
            if (lock == null) {
                ch.close();
                return false;
            }
            // The shutdown hook holds the lock and channel, so both stay open for the life of the
            // process and are released on normal exit. The operating system also drops the lock
            // when the process ends.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    lock.release();
                    ch.close();
                } catch (Exception ignored) {
                }
            }));
            return true;
        } catch (Exception e) {
            // Any exception returns true, so a failed lock never blocks start-up. This includes
            // I/O errors and a lock already held inside this same JVM.
            return true;
        }
    }

    // ---- şeffaflık desteği algılama ----
    public static boolean linuxCompositing() {
        // String.valueOf turns an unset variable into the text "null", so the comparison never
        // throws. A Wayland session counts as compositing.
        if (String.valueOf(System.getenv("XDG_SESSION_TYPE")).equalsIgnoreCase("wayland")) {
            return true;
        }
        java.util.Set<String> procs = new java.util.HashSet<>();
        // Collects running process names from /proc/<pid>/comm. Without /proc, listFiles returns
        // null and the set stays empty.
        File[] listing = new File("/proc").listFiles();
        if (listing != null) {
            for (File p : listing) {
                // Only all-digit entries are process folders. Processes that exit during the scan
                // throw on read and are skipped.
                if (p.getName().matches("\\d+")) {
                    try {
                        procs.add(new String(java.nio.file.Files
                                .readAllBytes(new File(p, "comm").toPath())).trim());
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Finding any one of these names, matched exactly, is enough.
        for (String wm : new String[]{"gnome-shell", "cinnamon", "muffin", "mutter",
                "kwin_x11", "kwin_wayland", "picom", "compton", "xcompmgr",
                "budgie-wm", "gala", "compiz", "deepin-kwin_x11", "kwin"}) {
            if (procs.contains(wm)) {
                return true;
            }
        }
        // xfwm4 and marco can run with compositing off, so their setting is queried. Only the
        // exact output "true" counts; a failed command returns an empty string and so gives false.
        if (procs.contains("xfwm4")) {
            return "true".equals(run("xfconf-query", "-c", "xfwm4", "-p", "/general/use_compositing"));
        }
        if (procs.contains("marco")) {
            return "true".equals(run("gsettings", "get", "org.mate.Marco.general", "compositing-manager"));
        }
        return false;
    }

    /**
     * Runs a command and returns its trimmed output. Merging stderr into stdout means one read
     * drains everything, and the wait comes only after end of output. Any failure, including a
     * missing program, returns an empty string. The exit code is not checked.
     */
    public static String run(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
            return out;
        } catch (Exception e) {
            return "";
        }
    }

    /** Saydam pencerenin çerçevesiz/şeffaf çalışıp çalışamayacağı. */
    public static boolean translucentOK() {
        boolean ok = false;
        try {
            // Starts from Java's per-pixel translucency support on the default screen; if that
            // check throws, the result stays false.
            ok = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice()
                    .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
        } catch (Exception ignored) {
        }
        // Off Windows, Java's answer alone is not enough and a compositor must also be found. When
        // Java already says no, the process scan is skipped.
        if (ok && !isWindows()) {
            ok = linuxCompositing();
        }
        String force = System.getenv("ARX_TRANSPARENT");
        // ARX_TRANSPARENT overrides everything: "0" forces false and "1" forces true, even without
        // Java support. Any other value keeps the detected result.
        if ("0".equals(force)) {
            ok = false;
        }
        if ("1".equals(force)) {
            ok = true;
        }
        return ok;
    }
}
