/*
 * A notice raised by the checks of an application before an employee is taken: its message, its
 * level (a notice the user may confirm) and where the user is with it (not shown yet, shown and
 * waiting, agreed). Pages keep a list of them as JSON in the page cache while the user confirms
 * them one by one, so it is a plain bean.
 */
package kd.hr.hlcm.common.entity;

import java.util.Objects;

/**
 * 校验提示
 */
public class NoticeEntity {

    private String errorMsg;

    private String noticeLevel;

    private Integer noticeStatus = NoticeStatusEnum.NO_PROCESS.ordinal();

    public NoticeEntity() {
    }

    public NoticeEntity(String errorMsg, NoticeLevel noticeLevel) {
        this.errorMsg = errorMsg;
        this.noticeLevel = noticeLevel.getVal();
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getNoticeLevel() {
        return noticeLevel;
    }

    public void setNoticeLevel(String noticeLevel) {
        this.noticeLevel = noticeLevel;
    }

    /**
     * 处理状态：NoticeStatusEnum的序号
     */
    public Integer getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeStatus(Integer noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    /**
     * 同一级别、同一内容的提示视为同一提示
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof NoticeEntity && Objects.equals(errorMsg, ((NoticeEntity) other).errorMsg)
            && Objects.equals(noticeLevel, ((NoticeEntity) other).noticeLevel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(errorMsg, noticeLevel);
    }

    /**
     * 提示级别
     */
    public enum NoticeLevel {
        /**
         * 提示，用户确认后可继续
         */
        NOTICE("notice");

        private final String val;

        NoticeLevel(String val) {
            this.val = val;
        }

        public String getVal() {
            return val;
        }
    }

    /**
     * 提示处理状态
     */
    public enum NoticeStatusEnum {
        /**
         * 未处理
         */
        NO_PROCESS,
        /**
         * 待确认
         */
        PENDING,
        /**
         * 已同意
         */
        AGREED
    }
}
