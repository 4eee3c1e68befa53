// Stand-in for Minecraft's CommonComponents.
package net.minecraft.network.chat;

/**
 * Only four of Minecraft's common components are defined here, where Minecraft has many more, such
 * as GUI_OK and GUI_BACK.
 */
public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component GUI_YES = Component.translatable("gui.yes");
    public static final Component GUI_NO = Component.translatable("gui.no");
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");

    private CommonComponents() {
    }
}
