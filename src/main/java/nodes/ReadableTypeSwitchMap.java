/*
 * Maps each React Native ReadableType ordinal to a fixed case number from 1 to 6, built once when
 * the class loads, so switches over this table keep working if the enum's order changes.
 */
package nodes;

import com.facebook.react.bridge.ReadableType;

/** 
 * 读取可读类型的 Switch Map
 * 提供基于 ReadableType 枚举的 switch 语句支持
 */
public abstract class ReadableTypeSwitchMap {
    public static final int[] $SwitchMap$com$facebook$react$bridge$ReadableType;

    static {
        int[] map = new int[ReadableType.values().length];
        // Each slot is filled in its own try, so a constant missing at runtime is skipped and its
        // slot stays 0, which matches no case.
        try {
            map[ReadableType.Null.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ReadableType.Boolean.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[ReadableType.Number.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[ReadableType.String.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[ReadableType.Map.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[ReadableType.Array.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$facebook$react$bridge$ReadableType = map;
    }
}
