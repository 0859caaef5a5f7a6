// Stand-in for com.batch.android.BatchUserDataEditor of the Batch SDK: takes changes to the user's
// language, attributes and tags; with no Batch service here, save() sends them nowhere.
package com.batch.android;

public final class BatchUserDataEditor {
    BatchUserDataEditor() {
    }

    public BatchUserDataEditor setLanguage(String language) {
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, String value) {
        return this;
    }

    public BatchUserDataEditor addTag(String collection, String tag) {
        return this;
    }

    public BatchUserDataEditor removeTag(String collection, String tag) {
        return this;
    }

    public void save() {
    }
}
