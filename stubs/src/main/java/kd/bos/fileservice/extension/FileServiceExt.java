/*
 * Stand-in for the host platform: the attachment file service. A stored path is a path on the
 * file server (served under the host's address by UrlService); the files saved to it are kept in
 * memory by path.
 */
package kd.bos.fileservice.extension;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FileServiceExt {

    private final Map<String, byte[]> files = new HashMap<>();

    /** The path of a stored file on the file server (from its root); an address or no path is kept. */
    public String getRealPath(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : path.startsWith("/") ? path : "/" + path;
    }

    /** Forgets every file, as a new run starts. */
    public void reset() {
        files.clear();
    }

    /** Keeps a file under its path. */
    public void upload(String path, byte[] content) {
        files.put(path, content);
    }

    /** The file kept under the path, or null when the service holds none. */
    public InputStream getInputStream(String path) {
        byte[] content = files.get(path);
        return content == null ? null : new ByteArrayInputStream(content);
    }
}
