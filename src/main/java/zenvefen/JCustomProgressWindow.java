/*
 * Small dialog, owned by the main window, with a status label above a 0 to 100 percent bar. The
 * constructor builds the layout; Show, Update and Close each post their work to the event dispatch
 * thread with invokeLater and return at once, so a background task can call Show, then any number
 * of Update calls, then Close without waiting. The posted tasks run in the order of the calls.
 */
package zenvefen;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Fortschrittsfenster; alle Methoden dürfen aus einem SwingWorker heraus gerufen werden: sie werden im EDT
 * ausgeführt, ohne den Aufrufer zu blockieren (auch wenn frame modal ist)
 */
public class JCustomProgressWindow {

    public JDialog frame = new JDialog(Main.frame);
    /**
     * A single space gives the label a text height before the first message, so pack sizes the
     * dialog for it.
     */
    JLabel text = new JLabel(" ");
    /**
     * Values passed to Update outside 0..100 are clamped to that range by the bar's model.
     */
    JProgressBar bar = new JProgressBar(0, 100);

    public JCustomProgressWindow() {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        bar.setStringPainted(true);
        bar.setPreferredSize(new Dimension(300, 20));
        panel.add(text, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        frame.add(panel);
    }

    public void Show() {
        // Pack, centering and showing run on the event thread; if the dialog is modal, setVisible
        // blocks only that task, while the modal loop keeps running later posted Update and Close
        // tasks.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.pack();
                frame.setLocationRelativeTo(Main.frame);
                frame.setVisible(true);
            }
        });
    }

    public void Update(final String s, final int percent) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // s and percent are final copies, so the posted task shows the values from the
                // time of the call.
                text.setText(s);
                bar.setValue(percent);
            }
        });
    }

    public void Close() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }
}
