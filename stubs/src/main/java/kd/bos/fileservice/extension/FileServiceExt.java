/*
 * Stand-in for the host platform: the attachment file service. A stored path is served under the
 * host's address.
 */
package kd.bos.fileservice.extension;

import kd.bos.host.Host;

public class FileServiceExt {

    public String getRealPath(String path) {
        return path.startsWith("http") ? path : Host.url() + "/attachment/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
