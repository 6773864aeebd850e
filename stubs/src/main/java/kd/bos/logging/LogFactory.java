/*
 * Stand-in for the host platform: makes loggers that write errors to standard error and drop the
 * rest.
 */
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message) {
            }

            @Override
            public void info(String format, Object... args) {
            }

            // Always false here, unlike the platform logger, which follows its configured level.
            @Override
            public boolean isInfoEnabled() {
                return false;
            }

            @Override
            public void warn(String format, Object... args) {
            }

            @Override
            public void debug(String format, Object... args) {
            }

            @Override
            public void error(String message) {
                System.err.println(type.getSimpleName() + ": " + message);
            }

            @Override
            public void error(Throwable error) {
                System.err.println(type.getSimpleName() + ": " + error);
            }

            // Placeholders stay unfilled; the platform fills them from args.
            @Override
            public void error(String format, Object... args) {
                System.err.println(type.getSimpleName() + ": " + format + " " + java.util.Arrays.toString(args));
            }

            @Override
            public void error(String message, Throwable error) {
                System.err.println(type.getSimpleName() + ": " + message + " " + error);
            }
        };
    }
}
