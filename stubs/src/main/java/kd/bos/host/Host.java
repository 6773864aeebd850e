/*
 * Stand-in for the host platform: the state of one run. The current user, the permissions the
 * scenario denies, and the journal of every request a plug-in made of the host that a person
 * would see.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.form.IFormView;

public final class Host {

    private static final List<String> JOURNAL = new ArrayList<>();

    private static final Set<String> DENIED = new HashSet<>();

    private static final java.util.Map<String, IFormView> VIEWS = new java.util.HashMap<>();

    private static long userId = 1L;

    private static int pages;

    private Host() {
    }

    public static void reset(long user, List<String> denied) {
        JOURNAL.clear();
        DENIED.clear();
        DENIED.addAll(denied);
        userId = user;
        pages = 0;
        VIEWS.clear();
        kd.bos.servicehelper.coderule.CodeRuleServiceHelper.reset();
        kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache().reset();
        kd.bos.fileservice.extension.FileServiceExtFactory.getAttachFileServiceExt().reset();
        Store.reset();
    }

    public static long userId() {
        return userId;
    }

    /** Whether the current user holds a permission item of a form: all but the denied ones. */
    public static boolean permitted(String formId, String item) {
        return !DENIED.contains(formId + "/" + item);
    }

    public static void register(String pageId, IFormView view) {
        VIEWS.put(pageId, view);
    }

    public static IFormView view(String pageId) {
        return VIEWS.get(pageId);
    }

    public static String newPageId() {
        return "page" + (++pages);
    }

    /** The address the host serves files and images under; a setting, this machine by default. */
    public static String url() {
        return System.getProperty("host.url", "http://localhost:8080/ierp");
    }

    public static void log(IFormView view, String line) {
        JOURNAL.add((view == null ? "" : "[" + view + "] ") + line);
    }

    public static List<String> journal() {
        return JOURNAL;
    }
}
