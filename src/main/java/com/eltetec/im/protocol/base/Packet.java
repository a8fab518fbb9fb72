package com.eltetec.im.protocol.base;

/**
 * 数据包基类
 * <p>
 * Holds only the extensions; ids and addresses live on PeerPacket. Subclasses compare with
 * lombok's @EqualsAndHashCode(callSuper = true), which reaches equals and hashCode here.
 */
public abstract class Packet implements Cloneable {

    /**
     * 扩展包，从不为空
     */
    private PacketExtensions extensions = new PacketExtensions();

    public PacketExtensions getExtensions() {
        return extensions;
    }

    /**
     * Field-by-field copy. The copy gets its own extension set holding the same extension objects,
     * so adding or removing one on the copy leaves this packet as it was.
     */
    @Override
    public Packet clone() {
        Packet packet;
        try {
            packet = (Packet) super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
        packet.extensions = new PacketExtensions();
        for (EmbedPacket ext : extensions.getAllExtensions().values()) {
            packet.extensions.addExtension(ext);
        }
        return packet;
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
        return extensions.getAllExtensions().hashCode();
    }
}
