/*
 * Holds a name and value pair for one entry of a selectable list; both are fixed at construction.
 */
package com.eldevex.jdsdk.model;

/**
 * Entries of a selectable list.
 */
public class ItemData {

    public static class Item {
        private final String name;
        private final String value;

        public Item(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
