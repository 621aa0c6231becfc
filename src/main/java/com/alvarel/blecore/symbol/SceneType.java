/*
 * Maps the integer codes 1 to 5 onto page scene types (portrait, landscape or custom), with A4
 * returned for any code outside that range.
 */
package com.alvarel.blecore.symbol;

/**
 * 场景类型
 */
public enum SceneType {
    A4(1), // A4纵向
    A5(2), // A5纵向
    A4_horizontal(3), // A4横向
    A5_horizontal(4), // A5横向
    CUSTOM(5); // 自定义

    private final int value;

    SceneType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * The lookup depends on declaration order matching each value: code 3 gives values()[2],
     * A4_horizontal, while 0 or 6 falls back to A4.
     */
    public static SceneType toSceneType(int state) {
        if (state >= 1 && state <= SceneType.values().length) {
            return SceneType.values()[state - 1];
        }
        return A4;
    }
}
