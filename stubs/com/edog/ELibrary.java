// Stand-in for the code-protection loader: i1 does nothing with its argument.
package com.edog;

public class ELibrary {
    private static final ELibrary library = new ELibrary();

    public static ELibrary getLibrary() {
        return library;
    }

    public void i1(String s) {
    }
}
