/*
 * Stand-in for the host platform: a logger.
 */
package kd.bos.logging;

public interface Log {

    void info(String message);

    void info(String format, Object... args);

    void error(String message);

    void error(Throwable error);
}
