package com.dorvano.data;

/**
 * A named entry of a chat summary, such as the customer's company ({name}).
 */
public final class Channel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
