/*
 * Three card types, each paired with a fixed two-character code string read through getValue.
 */
package com.brirarix.constants;

public enum SAK {
    Classic_1K("08"), Classic_4K("18"), DESFire("20");

    private String value;

    private SAK(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
