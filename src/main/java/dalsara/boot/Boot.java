/*
 * Checks the running Java major version before loading the real application, then either warns and
 * exits or starts a class whose name is read from a bundled resource. main calls readTarget first,
 * so a missing resource fails even on an old runtime, and then calls javaMajor. On a version below
 * 11 it shows a yes/no dialog, can open a download page, and exits with status 1. Otherwise it
 * loads the target by name only at that point and calls its main method through reflection.
 */
package dalsara.boot;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Paylaşımlı önyükleyici.
 * Görevi tek: çalışan Java sürümünü denetlemek. Uygun değilse, kuruluma rehberlik eder;
 * uygunsa hedef uygulamayı dinamik olarak çalıştırır.
 *
 * Hedef, dağıtım dosyasındaki /dalsara/boot/main.txt içindeki sınıf adıdır.
 */
public final class Boot {

    public static void main(String[] args) throws Throwable {
        final String hedef = readTarget();
        final int sürüm = javaMajor();

        // The check covers both version formats; for example, a "1.8" property gives 8 and takes
        // this branch.
        if (sürüm < 11) {
            String ileti =
                "Bu uygulama Java 11 ya da daha yeni bir sürüm ister.\n"
                + "Bilgisayarınızda Java " + sürüm + " çalışıyor.\n\n"
                + "Çözüm: uygulamanın klasöründeki \"Kur.bat\" dosyasına çift tıklayın;\n"
                + "uygun Java'yı kendiliğinden kurar ve kısayolu düzeltir.\n\n"
                + "Java indirme sayfası açılsın mı?";
            int secim = JOptionPane.showConfirmDialog(null, ileti, "Java sürümü eski",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (secim == JOptionPane.YES_OPTION) {
                try {
                    // Any failure while opening the browser is ignored, so the process still
                    // reaches the exit below.
                    Desktop.getDesktop().browse(new URI(
                        "https://adoptium.net/tr/temurin/releases/?version=17&package=jre"));
                } catch (Exception ignore) { }
            }
            System.exit(1);
            return;
        }

        // Sürüm uygun → asıl uygulamayı dinamik çalıştır (sınıf yüklemesi burada olur).
        try {
            Class<?> app = Class.forName(hedef);
            // The cast to Object makes invoke pass args as the single String[] parameter instead
            // of spreading its elements as varargs.
            app.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException ite) {
            // This unwraps the reflection wrapper so the caller sees the target's own exception.
            throw ite.getCause();   // gerçek hatayı üst düzeye ilet
        }
    }

    /** Çalışan Java'nın ana sürümünü verir: 1.8→8, 11→11, 17→17. */
    static int javaMajor() {
        // If the property is absent, "1.8" is used, which yields 8.
        String v = System.getProperty("java.specification.version", "1.8");
        try {
            // "1.8" becomes "8" and then 8; "17" or "17.0" becomes 17 through the split below.
            if (v.startsWith("1.")) return Integer.parseInt(v.substring(2));
            return Integer.parseInt(v.split("\\.")[0]);
        } catch (NumberFormatException e) {
            // An unparsable value is treated as 8, so the version check fails and the warning
            // appears.
            return 8;
        }
    }

    static String readTarget() throws Exception {
        InputStream in = Boot.class.getResourceAsStream("/dalsara/boot/main.txt");
        if (in == null) throw new IllegalStateException("main.txt yok");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line = r.readLine();
            // Only the first line of the resource is used, with surrounding whitespace such as a
            // trailing carriage return removed.
            return line.trim();
        }
    }
}
