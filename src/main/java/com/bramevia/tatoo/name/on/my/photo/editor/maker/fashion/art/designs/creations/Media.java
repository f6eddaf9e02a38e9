/*
 * Carries one image entry between screens as a Parcelable, with plain getters and setters for its
 * three fields. writeToParcel and the Parcel constructor must handle the fields in the same order
 * (uriString, name, id), or reading back would shift values into the wrong fields.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations;

import android.os.Parcel;
import android.os.Parcelable;

/** One MediaStore image: its content URI, display name and row id. */
public class Media implements Parcelable {
    private String uriString;
    private String name;
    /**
     * Boxed so that an absent id can stay null; writeValue and readValue carry that null through a
     * parcel.
     */
    private Long id;

    public Media() {
    }

    protected Media(Parcel in) {
        uriString = in.readString();
        name = in.readString();
        id = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public String getUriString() {
        return uriString;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uriString);
        dest.writeString(name);
        dest.writeValue(id);
    }
}
