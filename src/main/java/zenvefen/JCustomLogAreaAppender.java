package zenvefen;

import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * {@link AppenderSkeleton} that redirects log events to a {@link JTextArea} in the Swing thread.
 */
public class JCustomLogAreaAppender extends AppenderSkeleton {
	/**
     * Maximum lines number that the JTextArea should handle.
     */
    static final int maxlines = 10000;

    /**
     * Text area where to append all the log events.
     */
    public JTextArea log_area = null;

    /**
     * Layout
     */
    EnhancedPatternLayout layout = null; 
    
    /**
     * Custom appender that writes log lines to a JTextArea component.
     */
    public JCustomLogAreaAppender(EnhancedPatternLayout lay) {
        // lay must be non-null, because append formats every event with it.
        super();
        layout = lay;

        log_area = new JTextArea();
        log_area.setEditable(false);
        log_area.setFont(new Font("Monospaced", Font.PLAIN, log_area.getFont().getSize()));
    }

    protected void append(final LoggingEvent event) {
        // Formatting happens on the logging thread; only the finished string crosses to the Swing
        // thread.
        final String text = layout.format(event);

        // Make sure changes are made in the Swing thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                log_area.append(text);
                if (log_area.getLineCount() > maxlines) {
                    int count = log_area.getLineCount();
                    if (count > 0) {
						try {
							int start = log_area.getLineStartOffset(0) ;
				               int end = log_area.getLineEndOffset(count - maxlines) ;					
				               log_area.replaceRange("...\n",start,end);
						} catch (BadLocationException e) {
							JLogger.log.error("JLogAreaAppender: BadLocationexception: "+log_area.getLineCount());
						}
                    }
                }
                try {
                	// Moving the caret to the end keeps the newest line in view.
                	log_area.setCaretPosition(log_area.getText().length());
                } catch (Exception e) {
                	JLogger.log.warn("Error in SetCaretPosition ("+log_area.getText().length()+"): "+e.getMessage());
                }
              	
            }
        });
    }

    public void close() {
    	JLogger.log.debug("JLogAreaAppender close");
    }

    public boolean requiresLayout() {
    	JLogger.log.debug("JLogAreaAppender requiresLayout");
        // append uses the layout given to the constructor, so none is required from configuration.
        return false;
    }
}
