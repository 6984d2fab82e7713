// Stand-in for Fabric Answers: com.crashlytics.android.answers.ContentViewEvent (its setters, and
// putCustomAttribute, which the real class inherits from AnswersEvent).
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentViewEvent {
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public ContentViewEvent putContentName(String contentName) { attributes.put("contentName", contentName); return this; }
    public ContentViewEvent putContentId(String contentId) { attributes.put("contentId", contentId); return this; }
    public ContentViewEvent putCustomAttribute(String key, String value) { attributes.put(key, value); return this; }

    @Override
    public String toString() {
        return "ContentViewEvent" + attributes;
    }
}
