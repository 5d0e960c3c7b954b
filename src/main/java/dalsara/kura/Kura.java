/*
 * Picks random names and builds groups from named class lists, which are stored as a JSON object
 * of name to string array in a config file. show loads the lists, builds the window, and wires the
 * buttons and the Space key to draw, makeGroups, editList and deleteList, all on the Swing event
 * thread. When a named list is selected, the names come from that list; when the placeholder entry
 * is selected, the numbers 1 to rangeMax are used. In no-repeat mode, shuffled per-key pools are
 * drained one name at a time and refilled when empty. Editing a list or toggling the mode clears
 * every pool.
 */
package dalsara.kura;

import dalsara.ui.Json;
import dalsara.ui.Kit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Dalsara Kura — rastgele öğrenci seçici ve grup oluşturucu.
 *
 * Çekilişte adlar gittikçe yavaşlayarak döner ve seçilen ad büyük puntoyla kalır.
 * İstenirse seçilen, liste tükenene kadar tekrar çıkmaz.
 */
public final class Kura {

    /**
     * One generator is shared by pick, the spinning display and the group shuffle.
     */
    final SecureRandom rnd = new SecureRandom();
    /**
     * load reads this file and save rewrites it.
     */
    final File store = new File(Kit.configDir("kura"), "listeler.json");
    /**
     * Insertion order decides both the combo box order in refreshBox and the key order written by
     * save.
     */
    final Map<String, List<String>> lists = new LinkedHashMap<>();          // ad → isimler
    /**
     * Keyed by poolKey; each value holds the names not yet drawn in the current round.
     */
    final Map<String, List<String>> pool = new HashMap<>();                 // henüz seçilmemiş kalanlar

    JFrame frame;
    JComboBox<String> listBox;
    JLabel bigName, info;
    JComponent bigCard;
    JPanel groupsPanel;
    JSpinner groupCount, rangeMax;
    Timer spin;
    /**
     * Starts true to match the checkbox's initial checked state.
     */
    boolean noRepeat = true;

    // ---- veri ------------------------------------------------------------------

    void load() {
        // Any exception is swallowed, for example when the file does not exist yet on first start,
        // so the lists stay as loaded so far. A file that is there but cannot be read as lists is
        // renamed aside (listeler.json.bozuk-<ms>), so that the next save does not erase it.
        try {
            Map<String, Object> obj = Json.obj(Json.parse(
                new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8)));
            for (Map.Entry<String, Object> en : obj.entrySet()) {
                List<String> names = new ArrayList<>();
                // A value that is not an array becomes an empty list, and non-string or blank
                // entries are dropped; for example ["Ali", "", 5] gives [Ali].
                if (en.getValue() instanceof List)
                    for (Object o : (List<?>) en.getValue())
                        if (o instanceof String && !((String) o).isBlank()) names.add((String) o);
                lists.put(en.getKey(), names);
            }
        } catch (Exception ignore) { /* ilk açılış */
            if (store.exists()) store.renameTo(new File(store.getPath() + ".bozuk-" + System.currentTimeMillis()));
        }
    }

    void save() {
        // Builds by hand the same shape that load reads, with keys and names escaped by
        // Json.quote; for example {"6-A":["Ali","Ayşe"]}. Write errors are ignored, so changes
        // that fail to save last only for this session.
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, List<String>> en : lists.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            sb.append(Json.quote(en.getKey())).append(":[");
            for (int i = 0; i < en.getValue().size(); i++) {
                if (i > 0) sb.append(',');
                sb.append(Json.quote(en.getValue().get(i)));
            }
            sb.append(']');
        }
        sb.append('}');
        try { Files.write(store.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8)); }
        catch (Exception ignore) { }
    }

    List<String> currentNames() {
        // The placeholder item is never a key in lists, so it falls through to numbers. A named
        // list is returned as the stored object itself, which is why makeGroups copies it before
        // shuffling.
        String sel = (String) listBox.getSelectedItem();
        if (sel != null && lists.containsKey(sel)) return lists.get(sel);
        List<String> nums = new ArrayList<>();
        int max = (Integer) rangeMax.getValue();
        // For example, a rangeMax of 5 gives "1" through "5".
        for (int i = 1; i <= max; i++) nums.add(String.valueOf(i));
        return nums;
    }

    String poolKey() {
        Object sel = listBox.getSelectedItem();
        // Combines the selection and the range so each source has its own pool; for example,
        // "6-A#30".
        return (sel == null ? "" : sel.toString()) + "#" + rangeMax.getValue();
    }

    String pick() {
        List<String> names = currentNames();
        if (names.isEmpty()) return null;
        // With repeats allowed, each draw is an independent uniform pick.
        if (!noRepeat) return names.get(rnd.nextInt(names.size()));
        List<String> left = pool.computeIfAbsent(poolKey(), k -> new ArrayList<>());
        // An empty pool is refilled with the whole list and shuffled, so each name comes out
        // exactly once per round. Removing from the end avoids shifting the list.
        if (left.isEmpty()) { left.addAll(names); Collections.shuffle(left, rnd); }
        return left.remove(left.size() - 1);
    }

    // ---- kura çekimi -------------------------------------------------------------

    void draw() {
        // Presses during a running animation are ignored, so Space or clicks cannot stack timers.
        if (spin != null && spin.isRunning()) return;
        // The result is fixed before the animation starts; the names flashed while spinning are
        // only for show and may include the winner.
        String winner = pick();
        if (winner == null) { bigName.setText("Liste boş"); return; }
        List<String> names = currentNames();
        // A one-element array lets the listener lambda change the counter.
        int[] step = {0};
        spin = new Timer(40, null);
        spin.addActionListener(e -> {
            step[0]++;
            // Stops on the 22nd tick; the winner replaces whatever name was flashing last.
            if (step[0] >= 22) {                       // durdur: seçilen büyük puntoyla kalsın
                spin.stop();
                bigName.setText(winner);
                bigName.setForeground(Kit.RED);
                // The pool already lacks the winner here; for example, after the first draw from
                // 30 names, 29 are left. Zero means the winner was the last one, and the next pick
                // refills the pool.
                int left = noRepeat ? pool.getOrDefault(poolKey(), Collections.emptyList()).size() : names.size();
                info.setText(noRepeat
                    ? (left == 0 ? "Herkes seçildi; sıradaki çekilişte liste yeniden karışır." : left + " kişi daha seçilmedi.")
                    : names.size() + " kişi arasından seçildi.");
                bigCard.repaint();
                return;
            }
            bigName.setForeground(Kit.MUTED);
            bigName.setText(names.get(rnd.nextInt(names.size())));
            // The delay grows as 40 + step²/2 with integer division: step 1 gives 40 ms, step 10
            // gives 90 ms, and step 21 gives 260 ms.
            spin.setDelay(40 + step[0] * step[0] / 2);  // sonda yavaşlat
        });
        spin.start();
    }

    // ---- grup kurma ----------------------------------------------------------------

    void makeGroups() {
        List<String> names = new ArrayList<>(currentNames());
        Collections.shuffle(names, rnd);
        // The group count is clamped to the number of names but never below 2; for example, 3
        // names with the spinner at 4 give 3 groups. With 0 or 1 name there are still 2 groups, at
        // least one of them empty.
        int k = Math.max(2, Math.min(names.size(), (Integer) groupCount.getValue()));
        List<List<String>> groups = new ArrayList<>();
        for (int i = 0; i < k; i++) groups.add(new ArrayList<>());
        // Round-robin assignment keeps sizes within one of each other; for example, 10 names in 4
        // groups give 3, 3, 2 and 2.
        for (int i = 0; i < names.size(); i++) groups.get(i % k).add(names.get(i));

        groupsPanel.removeAll();
        // Eight colours cycle by index, so with the spinner's maximum of 12, groups 9 to 12 reuse
        // the first four colours.
        Color[] tint = { Kit.RED, Kit.BLUE, Kit.GREEN, new Color(0x7B3AA6), new Color(0xD97706),
            new Color(0x0E7490), Kit.NAVY, new Color(0xDB2777) };
        for (int i = 0; i < k; i++) {
            Kit.Card card = new Kit.Card();
            card.setLayout(new BorderLayout(0, Kit.px(6)));
            card.add(Kit.label((i + 1) + ". Grup", Font.BOLD, 18, tint[i % tint.length]), BorderLayout.NORTH);
            // An HTML label with <br> puts one name per line inside the card.
            JLabel body = Kit.label("<html>" + String.join("<br>", groups.get(i)) + "</html>",
                Font.PLAIN, 16, Kit.FG);
            body.setVerticalAlignment(SwingConstants.TOP);
            card.add(body, BorderLayout.CENTER);
            groupsPanel.add(card);
        }
        groupsPanel.revalidate();
        groupsPanel.repaint();
    }

    // ---- listeleri elle düzenleme -----------------------------------------------------

    void editList() {
        String sel = (String) listBox.getSelectedItem();
        // Selecting the placeholder opens an empty form that creates a new list; otherwise the
        // form is filled from the selected list.
        boolean fresh = sel == null || !lists.containsKey(sel);
        JTextField name = new JTextField(fresh ? "" : sel);
        name.setFont(Kit.font(Font.PLAIN, 16));
        JTextArea area = new JTextArea(fresh ? "" : String.join("\n", lists.get(sel)), 16, 30);
        area.setFont(Kit.font(Font.PLAIN, 16));

        JPanel form = new JPanel(new BorderLayout(0, Kit.px(8)));
        form.add(labeled("Liste adı (ör. 6-A)", name), BorderLayout.NORTH);
        form.add(labeled("Her satıra bir öğrenci (Excel'den yapıştırabilirsiniz)", new JScrollPane(area)),
            BorderLayout.CENTER);

        int r = JOptionPane.showConfirmDialog(frame, form, fresh ? "Yeni sınıf listesi" : "Listeyi düzenle",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (r != JOptionPane.OK_OPTION) return;

        String newName = name.getText().trim();
        if (newName.isEmpty()) return;
        List<String> names = new ArrayList<>();
        for (String line : area.getText().split("\\r?\\n")) {
            // Only the first tab-separated cell is kept, so "Ali\t12" pasted from a spreadsheet
            // row gives "Ali"; blank lines are skipped.
            String t = line.split("\t", -1)[0].trim();  // Excel'den geliyorsa yalnız ilk hücre
            if (!t.isEmpty()) names.add(t);
        }
        // On rename the old key is dropped and the new one is added at the end of the order. A
        // name equal to another existing list overwrites that list.
        if (!fresh && !newName.equals(sel)) lists.remove(sel);
        lists.put(newName, names);
        // Every pool is cleared because list contents may have changed under them.
        pool.clear();
        save();
        refreshBox(newName);
    }

    void deleteList() {
        String sel = (String) listBox.getSelectedItem();
        if (sel == null || !lists.containsKey(sel)) return;
        if (JOptionPane.showConfirmDialog(frame, "«" + sel + "» listesi silinsin mi?",
            "Dalsara Kura", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
        lists.remove(sel);
        save();
        // Passing null selects the first stored list, or leaves the placeholder if none remain.
        refreshBox(null);
    }

    static JPanel labeled(String title, JComponent c) {
        JPanel p = new JPanel(new BorderLayout(0, Kit.px(4)));
        p.add(Kit.label(title, Font.BOLD, 14, Kit.MUTED), BorderLayout.NORTH);
        p.add(c, BorderLayout.CENTER);
        return p;
    }

    void refreshBox(String preferred) {
        listBox.removeAllItems();
        // The placeholder always sits at index 0, which is what the getSelectedIndex() <= 0 checks
        // in show rely on.
        listBox.addItem("Numara çek (liste yok)");
        for (String n : lists.keySet()) listBox.addItem(n);
        if (preferred != null) listBox.setSelectedItem(preferred);
        else if (!lists.isEmpty()) listBox.setSelectedIndex(1);
    }

    // ---- kurulum –----------------------------------------------------------------------

    Kit.Btn btn(String text, Kit.Ico ico, Color bg, Color fg, Runnable action) {
        Kit.Btn b = new Kit.Btn(text, ico, bg, fg);
        b.addActionListener(e -> action.run());
        return b;
    }

    void show() {
        // Loading comes before the refreshBox call further down, so the combo box is filled with
        // the stored lists.
        load();
        frame = new JFrame("Dalsara Kura");
        Kit.decorate(frame, Kit.Ico.DICE);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel root = new JPanel(new BorderLayout());
        root.setBackground(Kit.PAGE);
        root.add(Kit.header("Dalsara Kura", "Rastgele öğrenci seç, grup kur", Kit.Ico.DICE), BorderLayout.NORTH);

        // --- üst çubuk -------------------------------------------------------------
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, Kit.px(10), Kit.px(10)));
        top.setOpaque(false);
        listBox = new JComboBox<>();
        listBox.setFont(Kit.font(Font.BOLD, 16));
        listBox.setPreferredSize(new Dimension(Kit.px(260), Kit.px(44)));
        // Numbers mode draws from 1 up to a value between 2 and 60, default 30.
        rangeMax = new JSpinner(new SpinnerNumberModel(30, 2, 60, 1));
        rangeMax.setFont(Kit.font(Font.BOLD, 16));
        top.add(Kit.label("Sınıf:", Font.BOLD, 16, Kit.FG));
        top.add(listBox);
        top.add(btn("Liste ekle / düzenle", Kit.Ico.PAGE_ADD, Kit.PAPER, Kit.NAVY, this::editList));
        top.add(btn(null, Kit.Ico.TRASH, Kit.PAPER, Kit.NAVY, this::deleteList));
        top.add(Kit.label("   Numara aralığı 1 –", Font.PLAIN, 15, Kit.MUTED));
        top.add(rangeMax);
        JCheckBox noRep = new JCheckBox("Seçilen, sırası gelmeden tekrar çıkmasın", true);
        noRep.setOpaque(false);
        // Switching the mode discards all pools so the next round starts fresh.
        noRep.addActionListener(e -> { noRepeat = noRep.isSelected(); pool.clear(); });
        top.add(noRep);

        // --- sekmeler ----------------------------------------------------------------
        JTabbedPane tabs = new JTabbedPane();
        tabs.setFont(Kit.font(Font.BOLD, 16));

        // Sekme 1: kura
        JPanel kuraTab = new JPanel(new BorderLayout(0, Kit.px(14)));
        kuraTab.setBackground(Kit.PAGE);
        kuraTab.setBorder(new EmptyBorder(Kit.px(16), Kit.px(20), Kit.px(16), Kit.px(20)));
        bigName = new JLabel("Hazır", SwingConstants.CENTER);
        bigName.setFont(Kit.font(Font.BOLD, 72));
        bigName.setForeground(Kit.NAVY);
        // Paints a white rounded card with a thin red strip along the top, inset 40 px on each
        // side. Non-opaque so the page colour shows at the rounded corners.
        bigCard = new JPanel(new BorderLayout()) {
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                Kit.aa(g2);
                g2.setColor(Color.WHITE);
                g2.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), Kit.px(28), Kit.px(28)));
                g2.setColor(Kit.RED);
                g2.fill(new RoundRectangle2D.Float(Kit.px(40), 0, getWidth() - Kit.px(80), Kit.px(6),
                    Kit.px(6), Kit.px(6)));
                g2.dispose();
            }
        };
        bigCard.setOpaque(false);
        bigCard.add(bigName, BorderLayout.CENTER);
        bigCard.setPreferredSize(new Dimension(Kit.px(700), Kit.px(260)));
        info = Kit.label(" ", Font.PLAIN, 16, Kit.MUTED);
        info.setHorizontalAlignment(SwingConstants.CENTER);
        Kit.Btn draw = btn("Kura çek", Kit.Ico.DICE, Kit.RED, Color.WHITE, this::draw);
        draw.setFont(Kit.font(Font.BOLD, 22));
        draw.setIcon(Kit.icon(Kit.Ico.DICE, 30, Color.WHITE));
        draw.setPreferredSize(new Dimension(Kit.px(260), Kit.px(72)));
        JPanel row = new JPanel(new FlowLayout(FlowLayout.CENTER));
        row.setOpaque(false);
        row.add(draw);
        kuraTab.add(bigCard, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.setOpaque(false);
        south.add(info, BorderLayout.NORTH);
        south.add(row, BorderLayout.CENTER);
        kuraTab.add(south, BorderLayout.SOUTH);
        tabs.addTab("Öğrenci seç", kuraTab);

        // Sekme 2: grup kur
        JPanel grpTab = new JPanel(new BorderLayout(0, Kit.px(12)));
        grpTab.setBackground(Kit.PAGE);
        grpTab.setBorder(new EmptyBorder(Kit.px(16), Kit.px(20), Kit.px(16), Kit.px(20)));
        JPanel gctl = new JPanel(new FlowLayout(FlowLayout.LEFT, Kit.px(10), 0));
        gctl.setOpaque(false);
        groupCount = new JSpinner(new SpinnerNumberModel(4, 2, 12, 1));
        groupCount.setFont(Kit.font(Font.BOLD, 18));
        gctl.add(Kit.label("Grup sayısı:", Font.BOLD, 16, Kit.FG));
        gctl.add(groupCount);
        gctl.add(btn("Grupları kur", Kit.Ico.GROUP, Kit.RED, Color.WHITE, this::makeGroups));
        grpTab.add(gctl, BorderLayout.NORTH);
        // Zero rows and four columns, so rows are added as more group cards arrive.
        groupsPanel = new JPanel(new GridLayout(0, 4, Kit.px(12), Kit.px(12)));
        groupsPanel.setOpaque(false);
        JScrollPane grpScroll = new JScrollPane(groupsPanel);
        grpScroll.setBorder(null);
        grpScroll.getViewport().setBackground(Kit.PAGE);
        grpTab.add(grpScroll, BorderLayout.CENTER);
        tabs.addTab("Grup kur", grpTab);

        JPanel center = new JPanel(new BorderLayout());
        center.setOpaque(false);
        center.setBorder(new EmptyBorder(0, Kit.px(10), Kit.px(10), Kit.px(10)));
        center.add(top, BorderLayout.NORTH);
        center.add(tabs, BorderLayout.CENTER);
        root.add(center, BorderLayout.CENTER);

        // Runs before the listener below is attached, so filling the box does not trigger it; the
        // next two lines set the spinner's initial state by hand.
        refreshBox(null);
        // The range spinner is enabled only in numbers mode, where currentNames actually reads it.
        listBox.addActionListener(e -> rangeMax.setEnabled(listBox.getSelectedIndex() <= 0));
        rangeMax.setEnabled(listBox.getSelectedIndex() <= 0);

        // Boşluk çubuğu da kura çeker
        frame.getRootPane().registerKeyboardAction(e -> draw(), KeyStroke.getKeyStroke("SPACE"),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        frame.setContentPane(root);
        frame.setSize(Kit.px(1040), Kit.px(700));
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        Kit.init();
        // Kit.init runs first; the window is then built on the Swing event thread.
        SwingUtilities.invokeLater(() -> new Kura().show());
    }
}
