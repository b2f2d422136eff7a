/*
 * Ping categories; the declaration order fixes each constant's ordinal().
 */
package never.metki.metki;

public enum PingType {
    ALERT,
    DANGER,
    LOOK,
    ITEM
}
