/*
 * Stand-in for the host platform: reads Word (.docx) files through poi. A temporary file comes
 * from the temp file cache, a stored one from the attachment file service.
 */
package kd.hr.hbp.common.econtract;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;

public final class HRWordUtils {

    private HRWordUtils() {
    }

    /** The document at a temp file or stored file address; IOException when there is none or it is no .docx. */
    public static XWPFDocument getXWPFDocumentFromUrl(String url, boolean isTempFile) throws IOException {
        InputStream in = isTempFile ? CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)
            : FileServiceExtFactory.getAttachFileServiceExt().getInputStream(url);
        if (in == null) {
            throw new IOException("no file at " + url);
        }
        try (InputStream file = in) {
            return new XWPFDocument(file);
        } catch (RuntimeException e) {
            throw new IOException("not a Word document: " + url, e);
        }
    }

    /** The text of the document (paragraphs and tables), or null when it has none. */
    public static StringBuffer getStringFormWord(XWPFDocument document) {
        try (XWPFWordExtractor extractor = new XWPFWordExtractor(document)) {
            String text = extractor.getText();
            return text == null || text.trim().isEmpty() ? null : new StringBuffer(text);
        } catch (IOException e) {
            return null;
        }
    }
}
