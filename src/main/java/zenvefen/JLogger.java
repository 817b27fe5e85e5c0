package zenvefen;

import org.apache.log4j.Logger;

/**
 * Gemeinsamer Logger des Programms (log4j)
 */
public class JLogger {

    /**
     * The single log4j logger "zenvefen"; its level and output come from the log4j configuration.
     */
    public static Logger log = Logger.getLogger("zenvefen");
}
