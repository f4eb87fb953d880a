// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.regex.Matcher;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    @Override
    String getString();

    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /**
     * The key is kept as raw text; the game translates it when shown.
     */
    static class_5250 method_43471(String key) {
        return new class_5250(key);
    }

    // No language is loaded: the key itself is the format, each %s takes the next argument.
    static class_5250 method_43469(String key, Object... args) {
        String text = key;
        for (Object arg : args) {
            text = text.replaceFirst("%s", Matcher.quoteReplacement(arg instanceof class_2561 t ? t.getString() : String.valueOf(arg)));
        }
        return new class_5250(text);
    }
}
