// Stand-in for the game's ItemStack: an item, a count and data components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;

/**
 * Components live in a plain map with no item defaults behind it, so get returns only values set
 * on this stack, unlike the game, where an item's default components show through.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** Null for the empty stack. */
    public Item getItem() {
        // Gives null for an empty stack here, unlike the game, which gives Items.AIR.
        return isEmpty() ? null : item;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public boolean is(Item other) {
        return !isEmpty() && item == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && tag.contains(item);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public int getMaxStackSize() {
        // Ignores any max stack size component on the stack, unlike the game, which reads that
        // component.
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    /** Returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public void remove(DataComponentType<?> type) {
        components.remove(type);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public void inventoryTick(Level level, Entity entity, int slotId, boolean isSelected) {
        if (!isEmpty()) {
            item.inventoryTick(this, level, entity, slotId, isSelected);
        }
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.item == second.item && first.components.equals(second.components);
    }

    /** The custom name, else the English name from the language files, else one made from the id. */
    public Component getHoverName() {
        Component customName = get(DataComponents.CUSTOM_NAME);
        if (customName != null) {
            return customName;
        }
        if (isEmpty()) {
            return Component.literal("Air");
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        StringJoiner fallback = new StringJoiner(" ");
        for (String word : (id == null ? "unregistered" : id.getPath()).split("_")) {
            fallback.add(Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return Component.literal(Language.getInstance().getOrDefault(item.getDescriptionId(), fallback.toString()));
    }

    /** Host only: e.g. 1x minecraft:white_banner "{red}Rome Banner{/}" glint data{...}. */
    public String describe() {
        if (isEmpty()) {
            return "empty";
        }
        StringBuilder out = new StringBuilder(count + "x " + item + " \"" + getHoverName().markup() + "\"");
        if (Boolean.TRUE.equals(get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE))) {
            out.append(" glint");
        }
        MapId mapId = get(DataComponents.MAP_ID);
        if (mapId != null) {
            out.append(" map#").append(mapId.id());
        }
        CustomData customData = get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            out.append(" data").append(customData);
        }
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) {
            StringJoiner lines = new StringJoiner(" / ", " lore[", "]");
            lore.lines().forEach(line -> lines.add(line.markup()));
            out.append(lines);
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return describe();
    }
}
