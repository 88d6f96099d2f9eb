// Stand-in for Minecraft's player (class_1657).
package net.minecraft;

public abstract class class_1657 {
}
