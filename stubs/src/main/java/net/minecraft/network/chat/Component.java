// Stand-in for Minecraft's text components: literal or translated text with a style.
package net.minecraft.network.chat;

public interface Component {

    /** The plain text, translated and with its arguments filled in. */
    String getString();

    Style getStyle();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0], Style.EMPTY);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args, Style.EMPTY);
    }
}
