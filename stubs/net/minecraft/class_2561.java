// Stand-in for Minecraft's text (class_2561), plain text only; it is also the chat message behind method_46291.
package net.minecraft;

public record class_2561(String getString) {
    public static class_2561 method_43470(String text) { return new class_2561(text); }
    public class_2561 method_46291() { return this; }
}
