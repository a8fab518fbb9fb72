/*
 * Base of every packet. It owns one PacketExtensions created with the object and never replaced,
 * since no setter exists. Equality and hash come from the extensions' full contents, so a
 * subclass's equality always includes them.
 */
package com.eltetec.im.protocol.base;

/**
 * 数据包基类
 * <p>
 * Holds only the extensions; ids and addresses live on PeerPacket. Subclasses compare with
 * lombok's @EqualsAndHashCode(callSuper = true), which reaches equals and hashCode here.
 */
public abstract class Packet {

    /**
     * 扩展包，从不为空
     */
    private PacketExtensions extensions = new PacketExtensions();

    /**
     * Returns the field itself, so callers read and add extensions on the packet's own instance.
     */
    public PacketExtensions getExtensions() {
        return extensions;
    }

    /**
     * Two packets are equal here when they carry equal extensions; subclasses add their fields.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Packet)) {
            return false;
        }
        return extensions.getAllExtensions().equals(((Packet) o).extensions.getAllExtensions());
    }

    @Override
    public int hashCode() {
        // Hashes the same collection that equals compares, so equal packets always get equal
        // hashes.
        return extensions.getAllExtensions().hashCode();
    }
}
