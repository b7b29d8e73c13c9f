package com.velsavan.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration issues a module finds in itself, each a title with its detail.
 */
public class ZenModuleValidationResult {
    private final List<String[]> issues = new ArrayList<>();

    public void addIssue(String title, String detail) {
        issues.add(new String[] {title, detail});
    }

    public void mergeResult(ZenModuleValidationResult other) {
        if (other != null) {
            issues.addAll(other.issues);
        }
    }
}
