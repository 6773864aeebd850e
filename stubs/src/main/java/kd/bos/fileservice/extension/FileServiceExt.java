/*
 * Stand-in for the host platform: the attachment file service. A stored path is served under the
 * host's address; the files saved to it are kept in memory by path.
 */
package kd.bos.fileservice.extension;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kd.bos.host.Host;

public class FileServiceExt {

    private final Map<String, byte[]> files = new HashMap<>();

    public String getRealPath(String path) {
        return path.startsWith("http") ? path : Host.url() + "/attachment/" + (path.startsWith("/") ? path.substring(1) : path);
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
