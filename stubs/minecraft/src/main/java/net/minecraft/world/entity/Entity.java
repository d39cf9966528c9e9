// Stand-in for Minecraft's Entity: position, rotation, custom name and tags; saved to and loaded from NBT.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.ValueTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static long created;
    protected final long serial = created++;
    private final EntityType<?> type;
    private final Level level;
    /**
     * The UUID comes from the creation counter, so it repeats from run to run, unlike Minecraft's
     * random one.
     */
    private final UUID uuid = new UUID(0x5eedL, serial);
    private final Set<String> tags = new LinkedHashSet<>();
    private Component customName;
    private double x, y, z;
    private float yRot, xRot;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public boolean m_6084_() {
        return level.entities.contains(this);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float m_20206_() {
        return type.height;
    }

    public float m_20192_() {
        return type.height * 0.85f;
    }

    public double m_20188_() {
        return y + m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    /** Yaw 0 faces +z, yaw 90 faces -x; positive pitch looks down. */
    public Vec3 m_20154_() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Turns the entity to face the point. */
    public void lookAt(Vec3 point) {
        Vec3 d = point.m_82546_(m_146892_());
        if (d.f_82479_ != 0 || d.f_82481_ != 0) yRot = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        xRot = (float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_)));
    }

    public Component m_7770_() {
        return customName;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    /**
     * Writes only Pos, Rotation, CustomName as plain text, and Tags; Minecraft also writes UUID,
     * Motion and more, and stores the name as JSON.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        ListTag pos = new ListTag();
        for (double d : new double[] {x, y, z}) pos.add(new ValueTag((byte) 6, d));
        tag.put("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(new ValueTag((byte) 5, yRot));
        rotation.add(new ValueTag((byte) 5, xRot));
        tag.put("Rotation", rotation);
        if (customName != null) tag.put("CustomName", new ValueTag((byte) 8, customName.getString()));
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            tags.forEach(t -> list.add(new ValueTag((byte) 8, t)));
            tag.put("Tags", list);
        }
        return tag;
    }

    /**
     * Position is not read back here, unlike Minecraft, whose load restores Pos.
     */
    public void load(CompoundTag tag) {
        if (tag.m_128423_("CustomName") instanceof ValueTag name) customName = Component.literal(String.valueOf(name.value()));
        tag.m_128437_("Tags", 8).forEach(t -> tags.add(String.valueOf(((ValueTag) t).value())));
        ListTag rotation = tag.m_128437_("Rotation", 5);
        if (rotation.size() == 2) {
            yRot = number(rotation.get(0)).floatValue();
            xRot = number(rotation.get(1)).floatValue();
        }
    }

    protected static Number number(Tag tag) {
        return (Number) ((ValueTag) tag).value();
    }
}
