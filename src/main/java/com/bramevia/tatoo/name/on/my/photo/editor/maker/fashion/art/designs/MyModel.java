/*
 * Plain holder for a catalogue entry's id and url strings, both null until set.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs;

/** One {"id","url"} entry of the online catalogue. */
public class MyModel {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
