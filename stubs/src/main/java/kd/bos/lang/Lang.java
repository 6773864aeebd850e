/*
 * Stand-in for the host platform: the languages; the current user works in simplified Chinese (a
 * fixed host setting).
 */
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        return zh_CN;
    }
}
