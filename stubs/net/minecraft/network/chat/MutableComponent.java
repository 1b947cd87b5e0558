// Stand-in for the game's MutableComponent: text, a colour and formats, and appended parts that inherit the style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component component) {
        siblings.add(component);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formattings) {
        for (ChatFormatting formatting : formattings) {
            if (formatting.isColor()) {
                color = formatting;
            } else {
                formats.add(formatting);
            }
        }
        return this;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text);
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text);
        copy.color = color;
        copy.formats.addAll(formats);
        for (Component sibling : siblings) {
            copy.siblings.add(sibling.copy());
        }
        return copy;
    }

    @Override
    public String markup() {
        List<String[]> segments = new ArrayList<>();
        collect(null, EnumSet.noneOf(ChatFormatting.class), segments);
        StringBuilder out = new StringBuilder();
        String openStyle = "";
        for (String[] segment : segments) {
            if (!segment[1].equals(openStyle)) {
                if (!openStyle.isEmpty()) {
                    out.append("{/}");
                }
                if (!segment[1].isEmpty()) {
                    out.append('{').append(segment[1]).append('}');
                }
                openStyle = segment[1];
            }
            out.append(segment[0]);
        }
        if (!openStyle.isEmpty()) {
            out.append("{/}");
        }
        return out.toString();
    }

    private void collect(ChatFormatting parentColor, Set<ChatFormatting> parentFormats, List<String[]> segments) {
        ChatFormatting effectiveColor = color != null ? color : parentColor;
        Set<ChatFormatting> effectiveFormats = EnumSet.noneOf(ChatFormatting.class);
        effectiveFormats.addAll(parentFormats);
        effectiveFormats.addAll(formats);
        if (!text.isEmpty()) {
            StringJoiner style = new StringJoiner(",");
            if (effectiveColor != null) {
                style.add(effectiveColor.getName());
            }
            effectiveFormats.forEach(format -> style.add(format.getName()));
            segments.add(new String[] {text, style.toString()});
        }
        for (Component sibling : siblings) {
            if (sibling instanceof MutableComponent mutable) {
                mutable.collect(effectiveColor, effectiveFormats, segments);
            } else {
                segments.add(new String[] {sibling.getString(), ""});
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent that && text.equals(that.text) && color == that.color
                && formats.equals(that.formats) && siblings.equals(that.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, color, formats, siblings);
    }

    /**
     * This gives the host's markup form, while the game's MutableComponent prints its contents,
     * style and siblings.
     */
    @Override
    public String toString() {
        return markup();
    }
}
