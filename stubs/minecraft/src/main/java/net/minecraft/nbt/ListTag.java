// Stand-in for Minecraft's ListTag: a list of tags that all have the same type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Only add, get and size are overridden here, so set and remove throw
 * UnsupportedOperationException, unlike Minecraft's ListTag, which supports them.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    @Override
    public byte getId() {
        return 9;
    }

    public byte m_7264_() {
        return tags.isEmpty() ? 0 : tags.get(0).getId();
    }

    @Override
    public void add(int index, Tag tag) {
        if (!tags.isEmpty() && tag.getId() != m_7264_()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + m_7264_());
        }
        tags.add(index, tag);
    }

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public int size() {
        return tags.size();
    }
}
