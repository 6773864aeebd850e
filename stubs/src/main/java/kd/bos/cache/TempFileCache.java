/*
 * Stand-in for the host platform: temporary files kept in memory, each under a download URL.
 */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kd.bos.host.Host;

public class TempFileCache {

    private final Map<String, byte[]> files = new HashMap<>();

    public String saveAsUrl(String name, InputStream in, int timeout) {
        String url = Host.url() + "/tempfile/download.do?id=" + (files.size() + 1) + "&name=" + name;
        try {
            files.put(url, in.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Host.log(null, "temp file " + name + ": " + files.get(url).length + " bytes");
        return url;
    }

    /** Forgets every file, as a new run starts. */
    public void reset() {
        files.clear();
    }

    public InputStream getInputStream(String url) {
        byte[] bytes = files.get(url);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
