/*
 * Stand-in for the host platform: a logger.
 */
package kd.bos.logging;

/**
 * A logger of info, warn, debug and error calls.
 */
public interface Log {

    void info(String message);

    void info(String format, Object... args);

    boolean isInfoEnabled();

    void warn(String format, Object... args);

    void debug(String format, Object... args);

    void error(String message);

    void error(Throwable error);

    void error(String message, Throwable error);

    void error(String format, Object... args);
}
