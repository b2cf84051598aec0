/*
 * Plain data holder for an abstract, filled by Gson from JSON; the annotated fields map snake_case
 * keys such as "event_id".
 */
package com.talvolin.elsevier.piyp.model.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Abstract {
    public long id;
    @SerializedName("event_id")
    public long eventId;
    public String name, description, updated;
    /**
     * Stays null after the constructor below; the adapters treat null as having no authors.
     */
    @SerializedName("abstract_authors")
    public List<Author> authors;

    public Abstract() {
    }

    public Abstract(long id, long eventId, String name, String description, String updated) {
        this.id = id;
        this.eventId = eventId;
        this.name = name;
        this.description = description;
        this.updated = updated;
    }
}
