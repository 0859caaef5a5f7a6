// Stand-in for com.batch.android.BatchUserDataEditor of the Batch SDK: collects changes to the
// user's language, attributes and tags; save() applies them all to Batch.User's data.
package com.batch.android;

import java.util.ArrayList;
import java.util.List;

public final class BatchUserDataEditor {
    private final List<Runnable> changes = new ArrayList<>();

    BatchUserDataEditor() {
    }

    public BatchUserDataEditor setLanguage(String language) {
        changes.add(() -> Batch.User.language = language);
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, String value) {
        changes.add(() -> Batch.User.attributes.put(key, value));
        return this;
    }

    public BatchUserDataEditor addTag(String collection, String tag) {
        changes.add(() -> Batch.User.tagCollection(collection).add(tag));
        return this;
    }

    public BatchUserDataEditor removeTag(String collection, String tag) {
        changes.add(() -> Batch.User.tagCollection(collection).remove(tag));
        return this;
    }

    public void save() {
        synchronized (Batch.User.class) {
            for (Runnable change : changes) change.run();
        }
        changes.clear();
    }
}
