/*
 * Stand-in for the host platform: hands out the file services.
 */
package kd.bos.fileservice.extension;

public final class FileServiceExtFactory {

    private static final FileServiceExt ATTACHMENT = new FileServiceExt();

    private FileServiceExtFactory() {
    }

    public static FileServiceExt getAttachFileServiceExt() {
        return ATTACHMENT;
    }
}
