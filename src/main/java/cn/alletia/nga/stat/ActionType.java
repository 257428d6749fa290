/*
 * Action kinds with the string getValue returns for each; UNKNOWN maps to "none".
 */
package cn.alletia.nga.stat;

public enum ActionType {
    INIT("init"),
    CLICK("click"),
    CLOSE("close"),
    DOWNLOAD("download"),
    FETCH("fetch"),
    IMP(""),
    REQUEST("request"),
    UNKNOWN("none");

    private String value;

    ActionType(String actionType) {
        this.value = actionType;
    }

    public final String getValue() {
        return value;
    }
}
