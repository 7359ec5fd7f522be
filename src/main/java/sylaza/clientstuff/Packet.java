/*
 * Empty class, with no fields or methods, in the client package.
 */
package sylaza.clientstuff;

public class Packet {
}
