/*
 * Stand-in for the host platform: the attachment file service as a stream reader. It reads the
 * files the attachment file service keeps, by stored path, by its path on the file server, by the
 * address it serves the path under, or by the path URL-encoded.
 */
package kd.bos.fileservice;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.host.Host;

public class FileService {

    /** The file at the path; a KDException when the service holds none. */
    public InputStream getInputStream(String path) {
        String plain = URLDecoder.decode(path, StandardCharsets.UTF_8);
        String served = Host.url() + "/attachment/";
        String relative = plain.startsWith(served) ? plain.substring(served.length()) : plain.startsWith("/") ? plain.substring(1) : plain;
        for (String candidate : new String[] {path, plain, relative}) {
            InputStream in = FileServiceExtFactory.getAttachFileServiceExt().getInputStream(candidate);
            if (in != null) {
                return in;
            }
        }
        throw new KDException(BosErrorCode.systemError, "no file at " + plain);
    }
}
