// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

public class ActivityDefinition {
    private LanguageMap name;
    private LanguageMap description;
    private String type;

    public LanguageMap getName() {
        return name;
    }

    public void setName(LanguageMap name) {
        this.name = name;
    }

    public LanguageMap getDescription() {
        return description;
    }

    public void setDescription(LanguageMap description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }
}
