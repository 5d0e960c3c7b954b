package dalsara.kura;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dalsara.ui.Json;
import dalsara.ui.Kit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs Kura as Kura.main does, through its window, buttons, dialogs and listeler.json. */
class KuraTest {
    static final String NUMBERS = "Numara çek (liste yok)";
    static final File STORE = new File(Kit.configDir("kura"), "listeler.json");
    Kura k;

    @BeforeAll
    static void look() {
        Kit.init();
    }

    @AfterEach
    void close() throws Exception {
        if (k != null) on(() -> { k.frame.dispose(); return null; });
    }

    /** Writes the store (null deletes it), then opens the window as Kura.main does. */
    void open(String json) throws Exception {
        if (json == null) Files.deleteIfExists(STORE.toPath());
        else Files.write(STORE.toPath(), json.getBytes(UTF_8));
        reopen();
    }

    void reopen() throws Exception {
        if (k != null) close();
        SwingUtilities.invokeAndWait(() -> { k = new Kura(); k.show(); });
    }

    static <T> T on(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        Exception[] e = new Exception[1];
        SwingUtilities.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception x) { e[0] = x; } });
        if (e[0] != null) throw e[0];
        @SuppressWarnings("unchecked") T t = (T) r[0];
        return t;
    }

    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) out.add(type.cast(c));
            if (c instanceof Container) out.addAll(all((Container) c, type));
        }
        return out;
    }

    /** The frame's button with this text; null finds the icon-only trash button. */
    AbstractButton button(String text) {
        for (AbstractButton b : all(k.frame.getContentPane(), AbstractButton.class))
            if (text == null ? b instanceof Kit.Btn && b.getText().isEmpty() : text.equals(b.getText())) return b;
        throw new AssertionError("no button " + text);
    }

    void select(String item) throws Exception {
        on(() -> { k.listBox.setSelectedItem(item); return null; });
    }

    List<String> items() throws Exception {
        return on(() -> {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < k.listBox.getItemCount(); i++) l.add(k.listBox.getItemAt(i));
            return l;
        });
    }

    /** Presses "Kura çek" and waits for the spin to stop; returns the name left on the card. */
    String draw() throws Exception {
        on(() -> { button("Kura çek").doClick(); return null; });
        return settle();
    }

    String settle() throws Exception {
        for (int i = 0; i < 200 && on(() -> k.spin != null && k.spin.isRunning()); i++) Thread.sleep(50);
        return on(() -> k.bigName.getText());
    }

    /** Presses the button later (its dialog is modal) and returns the dialog that opens. */
    JDialog dialogFrom(String text) throws Exception {
        SwingUtilities.invokeLater(() -> button(text).doClick());
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
            Thread.sleep(50);
        }
        return null;
    }

    /** Presses the dialog's n-th option: 0 is OK or Yes, 1 Cancel or No. */
    static void press(JDialog d, int n) throws Exception {
        on(() -> {
            List<AbstractButton> options = new ArrayList<>();
            for (AbstractButton b : all(d.getContentPane(), AbstractButton.class))
                if (b.getText() != null && !b.getText().isEmpty()) options.add(b);
            options.get(n).doClick();
            return null;
        });
        on(() -> null);
    }

    /** Fills the "Liste ekle / düzenle" form; returns what it showed before. */
    String[] edit(String name, String names, int option) throws Exception {
        JDialog d = dialogFrom("Liste ekle / düzenle");
        String[] before = on(() -> {
            JTextField f = all(d.getContentPane(), JTextField.class).get(0);
            JTextArea a = all(d.getContentPane(), JTextArea.class).get(0);
            String[] was = {f.getText(), a.getText()};
            f.setText(name);
            a.setText(names);
            return was;
        });
        press(d, option);
        return before;
    }

    String stored() throws Exception {
        return new String(Files.readAllBytes(STORE.toPath()), UTF_8);
    }

    @Test
    void opensWithStoredListsInFileOrder() throws Exception {
        open("{\"6-A\":[\"Ali\",\"Ayşe\",\"Veli\"],\"7-B\":[\"Zeynep\",\"\",5,\" \",\"Mert \\\"M\\\" Öz\"],\"boş\":\"x\"}");
        assertEquals("Dalsara Kura", k.frame.getTitle());
        assertTrue(k.frame.isShowing());
        assertEquals(Arrays.asList(NUMBERS, "6-A", "7-B", "boş"), items());
        assertEquals("6-A", k.listBox.getSelectedItem());
        assertFalse(k.rangeMax.isEnabled());
        assertEquals(Arrays.asList("Zeynep", "Mert \"M\" Öz"), k.lists.get("7-B"));
        assertEquals(Collections.emptyList(), k.lists.get("boş"));
    }

    @Test
    void missingOrBrokenFileGivesNoListsAndABrokenOneOutlivesTheNextSave() throws Exception {
        for (String json : new String[] {null, "bu JSON değil", "[\"6-A\"]"}) {
            open(json);
            assertEquals(Collections.singletonList(NUMBERS), items());
            assertEquals(NUMBERS, k.listBox.getSelectedItem());
            assertTrue(k.rangeMax.isEnabled());
            edit("9-D", "Irmak", 0);
            assertEquals("{\"9-D\":[\"Irmak\"]}", stored());
            if (json == null) continue;
            List<String> kept = new ArrayList<>();
            for (File f : STORE.getParentFile().listFiles((d, n) -> n.startsWith("listeler.json.bozuk-"))) {
                kept.add(new String(Files.readAllBytes(f.toPath()), UTF_8));
                f.delete();
            }
            assertEquals(Collections.singletonList(json), kept);
        }
    }

    @Test
    void drawSpinsThenLeavesTheWinnerInRed() throws Exception {
        open("{\"7-B\":[\"Zeynep\",\"Mert\"],\"boş\":[]}");
        on(() -> {
            k.frame.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke("SPACE")).actionPerformed(null);
            return null;
        });
        assertTrue(on(() -> k.spin.isRunning()));
        assertTrue(k.lists.get("7-B").contains(settle()));
        assertEquals(Kit.RED, k.bigName.getForeground());
        select("boş");
        assertEquals("Liste boş", draw());
    }

    @Test
    void noRepeatRoundsThenIndependentPicks() throws Exception {
        open("{\"6-A\":[\"Ali\",\"Ayşe\"]}");
        JCheckBox noRep = all(k.frame.getContentPane(), JCheckBox.class).get(0);
        assertEquals("Seçilen, sırası gelmeden tekrar çıkmasın", noRep.getText());
        assertTrue(noRep.isSelected());
        String first = draw();
        assertEquals("1 kişi daha seçilmedi.", k.info.getText());
        String second = draw();
        assertEquals("Herkes seçildi; sıradaki çekilişte liste yeniden karışır.", k.info.getText());
        assertEquals(new HashSet<>(k.lists.get("6-A")), new HashSet<>(Arrays.asList(first, second)));
        on(() -> { noRep.doClick(); return null; });
        assertTrue(k.pool.isEmpty());
        assertTrue(k.lists.get("6-A").contains(draw()));
        assertEquals("2 kişi arasından seçildi.", k.info.getText());
    }

    @Test
    void eachRoundIsAFreshShuffleOfTheWholeList() throws Exception {
        List<String> names = Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h");
        open("{\"8\":[\"a\",\"b\",\"c\",\"d\",\"e\",\"f\",\"g\",\"h\"]}");
        List<String> reversed = new ArrayList<>(names);
        Collections.reverse(reversed);
        List<List<String>> rounds = new ArrayList<>();
        for (int r = 0; r < 4; r++) {
            List<String> round = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) round.add(on(() -> k.pick()));
            assertEquals(new HashSet<>(names), new HashSet<>(round));
            rounds.add(round);
        }
        // Without a reshuffle a round comes out as the list reversed; a shuffle gives that once in 8!.
        assertTrue(rounds.stream().filter(r -> !r.equals(reversed)).count() >= 3);
    }

    @Test
    void numbersModeDrawsFromTheRangeWithAPoolPerRange() throws Exception {
        open("{\"6-A\":[\"Ali\"]}");
        select(NUMBERS);
        assertTrue(k.rangeMax.isEnabled());
        assertEquals(30, k.rangeMax.getValue());
        on(() -> { k.rangeMax.setValue(5); return null; });
        int n = Integer.parseInt(draw());
        assertTrue(n >= 1 && n <= 5, "drawn " + n);
        assertEquals("4 kişi daha seçilmedi.", k.info.getText());
        on(() -> { k.rangeMax.setValue(6); return k.pick(); });
        assertEquals(4, k.pool.get(NUMBERS + "#5").size());
        assertEquals(5, k.pool.get(NUMBERS + "#6").size());
        select("6-A");
        assertFalse(k.rangeMax.isEnabled());
    }

    @Test
    void groupsAreClampedAndDealtRoundRobin() throws Exception {
        open("{\"10\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\"],\"3\":[\"a\",\"b\",\"c\"],\"1\":[\"x\"]}");
        on(() -> {
            JTabbedPane tabs = all(k.frame.getContentPane(), JTabbedPane.class).get(0);
            tabs.setSelectedIndex(tabs.indexOfTab("Grup kur"));
            return null;
        });
        assertEquals(Arrays.asList(3, 3, 2, 2), groups(4, "10"));
        assertEquals(Arrays.asList(1, 1, 1), groups(12, "3"));
        assertEquals(Arrays.asList(1, 0), groups(2, "1"));
    }

    /** Sets the spinner, presses "Grupları kur" and returns each card's size, checking titles and names. */
    List<Integer> groups(int count, String list) throws Exception {
        select(list);
        return on(() -> {
            k.groupCount.setValue(count);
            button("Grupları kur").doClick();
            List<Integer> sizes = new ArrayList<>();
            List<String> dealt = new ArrayList<>();
            for (Component card : k.groupsPanel.getComponents()) {
                List<JLabel> labels = all((Container) card, JLabel.class);
                assertEquals((sizes.size() + 1) + ". Grup", labels.get(0).getText());
                String body = labels.get(1).getText().replaceAll("</?html>", "");
                List<String> names = body.isEmpty() ? Collections.emptyList() : Arrays.asList(body.split("<br>"));
                sizes.add(names.size());
                dealt.addAll(names);
            }
            Collections.sort(dealt);
            List<String> want = new ArrayList<>(k.lists.get(list));
            Collections.sort(want);
            assertEquals(want, dealt);
            return sizes;
        });
    }

    @Test
    void editAddsAndRenamesListsAndSavesThem() throws Exception {
        open("{\"6-A\":[\"Ali\"]}");
        on(() -> k.pick());
        select(NUMBERS);
        String[] form = edit("9-D", "Irmak\t1\n\t\nKaan\t2\r\n\n  Ali\t12 \n", 0);
        assertEquals(Arrays.asList("", ""), Arrays.asList(form));
        assertEquals("9-D", k.listBox.getSelectedItem());
        assertTrue(k.pool.isEmpty());
        assertEquals("{\"6-A\":[\"Ali\"],\"9-D\":[\"Irmak\",\"Kaan\",\"Ali\"]}", stored());

        select("6-A");
        form = edit("6-B", "Ali\nAyşe", 0);
        assertEquals(Arrays.asList("6-A", "Ali"), Arrays.asList(form));
        assertEquals("6-B", k.listBox.getSelectedItem());
        Map<String, Object> saved = Json.obj(Json.parse(stored()));
        assertEquals(Arrays.asList("9-D", "6-B"), new ArrayList<>(saved.keySet()));
        reopen();
        assertEquals(Arrays.asList(NUMBERS, "9-D", "6-B"), items());
        assertEquals(Arrays.asList("Ali", "Ayşe"), k.lists.get("6-B"));
    }

    @Test
    void emptyNameOrCancelChangesNothing() throws Exception {
        open("{\"6-A\":[\"Ali\"]}");
        String before = stored();
        edit("  ", "Veli", 0);
        edit("6-C", "Veli", 1);
        assertEquals(before, stored());
        assertEquals(Arrays.asList(NUMBERS, "6-A"), items());
        assertEquals(Collections.singletonList("Ali"), k.lists.get("6-A"));
    }

    @Test
    void deleteAsksThenRemovesAndSaves() throws Exception {
        open("{\"6-A\":[\"Ali\"],\"6-B\":[\"Veli\"]}");
        select("6-B");
        JDialog d = dialogFrom(null);
        assertEquals("«6-B» listesi silinsin mi?", all(d.getContentPane(), JOptionPane.class).get(0).getMessage());
        press(d, 1);
        assertEquals(Arrays.asList(NUMBERS, "6-A", "6-B"), items());
        press(dialogFrom(null), 0);
        assertEquals(Arrays.asList(NUMBERS, "6-A"), items());
        assertEquals("6-A", k.listBox.getSelectedItem());
        assertEquals("{\"6-A\":[\"Ali\"]}", stored());

        select(NUMBERS);
        SwingUtilities.invokeLater(() -> button(null).doClick());
        Thread.sleep(300);
        assertNull(on(() -> {
            for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) return w;
            return null;
        }));
        assertEquals("{\"6-A\":[\"Ali\"]}", stored());
    }
}
