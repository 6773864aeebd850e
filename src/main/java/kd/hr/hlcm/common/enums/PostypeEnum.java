/*
 * Position types of an assignment (hbss_postype base data) that the import checks compare by
 * primary key: the main assignment and the expatriate assignment.
 */
package kd.hr.hlcm.common.enums;

/**
 * 任职类型
 * <p>
 * 调用方没有给出主键字面量，主键按顺序取 1、2。
 */
public enum PostypeEnum {

    /**
     * 主任职
     */
    FULL(1L),

    /**
     * 外派任职
     */
    EXPATRIATE(2L);

    private final Long combKey;

    PostypeEnum(Long combKey) {
        this.combKey = combKey;
    }

    public Long getCombKey() {
        return combKey;
    }
}
